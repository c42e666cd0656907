package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static com.pribevel.wechatrestore.ui.fragments.MeFragmentTest.meTab;
import static com.pribevel.wechatrestore.ui.fragments.MeFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.examplevendor.docconverter.wxapi.WXPayEntryActivity;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.beans.WxPayExtraData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import localapi.PayApi;

/**
 * Each test runs under Robolectric, so screens are built and driven on the JVM, and the main
 * looper can be idled by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {

    /**
     * Opens the buy screen for the given product type. It waits until the VIP list has at least
     * one row, so callers see the loaded plans.
     */
    private static BuyVipActivity open(int producttypeno) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class).putExtra("producttypeno", producttypeno);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) buy.findViewById(R.id.rvVipList)).getChildCount() > 0);
        return buy;
    }

    /**
     * The phone text is set exactly as given, so a blank string reaches the screen's own contact
     * check.
     */
    private static void pay(BuyVipActivity buy, String phone) {
        ((EditText) buy.findViewById(R.id.etContactPhone)).setText(phone);
        buy.findViewById(R.id.tvbtnPay).performClick();
    }

    /** The number of the user's order made after the given one. */
    private static String newOrder(String user, String before) {
        // Polls until the user's last order number exists and differs from before. Passing null
        // accepts the first order the user makes.
        waitFor(() -> PayApi.lastOrderNo(user) != null && !PayApi.lastOrderNo(user).equals(before));
        return PayApi.lastOrderNo(user);
    }

    @Test
    public void buysAVipFromTheHomeMenu_unpaidOrdersPollUntilClosed_aPaidOneIsGranted() throws Exception {
        String user = loggedInUser();
        // Two paid orders are made before the screen opens, so the purchase notice has entries to
        // rotate through.
        PayApi.markPaid(HttpManager.pay("ocr_month", "13912345678", PayEnum.ALIPAY, "").getData().getPayorderno());
        // Keeps the two orders' times apart so their order is fixed: the later year order is the
        // first notice shown.
        Thread.sleep(5);
        PayApi.markPaid(HttpManager.pay("ocr_year", "13712340000", PayEnum.ALIPAY, "").getData().getPayorderno());
        DocMainActivity doc = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        assertNotNull(shadowOf(doc).getOptionsMenu().findItem(R.id.menu_buy_vip));
        shadowOf(doc).clickMenuItem(R.id.menu_buy_vip);
        waitFor(() -> shadowOf(doc).peekNextStartedActivity() != null);
        Intent intent = nextStarted(doc);
        // The home menu always opens the document-convert VIP type.
        assertEquals(ProductTypeEnum.TYPE_DOC_CONVERT_VIP.getTypeno(), intent.getIntExtra("producttypeno", 0));

        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, intent).setup().get();
        waitFor(() -> !texts(buy.findViewById(R.id.tvNotice)).isEmpty());
        assertEquals("购买文档转换会员", text(buy.findViewById(R.id.toolbar_title)));
        // Each row gives four texts: name, original price, sale price and description.
        assertEquals(Arrays.asList("文档转换月度会员", "￥30.0", "￥18.0", "30天内不限次数转换",
                "文档转换年度会员", "￥198.0", "￥98.0", "365天内不限次数转换",
                "文档转换永久会员", "￥298.0", "￥168.0", "永久不限次数转换"), texts(buy.findViewById(R.id.rvVipList)));
        // The bottom price is the first plan's sale price, ￥18.0, so the monthly plan is selected
        // on open.
        assertEquals("￥18.0", text(buy.findViewById(R.id.tvPrice)));
        // The phone is masked to its first three and last four digits, e.g. 13712340000 becomes
        // 137****0000.
        assertEquals("137****0000  购买了文字识别年度会员  1分钟前", text(buy.findViewById(R.id.tvNotice)));
        // Five seconds of main-looper time moves the notice on to the older month order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("139****5678  购买了文字识别月度会员  1分钟前", text(buy.findViewById(R.id.tvNotice)));

        // A single space counts as no contact, so whitespace alone is rejected.
        pay(buy, " ");
        assertEquals("请填写联系方式。", ShadowToast.getTextOfLatestToast());
        // Remembered so newOrder finds only the order this tap creates.
        String before = PayApi.lastOrderNo(user);
        pay(buy, "13800138000");
        String unpaid = newOrder(user, before);
        // the payment answers unpaid, so the screen polls the order until the server closes it
        PayApi.close(unpaid);
        waitFor(() -> "订单已关闭，请重新支付。".equals(ShadowToast.getTextOfLatestToast()));

        pay(buy, "13800138000");
        // Waits for an order other than the closed one, so the paid mark lands on the retry.
        PayApi.markPaid(newOrder(user, unpaid));
        waitFor(buy::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // The granted product is cached before the Me tab shows its validity line.
        waitFor(() -> CacheUtil.hasProduct(ProductTypeEnum.TYPE_DOC_CONVERT_VIP));
        assertTrue(text(meTab().findViewById(R.id.tv_vip_info)).contains("[文档转换会员] 有效期:"));
    }

    @Test
    public void weChatPayShowsAsTheConfigsSay_andItsResultComesBackThroughWXPayEntryActivity() throws Exception {
        String user = loggedInUser();
        // With Alipay allowed and WeChat not installed, only Alipay is offered.
        BuyVipActivity buy = open(1);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.flAlipay).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.flWxPay).getVisibility());

        Map<String, String> configs = CacheUtil.getConfigs();
        // The config is read when the screen opens, so a fresh screen is opened after changing it.
        configs.put("disable_alipay", "true");
        CacheUtil.setConfigs(configs);
        buy = open(1);
        assertEquals(View.GONE, buy.findViewById(R.id.flAlipay).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.flWxPay).getVisibility());
        // WeChat itself is not here to pay, so its SDK refuses to send the request
        pay(buy, "13800138000");
        // The order is created even though the WeChat request is not sent.
        String orderNo = newOrder(user, null);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A cancel answer only shows a toast. The same order is then answered OK and marked paid,
        // which finishes the screen.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, orderNo);
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, orderNo);
        PayApi.markPaid(orderNo);
        waitFor(buy::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

        configs.put("disable_alipay", "false");
        CacheUtil.setConfigs(configs);
        // A package named com.tencent.mm counts as WeChat being installed, so both methods and the
        // splitter show.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        buy = open(1);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.flAlipay).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.paySpliter).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.flWxPay).getVisibility());
    }

    /** WeChat hands its pay response to WXPayEntryActivity, as its SDK channel sends it. */
    private static void weChatAnswers(int errCode, String orderNo) {
        // extData carries the order number as JSON, which tells WXPayEntryActivity which order the
        // answer belongs to.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = GsonUtil.toJson(new WxPayExtraData(orderNo, "文字识别月度会员", 18f));
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx_local_app";
        args.bundle = bundle;
        // Earlier started intents are cleared so the next one read is the intent this send starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(MMessageActV2.send(app, args));
        // The entry activity handles the answer in onCreate and finishes at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).create().get().isFinishing());
    }
}
