package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localapi.PayApi;

@RunWith(RobolectricTestRunner.class)
public class DocMainActivityTest {

    private static List<String> tabs(boolean showDoc, boolean showOcr) {
        // The token is empty: this login data only carries the package config the tabs read.
        CacheUtil.setLoginData(GsonUtil.fromJson("{\"token\":\"\",\"packageConfig\":{\"showDoc\":" + showDoc
                + ",\"showOcr\":" + showOcr + "}}", LoginData.class));
        DocMainActivity activity = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        return texts(activity.findViewById(R.id.bottom_tab));
    }

    @Test
    public void tabsFollowThePackageConfigAndKeepOneOfDocAndOcr() {
        assertEquals(Arrays.asList("文字识别", "我的任务", "我的"), tabs(false, true));
        assertEquals(Arrays.asList("文档转换", "我的任务", "我的"), tabs(true, false));
        // With both flags off the doc tab still shows, so the bar never loses both.
        assertEquals(Arrays.asList("文档转换", "我的任务", "我的"), tabs(false, false));
    }

    @Test
    public void homeAndOcrTabsShowTheRecentPurchasesInTurn() throws Exception {
        loggedInUser();
        PayApi.markPaid(HttpManager.pay("doc_year", "13512345678", PayEnum.ALIPAY, "").getData().getPayorderno());
        // Keeps the two purchases apart in time so the ocr one is the newest.
        Thread.sleep(5);
        PayApi.markPaid(HttpManager.pay("ocr_month", "13698761234", PayEnum.WEIXINPAY, "").getData().getPayorderno());
        // The phone is masked to its first three and last four digits: 13698761234 shows as
        // 136****1234.
        String newest = "136****1234  购买了文字识别月度会员  1分钟前";
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        TextView home = doc.findViewById(R.id.tvNotice);
        waitFor(() -> home.length() > 0);
        assertEquals(newest, home.getText().toString());
        // Five seconds of looper time moves the notice on to the older purchase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("135****5678  购买了文档转换年度会员  1分钟前", home.getText().toString());

        ViewGroup tabs = doc.findViewById(R.id.bottom_tab);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Several screens use tvNotice, so it is looked up from the OCR screen's own parent.
        TextView ocr = ((ViewGroup) doc.findViewById(R.id.vbtnCommonOCR).getParent()).findViewById(R.id.tvNotice);
        waitFor(() -> ocr.length() > 0);
        assertEquals(newest, ocr.getText().toString());
    }
}
