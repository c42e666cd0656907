/*
 * Screen for buying a membership product: it loads the products for the product type passed in the
 * intent, lets the user pick a product and a payment method (Alipay or WeChat Pay), asks the
 * server for a payment order, and hands that order to the matching payment SDK. Background work
 * runs on AppExecutors workers, which report back by posting numbered messages that
 * processUIMessage handles on the UI thread. After the payment flow returns, the order number is
 * polled on the server until it is paid, closed or timed out. While the screen is open, a line
 * showing recent recovery history rotates every five seconds.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayResult;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.http.response.WxPayAppOrderResult;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.ui.beans.WxPayExtraData;
import com.pribevel.wechatrestore.ui.beans.WxPayResultEvent;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.DialogUtils;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.RecoverVipUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyVipActivity extends BaseActivity {

    // 错误Code
    public final static String ERROR_TOKEN_EXPIRED = "1000";

    /**
     * Each value is a message "what" code that processUIMessage switches on, so the codes must
     * stay distinct from one another and from MSG_GET_ORDER_STATUS.
     */
    private static final int MSG_LOAD_VIP_COMPLETE = 37;
    private static final int MSG_LOCAL_PAY_ERROR = 430;
    private static final int MSG_PAY_STOP_GET_PAY_INFO = 590;
    private static final int MSG_GO_PAY_STATE_ACTIVITY = 387;
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 555;
    private static final int MSG_PAY_SUCCESS = 9000;
    private static final int MSG_PAY_FAILED = 710;
    private static final int MSG_PAY_CLOSED = 10000;
    private static final int MSG_GET_ORDER_STATUS_TIMEOUT = 123456;

    private EditText etContactPhone;
    private TextView tvbtnPay;
    private RecyclerView rvVipList;
    private TextView tvPrice;
    private TextView tvNotice;
    /**
     * Set by the list's selection listener. It survives a product reload in onStart, so the same
     * item is selected again afterwards.
     */
    private ProductData selectedProduct;
    private VipListAdapter vipListAdapter;
    /**
     * Replaced as a whole by the worker in getRecoverHistory; updateNotice only reads it.
     */
    private List<RecoverHistoryData> historyData = new ArrayList<>();
    /**
     * Increases by one on every notice tick and is taken modulo the list size, so the notice
     * cycles through the history entries.
     */
    private int noticeIndex = 0;
    private ImageView ivAlipayCheckbox;
    private ImageView ivWxPayCheckbox;
    /**
     * Read from the "producttypeno" intent extra. It is sent to the product query, and the screen
     * finishes if it is still UNKOWN.
     */
    private int producttypeno = ProductTypeEnum.UNKOWN.getTypeno();
    private PayEnum payEnum = PayEnum.ALIPAY;
    /**
     * Loop flag for order-status polling; onDestroy clears it so that any polling worker stops on
     * its next check.
     */
    AtomicBoolean shouldGetOrderStatus=new AtomicBoolean(true);
    // 支付方式佈局
    View btn_alipay;
    View btn_wxpay;
    Button buttonAlipay;
    View paySpliter;
    Button buttonRecoverVip;

    @Override protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);
        String title = getIntent().getStringExtra("title");
        // When no "title" extra is given, a default purchase title is used.
        setToolbarTitle(TextUtils.isEmpty(title) ? "购买会员" : title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        etContactPhone = findViewById(R.id.etContactPhone);
        tvbtnPay = findViewById(R.id.tvbtnPay);
        rvVipList = findViewById(R.id.rvVipList);
        tvPrice = findViewById(R.id.tvPrice);
        tvNotice = findViewById(R.id.tvNotice);
        ivAlipayCheckbox = findViewById(R.id.ivAlipayCheckbox);
        ivWxPayCheckbox = findViewById(R.id.ivWxPayCheckbox);
        btn_alipay = findViewById(R.id.flAlipay);
        btn_wxpay = findViewById(R.id.flWxPay);
        buttonAlipay = findViewById(R.id.btnAlipay);
        buttonRecoverVip = findViewById(R.id.btnRecoverVip);
        paySpliter = findViewById(R.id.paySpliter);
        vipListAdapter = new VipListAdapter();
        vipListAdapter.setOnVipSelectChangedListener(new VipListAdapter.OnVipSelectChangedListener() {

            @Override public void onVipSelectedChanged(ProductData vipData) {
                selectedProduct = vipData;
                // Keeps the price label in step with the row the user taps.
                tvPrice.setText("￥" + vipData.getCurrentprice());
            }
        });
        rvVipList.setLayoutManager(new LinearLayoutManager(this));
        rvVipList.setAdapter(vipListAdapter);
        tvbtnPay.setOnClickListener(view -> onPayClick());
        producttypeno = getIntent().getIntExtra("producttypeno", ProductTypeEnum.UNKOWN.getTypeno());
        if (producttypeno == ProductTypeEnum.UNKOWN.getTypeno()) {
            // finish() only schedules closing, so the rest of initView still runs and the views
            // are still wired up.
            finish();
        }
        findViewById(R.id.vbtnAliPay).setOnClickListener(view -> changePayType(PayEnum.ALIPAY));
        findViewById(R.id.vbtnWxPay).setOnClickListener(view -> changePayType(PayEnum.WEIXINPAY));
        // This must come after the checkbox views are found, because it calls changePayType, which
        // changes their images.
        showHidePayButton();
        // This shortcut button chooses Alipay first, so onPayClick uses that method whatever was
        // ticked before.
        buttonAlipay.setOnClickListener(view -> {
            changePayType(PayEnum.ALIPAY);
            onPayClick();
        });

        // The lambda passed to the recovery dialog closes this screen when the dialog invokes it.
        buttonRecoverVip.setOnClickListener(view -> RecoverVipUtils.showRecoverVipDialog(this, uiHandler, () -> {
            finish();
        }));
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from a payment app, so
        // products and history are fetched again.
        loadViplist();
        getRecoverHistory();
    }

    @Override protected void onDestroy() {
        shouldGetOrderStatus.set(false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 加载会员列表
    public void loadViplist() {
        // The non-cancelable loading dialog is hidden only by the MSG_LOAD_VIP_COMPLETE branch.
        DialogUtils.showLoading(this, "正在加载会员信息...", false);
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<ProductData>> products = HttpManager.getProducts(producttypeno);
            postUIMessage(MSG_LOAD_VIP_COMPLETE, 0, 0, products);
        });
    }

    @Override public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_LOAD_VIP_COMPLETE:
                // An earlier selection is restored by selectItem(selectedProduct); otherwise the
                // first row is selected. A successful but empty list leaves no selection, and
                // onPayClick then refuses to pay.
                DataResponse<List<ProductData>> shopItems = (DataResponse<List<ProductData>>) msg.obj;
                if (shopItems.isOk()) {
                    vipListAdapter.setList(shopItems.getData());
                    if(shopItems.getData().size()>0) {
                        if (selectedProduct != null) {
                            vipListAdapter.selectItem(selectedProduct);
                            tvPrice.setText("￥" + selectedProduct.getCurrentprice());
                        } else {
                            vipListAdapter.selectItem(0);
                            tvPrice.setText("￥" + shopItems.getData().get(0).getCurrentprice());
                        }
                    }
                } else {
                    showToast(shopItems.getMessage());
                }
                DialogUtils.hideLoading();
                break;
            case MSG_PAY_STOP_GET_PAY_INFO:
                DialogUtils.hideLoading();
                break;
            case MSG_LOCAL_PAY_ERROR:
                // The payload is the error text from onPayError, such as the cancel or network
                // message from alipay().
                String errorShow = String.valueOf(msg.obj);
                DialogUtils.hideLoading();
                showToast(errorShow);
                break;
            case MSG_GO_PAY_STATE_ACTIVITY:
                Bundle bundle = msg.getData();
                String productName = bundle.getString("name");
                float price = bundle.getFloat("price");
                String payorderno = bundle.getString("payorderno");
                // The name, price and payorderno bundle keys must match what the sender puts in.
                // The screen then finishes so that the order status screen takes its place.
                NavigateUtil.goOrderStatusActivity(WxRApplication.getContext(), productName, price, payorderno);
                finish();
                break;
            case MSG_PAY_SUCCESS:
                DialogUtils.hideLoading();
                showToast("购买成功");
                finish();
                break;
            case MSG_PAY_FAILED:
                DialogUtils.hideLoading();
                showToast(String.valueOf(msg.obj));
                break;
            case MSG_GET_RECOVERHISTORY_SUCCESS:
                updateNotice();
                break;
            case MSG_PAY_CLOSED:
                DialogUtils.hideLoading();
                showToast("订单已关闭，请重新支付。");
                break;
            // Posted by the alipay worker. Handling it here starts a new polling worker.
            case MSG_GET_ORDER_STATUS:
                getOrderStatus((String)msg.obj);
                break;
            case MSG_GET_ORDER_STATUS_TIMEOUT:
                DialogUtils.hideLoading();
                showToast("获取订单状态超时，如果已支付，请关闭软件重新打开即可。");
                break;
        }
    }

    public boolean isAlipayInstall() {
        return PublicUtil.checkApkExist("com.eg.android.AlipayGphone");
    }

    public boolean isWxInstall() {
        return PublicUtil.checkApkExist("com.tencent.mm");
    }

    /**
     * 隐藏或显示相应的支付按钮
     * 微信支付显示逻辑
     * 1、如果微信APPID为空，不显示
     * 2、如果禁用了支付宝，显示
     * 3、否则仅在已安装微信且未安装支付宝时显示
     */
    void showHidePayButton() {
        btn_alipay.setVisibility(View.GONE);
        btn_wxpay.setVisibility(View.GONE);
        boolean isAlipayEnabled = !CacheUtil.getConfigBoolean(SysConfigEnum.DISABLE_ALIPAY);
        // Java's && binds tighter than ||, so WeChat Pay needs a configured app id and then either
        // Alipay disabled, or WeChat installed while Alipay is not. Example: with Alipay enabled,
        // an app id set, WeChat installed and Alipay missing, both buttons show.
        boolean isWxEnable = !TextUtils.isEmpty(CacheUtil.getConfig(SysConfigEnum.WX_APPID)) && (!isAlipayEnabled || isWxInstall() && !isAlipayInstall());
        if (isAlipayEnabled) {
            btn_alipay.setVisibility(View.VISIBLE);
        }
        if (isWxEnable) {
            btn_wxpay.setVisibility(View.VISIBLE);
        }
        // The divider shows only when both methods are visible.
        if (isAlipayEnabled && isWxEnable) {
            paySpliter.setVisibility(View.VISIBLE);
        } else {
            paySpliter.setVisibility(View.GONE);
        }
        // Alipay is the default whenever it is enabled, even if WeChat Pay is also shown.
        if (isAlipayEnabled) {
            changePayType(PayEnum.ALIPAY);
        } else {
            changePayType(PayEnum.WEIXINPAY);
        }
    }

    void changePayType(PayEnum pay) {
        payEnum = pay;
        if (pay == PayEnum.ALIPAY) {
            ivAlipayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
            ivWxPayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
        } else {
            ivWxPayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked));
            ivAlipayCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
        }
    }

    /**
     * 点击了支付按钮
     */
    public void onPayClick() {
        // Contact text is trimmed, so input made only of spaces counts as empty and blocks
        // payment.
        String phone = etContactPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写联系方式。");
            return;
        }
        ProductData selectedVipData = vipListAdapter.getSelectedItem();
        if (selectedVipData == null) {
            showToast("请您选择其中一项进行支付.");
            return;
        }
        // The loading dialog stays up during the order request and the SDK flow. The success,
        // failure, close and timeout messages hide it.
        onPayStartGetPayInfo();
        AppExecutors.runOnMulti(() -> {
            // getPaydesc adds a note on which payment apps are installed. The payEnum chosen at
            // click time decides both the request and the SDK branch below.
            DataResponse<PayData> pay = HttpManager.pay(selectedVipData.getProductSku(), phone, payEnum, getPaydesc());
            if (!pay.isOk()) {
                onPayStopGetPayInfo();
                postUIMessage(MSG_PAY_FAILED, 0, 0, pay.getMessage());
            } else {
                if (payEnum == PayEnum.ALIPAY) {
                    alipay(selectedVipData, pay);
                } else if (payEnum == PayEnum.WEIXINPAY) {
                    wxPay(selectedVipData, pay);
                } else {
                    // A payment type other than the two handled ones just hides the loading
                    // dialog.
                    onPayStopGetPayInfo();
                }
            }
        });
    }

    // 支付宝支付
    private void alipay(ProductData vipPlan, DataResponse<PayData> pay) {
        String payOrderNo=pay.getData().getPayorderno();
        PayTask alipay = new PayTask(this);
        // payV2 blocks until the Alipay flow returns, which is why this method is only reached
        // from the worker thread in onPayClick.
        Map<String, String> result = alipay.payV2(pay.getData().getPayorder(), true);
        PayResult payResult = new PayResult(result);
        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        payResult.getResult(); // 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            postUIMessage(MSG_GET_ORDER_STATUS,0,0,payOrderNo);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            onPayError("", "用户取消");
        } else if (TextUtils.equals(resultStatus, "6002")) {
            onPayError("", "网络错误");
        } else {
            // Any other status also starts polling, so the server decides the outcome instead of
            // the local result.
            postUIMessage(MSG_GET_ORDER_STATUS,0,0,payOrderNo);
        }
    }

    // 微信支付
    private void wxPay(ProductData vipPlan, DataResponse<PayData> pay) {
        // The payorder field holds the WeChat app order as JSON; its fields are copied one by one
        // into the SDK request.
        WxPayAppOrderResult wxPayAppOrderResult = new Gson().fromJson(pay.getData().getPayorder(), WxPayAppOrderResult.class);
        IWXAPI api = WXAPIFactory.createWXAPI(this, CacheUtil.getConfig(SysConfigEnum.WX_APPID));
        PayReq payReq = new PayReq();
        payReq.appId = wxPayAppOrderResult.getAppId();
        payReq.partnerId = wxPayAppOrderResult.getPartnerId();
        payReq.prepayId = wxPayAppOrderResult.getPrepayId();
        payReq.packageValue = wxPayAppOrderResult.getPackageValue();
        payReq.nonceStr = wxPayAppOrderResult.getNonceStr();
        payReq.timeStamp = wxPayAppOrderResult.getTimeStamp();
        payReq.sign = wxPayAppOrderResult.getSign();
        // The order number, product name and price travel with the request as JSON in extData.
        WxPayExtraData data=new WxPayExtraData(pay.getData().getPayorderno(),vipPlan.getName(),vipPlan.getCurrentprice());
        payReq.extData=new Gson().toJson(data);
        payReq.checkArgs();
        // Only a failed send is reported here. The payment result arrives later as a
        // WxPayResultEvent handled by onWxPayResult.
        if (!api.sendReq(payReq)) {
            postUIMessage(MSG_PAY_FAILED, 0, 0, "支付失败");
        }
    }

    public void onPayStartGetPayInfo() {
        DialogUtils.showLoading(this, "正在支付，请稍候...", false);
    }

    public void onPayStopGetPayInfo() {
        // Called from worker threads, so it posts a message rather than hiding the dialog
        // directly.
        postUIMessage(MSG_PAY_STOP_GET_PAY_INFO);
    }

    public void onPayError(String resultCode, final String resultMsg) {
        postUIMessage(MSG_LOCAL_PAY_ERROR, 0, 0, resultMsg);
    }

    public void getUserProducts() {
        DataResponse<List<UserProduct>> userProducts = HttpManager.getUserProducts();
        if (userProducts.isOk()) {
            CacheUtil.setUserProducts(userProducts.getData());
        }
    }

    /**
     * The result is one of four strings that say whether Alipay and WeChat are installed, e.g. "有
     * 支付宝；无 微信。".
     */
    private String getPaydesc() {
        StringBuffer sb = new StringBuffer();
        if (PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            sb.append("有 支付宝；");
        } else {
            sb.append("无 支付宝；");
        }
        if (PublicUtil.checkApkExist("com.tencent.mm")) {
            sb.append("有 微信。");
        } else {
            sb.append("无 微信。");
        }
        return sb.toString();
    }

    /**
     * 获取恢复历史
     */
    public void getRecoverHistory() {
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<RecoverHistoryData>> recoveryHistory = HttpManager.getRecoveryHistory();
            if (recoveryHistory.isOk()) {
                // Nothing is posted on failure, so the notice line simply stays as it is.
                historyData = recoveryHistory.getData();
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }

    public void updateNotice() {
        // With no history, nothing is shown and no next tick is scheduled.
        if (historyData.size() == 0) {
            return;
        }
        // Example: with 3 entries, ticks 0, 1, 2, 3 show entries 0, 1, 2, 0.
        int index = noticeIndex % historyData.size();
        RecoverHistoryData recoverHistoryData = historyData.get(index);
        long diffTime = System.currentTimeMillis() - recoverHistoryData.getTime();
        // Each unit is computed from the whole difference, and the largest unit that is not zero
        // wins. For 9,000,000 ms, day is 0 and hour is 2, giving "2小时前".
        long day = diffTime / (1000 * 60 * 60 * 24);
        long hour = diffTime / (1000 * 60 * 60);
        long min = diffTime / (1000 * 60);
        // Differences under one minute, or negative ones from a future timestamp, keep this
        // default.
        String timeshow = "1分钟前";
        if (day > 0) {
            timeshow = day + "天前";
        } else if (hour > 0) {
            timeshow = hour + "小时前";
        } else if (min > 0) {
            timeshow = min + "分钟前";
        }
        tvNotice.setText(recoverHistoryData.getContactPhone() + "  " + recoverHistoryData.getRecoverDesc() + "  " + timeshow);
        noticeIndex++;
        // Schedules itself every 5 seconds on uiHandler, so the notice keeps rotating while the
        // handler runs.
        uiHandler.postDelayed(() -> updateNotice(), 5000);
    }

    /**
     * MAIN_ORDERED delivers on the UI thread in posting order, so the loading dialog and toast can
     * be used here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWxPayResult(WxPayResultEvent wxPayResultEvent) {
        if (wxPayResultEvent.isSuccess()) {
            getOrderStatus(wxPayResultEvent.getPayExtraData().getPayOrderNo());
        } else {
            DialogUtils.hideLoading();
            showToast(wxPayResultEvent.getErrorMsg());
        }
    }

    private static final int MSG_GET_ORDER_STATUS = 1111;

    private void getOrderStatus(String payOrderNo){
        // Polls on a worker thread about every 1.5 s. Success also refreshes the cached user
        // products, while a closed order stops without a refresh. Any other state, or a failed
        // request, waits and polls again.
        AppExecutors.runOnMulti(()->{
            int retryCount=0;
            while(shouldGetOrderStatus.get()) {
                DataResponse<OrderStatusData> orderStatus = HttpManager.orderStatus(payOrderNo);
                if (orderStatus.isOk()) {
                    OrderStatusData orderStatusData = orderStatus.getData();
                    if (orderStatusData.getPaystate() == PayStateEnum.PAY_STATE_SUCCESS.getPayStateNo()) {
                        postUIMessage(MSG_PAY_SUCCESS,0,0,orderStatusData);
                        getUserProducts();
                        return;
                    } else if (orderStatusData.getPaystate() == PayStateEnum.PAY_STATE_CLOSE.getPayStateNo()) {
                        postUIMessage(MSG_PAY_CLOSED,0,0,orderStatusData);
                        return;
                    }
                }
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retryCount++;
                // The check comes after the sleep, so 61 queries and about 91.5 s of sleeping
                // happen before the timeout message is posted.
                if(retryCount>60){
                    postUIMessage(MSG_GET_ORDER_STATUS_TIMEOUT,0,0,null);
                    return;
                }
            }
        });
    }
}
