/*
 * Reads the channel name from app metadata and hands it, with the app key, to the Umeng SDK,
 * either for pre-initialisation or for full start-up with automatic page collection and
 * uncaught-exception capture.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengUtils {
    public static String UM_APP_KEY="YOUR_UMENG_APP_KEY";

    public static String getUmengChannel() {
        String umengApp = PublicUtil.metadata("UMENG_CHANNEL");
        // The channel "360" is reported as "q360"; any other value, null included, passes through
        // unchanged.
        if("360".equals(umengApp)){
            umengApp="q360";
        }
        return umengApp;
    }

    public static void init(Context context){
        UMConfigure.init(context, UM_APP_KEY, getUmengChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static void preinit(Context context){
        UMConfigure.preInit(context, UM_APP_KEY, getUmengChannel());
    }
}
