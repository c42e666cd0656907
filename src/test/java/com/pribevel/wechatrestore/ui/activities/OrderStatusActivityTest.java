package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.fragments.MeFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusActivityTest {

    private static OrderStatusActivity open(String orderNo) {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is opened through NavigateUtil so it gets the same extras the app sends. 98f
        // is shown as "￥98.0".
        NavigateUtil.goOrderStatusActivity(app, "文档转换年度会员", 98f, orderNo);
        return Robolectric.buildActivity(OrderStatusActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String state(OrderStatusActivity activity) {
        return text(activity.findViewById(R.id.tv_order_status));
    }

    @Test
    public void showsTheOrderAndPollsItsStateUntilPaidOrClosed() throws Exception {
        loggedInUser();
        // This places a real order through the local pay API; it starts unpaid.
        String paid = HttpManager.pay("doc_year", "13800138000", PayEnum.ALIPAY, "").getData().getPayorderno();
        OrderStatusActivity activity = open(paid);
        assertEquals(Arrays.asList(paid, "文档转换年度会员", "￥98.0"), Arrays.asList(text(activity.findViewById(R.id.tv_order_no)),
                text(activity.findViewById(R.id.tv_order_content)), text(activity.findViewById(R.id.tv_order_amount))));
        waitFor(() -> "待支付".equals(state(activity)));
        // The loading tip stays visible while the screen is still polling.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_loading_tip).getVisibility());
        PayApi.markPaid(paid);
        // Once the order is marked paid, polling must report success and hide the tip.
        waitFor(() -> "支付成功".equals(state(activity)) && activity.findViewById(R.id.tv_loading_tip).getVisibility() == View.GONE);
        // The membership is cached asynchronously after the payment is seen.
        waitFor(() -> CacheUtil.hasProduct(ProductTypeEnum.TYPE_DOC_CONVERT_VIP));

        String closed = HttpManager.pay("doc_month", "13800138000", PayEnum.WEIXINPAY, "").getData().getPayorderno();
        OrderStatusActivity second = open(closed);
        // The order is closed after the screen opens, so the screen can only learn of it by
        // polling.
        PayApi.close(closed);
        waitFor(() -> "订单已关闭".equals(state(second)) && second.findViewById(R.id.tv_loading_tip).getVisibility() == View.GONE);
        second.findViewById(R.id.btn_close).performClick();
        assertTrue(second.isFinishing());
    }
}
