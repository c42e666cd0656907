package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * Facts about this app and installed apps, read from the package manager.
 */
public class PublicUtil {

    /**
     * An application meta-data value from the manifest as text (numbers too), or null when absent.
     */
    public static String metadata(String key) {
        Context context = WxRApplication.getContext();
        try {
            // Without GET_META_DATA the metaData bundle comes back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return null;
            }
            Object value = bundle.get(key);
            // String.valueOf turns a number into text, e.g. an integer 5 into "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The application label, e.g. as shown under the launcher icon.
     */
    public static String getAppName() {
        Context context = WxRApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * This app's package info, or null if the package manager cannot find it.
     */
    public static PackageInfo getAppInfo() {
        Context context = WxRApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppPackage() {
        return WxRApplication.getContext().getPackageName();
    }

    /**
     * Whether a package is installed (and visible to this app).
     */
    public static boolean checkApkExist(String packageName) {
        try {
            // Flag 0 asks for nothing extra; only whether the lookup succeeds matters.
            WxRApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
