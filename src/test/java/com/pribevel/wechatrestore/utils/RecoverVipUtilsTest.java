package com.pribevel.wechatrestore.utils;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.fragments.MeFragmentTest.meTab;
import static com.pribevel.wechatrestore.ui.fragments.MeFragmentTest.text;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
public class RecoverVipUtilsTest {

    private static void recover(Dialog dialog, String orderNo) {
        ((EditText) dialog.findViewById(R.id.etOrderNo)).setText(orderNo);
        dialog.findViewById(R.id.btnRecoverVip).performClick();
    }

    @Test
    public void anOrderPaidOnAnotherAccountIsRecoveredByItsNumber_fromMeAndFromTheBuyScreen() throws Exception {
        loggedInUser();
        // The order is placed before the second loggedInUser(), so it is recovered under a later
        // login.
        String orderNo = HttpManager.pay("ocr_forever", "13800001111", PayEnum.ALIPAY, "").getData().getPayorderno();
        loggedInUser();
        DocMainActivity doc = meTab();
        assertEquals("普通用户", text(doc.findViewById(R.id.tv_vip_info)));
        doc.findViewById(R.id.ll_recover_vip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No waitFor: an empty number gets its toast at once.
        recover(dialog, "");
        assertEquals("请输入商户单号", ShadowToast.getTextOfLatestToast());
        // A well-formed but unknown number needs the server's answer, so the toast is waited for.
        recover(dialog, "20200101000000000000");
        waitFor(() -> "订单不存在，请核对商户单号".equals(ShadowToast.getTextOfLatestToast()));

        // Only now is the order marked paid, after the attempts above.
        PayApi.markPaid(orderNo);
        recover(dialog, orderNo);
        waitFor(() -> !dialog.isShowing());
        assertEquals("会员恢复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[文字识别会员] 永久有效", text(doc.findViewById(R.id.tv_vip_info)));

        // the buy screen's 恢复会员 closes it once the VIP is back
        loggedInUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class).putExtra("producttypeno", 1);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, intent).setup().get();
        buy.findViewById(R.id.btnRecoverVip).performClick();
        // The same order number is recovered again, under a new login, from the buy screen.
        recover(ShadowDialog.getLatestDialog(), orderNo);
        waitFor(buy::isFinishing);
        assertTrue(CacheUtil.hasProduct(com.pribevel.wechatrestore.constants.ProductTypeEnum.TYPE_OCR_COMMON));
    }
}
