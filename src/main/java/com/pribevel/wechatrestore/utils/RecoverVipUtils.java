/*
 * Shows a dialog where the user enters an order number to restore purchased products. The button
 * runs HttpManager.recoverVip off the UI thread through the SafeHandler chain, then on the UI
 * thread stores the returned products in CacheUtil, dismisses the dialog and runs the optional
 * success callback. A failed response only shows its message and keeps the dialog open for another
 * try.
 */
package com.pribevel.wechatrestore.utils;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.SafeHandler;

import java.util.List;

public class RecoverVipUtils {

    public static void showRecoverVipDialog(FragmentActivity activity, SafeHandler handler, Runnable onRecoverSuccessCallback) {
        View v = activity.getLayoutInflater().inflate(R.layout.dlg_recover_vip, null, false);

        EditText etOrderNo = v.findViewById(R.id.etOrderNo);
        Button btnRecoverVip = v.findViewById(R.id.btnRecoverVip);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(v)
                .create();

        // The listener captures the field and the dialog, so each tap reads the current text and
        // may start a new request.
        btnRecoverVip.setOnClickListener((btn) -> {
            final String orderNo = etOrderNo.getText().toString();
            // Empty input is rejected with a toast and no request is sent.
            if (TextUtils.isEmpty(orderNo)) {
                ToastUtil.showToast("请输入商户单号");
                return;
            }
            handler.newChainRunBuilder()
                    .beginOnMulti(() -> HttpManager.recoverVip(orderNo))
                    .continueOnUI((_response) -> {
                        // The chain passes its result untyped, so it is cast back to DataResponse;
                        // on success its data is stored as a raw List.
                        DataResponse response = (DataResponse) _response;
                        if (response.isOk()) {
                            CacheUtil.setUserProducts((List) response.getData());
                            ToastUtil.showToast("会员恢复成功");
                            dialog.dismiss();
                            if (null != onRecoverSuccessCallback) {
                                onRecoverSuccessCallback.run();
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    })
                    .start();
        });
        dialog.show();
    }
}
