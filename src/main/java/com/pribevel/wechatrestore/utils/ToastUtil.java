package com.pribevel.wechatrestore.utils;

import android.os.Looper;
import android.widget.Toast;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * Short toasts from any thread, shown with the application context.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        // A toast must be made on a looper thread, so other threads post to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            AppExecutors.runOnUi(() -> Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
