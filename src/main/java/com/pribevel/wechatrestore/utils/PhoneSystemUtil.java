/*
 * Reads device and install information through the Android build constants and the PackageManager
 * of the context returned by WxRApplication.getContext(). printSysInfo only writes build fields to
 * the log. getAppInfos and the single-package lookup scan the installed-package list and copy
 * label, package name and version into AppInfo objects. deleteOtherApp opens the system uninstall
 * screen, and openOtherApp starts a package's launcher activity only after checkPackInfo confirms
 * the package is installed.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.util.ArrayList;
import java.util.List;

public class PhoneSystemUtil {

    static final String TAG = PhoneSystemUtil.class.getName();


    /**
     * Writes every Build and Build.VERSION field to the debug log under one tag; the returned
     * string is always empty, so the log is the only output.
     */
    public static String printSysInfo()
    {
        Log.d("LHP-BUILD", "Build.BOARD: " + Build.BOARD);

        Log.d("LHP-BUILD", "Build.BOOTLOADER: " + Build.BOOTLOADER);

        Log.d("LHP-BUILD", "Build.BRAND: " + Build.BRAND);

        Log.d("LHP-BUILD", "Build.CPU_ABI: " + Build.CPU_ABI);

        Log.d("LHP-BUILD", "Build.CPU_ABI2: " + Build.CPU_ABI2);

        Log.d("LHP-BUILD", "Build.DEVICE: " + Build.DEVICE);

        Log.d("LHP-BUILD", "Build.DISPLAY: " + Build.DISPLAY);

        Log.d("LHP-BUILD", "Build.FINGERPRINT: " + Build.FINGERPRINT);

        Log.d("LHP-BUILD", "Build.HARDWARE: " + Build.HARDWARE);

        Log.d("LHP-BUILD", "Build.HOST: " + Build.HOST);

        Log.d("LHP-BUILD", "Build.ID: " + Build.ID);

        Log.d("LHP-BUILD", "Build.MODEL: " + Build.MODEL);

        Log.d("LHP-BUILD", "Build.MANUFACTURER: " + Build.MANUFACTURER);

        Log.d("LHP-BUILD", "Build.PRODUCT: " + Build.PRODUCT);

        Log.d("LHP-BUILD", "Build.RADIO: " + Build.RADIO);

        Log.d("LHP-BUILD", "Build.TAGS: " + Build.TAGS);

        Log.d("LHP-BUILD", "Build.TIME: " + Build.TIME);

        Log.d("LHP-BUILD", "Build.TYPE: " + Build.TYPE);

        Log.d("LHP-BUILD", "Build.USER: " + Build.USER);

        //--------------------------------------
        // Build.VERSION信息

        Log.d("LHP-BUILD", "Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
        Log.d("LHP-BUILD", "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME);
        Log.d("LHP-BUILD", "Build.VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL);
        Log.d("LHP-BUILD", "Build.VERSION.SDK: " + Build.VERSION.SDK);

        Log.d("LHP-BUILD", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);

        return "";
    }


    /**
     * Holds the details copied for one installed package; fields start as empty strings and 0, so
     * an AppInfo that is never filled still prints without null.
     */
    public static class AppInfo
    {
        public String appName = "";
        public String packageName = "";
        public String versionName = "";
        public int versionCode = 0;

        @Override
        public String toString() {
            return "AppInfo{" +
                    "appName='" + appName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", versionCode=" + versionCode +
                    '}';
        }

        public void print()
        {
            Log.d("wx-appinfo", "AppInfo:" + this.toString());
        }
    }


    /**
     * Builds one AppInfo per entry returned by getInstalledPackages(0), in the order
     * PackageManager returns them; flag 0 requests no extra package detail, so only the base
     * fields copied below are filled.
     */
    public static List<AppInfo> getAppInfos(){
        List<AppInfo> appInfos = new ArrayList<>();
        PackageManager pm = WxRApplication.getContext().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        for(int i = 0;i<packageInfos.size();i++){
            PackageInfo packageInfo = packageInfos.get(i);
            AppInfo tmpInfo = new AppInfo();
            // loadLabel resolves the display name from the application's resources and falls back
            // to the package name when no label is set.
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(WxRApplication.getContext().getPackageManager()).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            tmpInfo.versionCode = packageInfo.versionCode;

            appInfos.add(tmpInfo);
        }

        return appInfos;
    }

    /**
     * 获取华为备份App信息.包名: "com.huawei.KoBackup"
     */
    public static AppInfo getHuaweiBackupAppInfo(){

        // Scans the full installed list instead of asking for one package by name; the first entry
        // whose package name equals the fixed string is copied and returned, and null comes back
        // when none matches, so callers must check for null.
        PackageManager pm = WxRApplication.getContext().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        for(int i = 0;i<packageInfos.size();i++){
            PackageInfo packageInfo = packageInfos.get(i);

            if (packageInfo.packageName.equals("com.huawei.KoBackup"))
            {
                AppInfo tmpInfo = new AppInfo();
                tmpInfo.appName = packageInfo.applicationInfo.loadLabel(WxRApplication.getContext().getPackageManager()).toString();
                tmpInfo.packageName = packageInfo.packageName;
                tmpInfo.versionName = packageInfo.versionName;
                tmpInfo.versionCode = packageInfo.versionCode;

                return tmpInfo;
            }

        }

        return null;
    }

    /**
     * 删除其他app
     *
     * @param packagename 包名
     */
    public static void deleteOtherApp(String packagename){
        // Uri.fromParts builds a "package:<name>" URI, which tells ACTION_DELETE which app the
        // system uninstall screen should offer to remove; the screen asks the user and removes
        // nothing by itself.
        Uri uri = Uri.fromParts("package", packagename, null);
        Intent it = new Intent(Intent.ACTION_DELETE, uri);
        // The context here is the application context, not an activity, and starting an activity
        // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WxRApplication.getContext().startActivity(it);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; the catch
     * prints the trace and leaves packageInfo null, so e.g. checkPackInfo("x.y") on a device
     * without it returns false instead of throwing.
     */
    public static boolean checkPackInfo(String packname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = WxRApplication.getContext().getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 打开其他app
     *
     * @param packagename 包名
     */
    public static void openOtherApp(String packagename) {
        PackageManager packageManager = WxRApplication.getContext().getPackageManager();
        if (checkPackInfo(packagename)) {
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // then nothing is started.
            Intent intent = packageManager.getLaunchIntentForPackage(packagename);
            if (intent != null) {
                WxRApplication.getContext().startActivity(intent);
            }
        }
    }
}
