/*
 * Checks that the app has an Activity class named after its package plus
 * ".wxapi.WXPayEntryActivity" and that the manifest declares it. It shows a toast for each missing
 * piece and otherwise returns silently.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class WxPayCheckUtils {

    public static void showIfNotConfigPackage(Context context){
        String basePackageName = context.getPackageName();
        String BUILD_CONFIG_CLASS_NAME = basePackageName + ".wxapi.WXPayEntryActivity";
        try {
            // A missing class throws ClassNotFoundException, which leads to the "not configured"
            // toast below.
            Class<?> aClass = Class.forName(BUILD_CONFIG_CLASS_NAME);
            if(aClass==null){
                ToastUtil.showToast("没有配置WXPayEntryActivity");
            }
            // A class that is not an Activity still shows the toast, and the manifest lookup runs
            // anyway.
            if(!Activity.class.isAssignableFrom(aClass)){
                ToastUtil.showToast("没有配置WXPayEntryActivity");
            }
            try {
                // Searches the activities declared in the package info for one whose name equals
                // the class name, and a null match shows the manifest toast.
                ActivityInfo activity = Linq.of(context.getPackageManager().getPackageInfo(basePackageName,PackageManager.GET_ACTIVITIES).activities)
                        .first(o -> o.name.equals(aClass.getName()));
                if(activity==null){
                    ToastUtil.showToast("Manifest中没有配置微信支付的包");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast("没有配置微信支付");
        }
    }
}
