package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's system settings page, where the user can grant permissions by hand.
 */
public class PermissionPageUtils {
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, so this static field never holds an Activity.
        PermissionPageUtils.context = context.getApplicationContext();
    }

    public static void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // init must run first, or context is null here.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
