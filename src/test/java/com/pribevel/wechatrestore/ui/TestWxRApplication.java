package com.pribevel.wechatrestore.ui;

import localapi.ApiServer;

/**
 * Robolectric runs the app under this application: the local API server is up, and the settings
 * point the app at it, before any of the app's code reads them.
 */
public class TestWxRApplication extends WxRApplication {
    @Override
    public void onCreate() {
        try {
            ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
