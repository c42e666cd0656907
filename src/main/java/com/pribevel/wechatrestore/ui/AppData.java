package com.pribevel.wechatrestore.ui;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;

/**
 * The backup data shared by the recovery screens: the parsed backup and the account chosen in it.
 */
public class AppData {

    /**
     * Volatile so a value set on one thread is seen by the others. Both stay null until set, and
     * the getters don't check.
     */
    private static volatile WxData wxData;
    private static volatile UserData currentUserData;

    public static WxData getWxData() {
        return wxData;
    }

    public static void setWxData(WxData wxData) {
        AppData.wxData = wxData;
    }

    public static UserData getCurrentUserData() {
        return currentUserData;
    }

    public static void setCurrentUserData(UserData currentUserData) {
        AppData.currentUserData = currentUserData;
    }
}
