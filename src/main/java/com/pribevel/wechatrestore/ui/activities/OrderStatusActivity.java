/*
 * Shows a payment order's number, content and amount, and polls the server for its pay state while
 * an animated waiting tip runs. getOrderStatus runs on a worker thread and, while shouldLoading is
 * true, calls itself again after a one-second sleep until the state is success or closed.
 * updateTip reposts itself on the UI handler every 500 ms under the same flag. shouldLoading is
 * shared between the threads and the lifecycle: onStop and onDestroy clear it to stop both loops,
 * and onResume sets it again. When a final state arrives, the user's products are fetched again
 * into the cache.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {
    public static final String ARG_VIP_TYPE_NAME = "ARG_VIP_TYPE_NAME";
    public static final String ARG_VIP_TYPE_PRICE = "ARG_VIP_TYPE_PRICE";
    public static final String ARG_PAY_ORDER = "ARG_PAY_ORDER";

    /**
     * Read by the worker polling loop and by the UI tip loop, so it is atomic.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Counts tip redraws and so sets how many dots are shown.
     */
    private AtomicInteger loadingCount = new AtomicInteger(0);

    private static final int MSG_GET_ORDER_STATUS_ERROR = 232;
    private static final int MSG_UPDATE_ORDER_STATUS = 767;

    private String viptypename;
    private float viptypeprice;
    /**
     * Order number sent to the server on every status poll.
     */
    public String payOrder;

    TextView tvOrderNo;
    TextView tvOrderContent;
    TextView tvOrderAmount;
    TextView tvOrderStatus;
    TextView tvLoadingTip;
    Button btnClose;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_status;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("订单状态").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        Intent intent = getIntent();
        if (intent != null) {
            viptypename = intent.getStringExtra(ARG_VIP_TYPE_NAME);
            viptypeprice = intent.getFloatExtra(ARG_VIP_TYPE_PRICE, 0);
            payOrder = intent.getStringExtra(ARG_PAY_ORDER);
        }
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderContent = findViewById(R.id.tv_order_content);
        tvOrderAmount = findViewById(R.id.tv_order_amount);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        tvLoadingTip = findViewById(R.id.tv_loading_tip);
        btnClose = findViewById(R.id.btn_close);

        tvOrderNo.setText(payOrder);
        tvOrderContent.setText(viptypename);
        // Shows the float price after the currency sign, so 9.9f shows as "￥9.9".
        tvOrderAmount.setText("￥" + viptypeprice);
        tvOrderStatus.setText("支付中");

        btnClose.setOnClickListener(this);
        // Both loops start here, and each keeps going only while shouldLoading is true.
        getOrderStatus();
        updateTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shouldLoading.set(false);
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_GET_ORDER_STATUS_ERROR:
                ToastUtil.showToast(String.valueOf(msg.obj));
                break;
            case MSG_UPDATE_ORDER_STATUS:
                // arg1 carries the pay state number posted by the worker.
                int payState = msg.arg1;
                tvOrderStatus.setText(getPayStateDesc(payState));
                break;
            default:
                break;
        }
    }

    private void updateTip() {
        // The count modulo 4 gives 0 to 3 dots in a cycle: counts 0, 1, 2, 3, 4 give "", ".",
        // "..", "...", "".
        String repeat = TextUtil.repeat(".", loadingCount.getAndIncrement() % 4);
        tvLoadingTip.setText("正在读取支付宝支付信息，请耐心等候" + repeat);
        if (shouldLoading.get()) {
            // Reposts itself every 500 ms; once the flag is cleared, the next run hides the tip
            // instead.
            uiHandler.postDelayed(this::updateTip, 500);
        } else {
            tvLoadingTip.setVisibility(View.GONE);
        }
    }

    private void getOrderStatus() {
        AppExecutors.runOnMulti(() -> {
            DataResponse<OrderStatusData> resp = HttpManager.orderStatus(payOrder);
            if (resp.isOk()) {
                OrderStatusData data = resp.getData();
                // Every successful poll is posted, so the status text also follows states that are
                // not final.
                postUIMessage(MSG_UPDATE_ORDER_STATUS, data.getPaystate(), 0, null);
                // Success and close are final: clearing the flag ends polling and, on its next
                // run, the tip loop as well.
                if (data.getPaystate() == PayStateEnum.PAY_STATE_SUCCESS.getPayStateNo() ||
                        data.getPaystate() == PayStateEnum.PAY_STATE_CLOSE.getPayStateNo()) {
                    shouldLoading.set(false);
                    DataResponse<List<UserProduct>> userProductRes = HttpManager.getUserProducts();
                    if (userProductRes.isOk()) {
                        // The cache is updated only when the product fetch succeeds.
                        CacheUtil.setUserProducts(userProductRes.getData());
                    }
                } else if (shouldLoading.get()) {
                    // The sleep blocks the worker thread, and the recursive call then submits a
                    // new task.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getOrderStatus();
                }
            } else {
                // Failed polls are retried while the flag is set; the error toast appears only
                // when a poll fails after polling has been stopped.
                if (shouldLoading.get()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getOrderStatus();
                } else {
                    postUIMessage(MSG_GET_ORDER_STATUS_ERROR, 0, 0, resp.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldLoading.set(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        shouldLoading.set(false);
    }

    private String getPayStateDesc(int payState) {
        PayStateEnum payStateEnum = PayStateEnum.valueOfStateNo(payState);
        // A state number that PayStateEnum does not know shows as empty text.
        if (payStateEnum == null) {
            return "";
        }
        return payStateEnum.getPayStateDesc();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }
}
