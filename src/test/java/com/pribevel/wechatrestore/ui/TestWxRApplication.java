package com.pribevel.wechatrestore.ui;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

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
            // FileProvider caches its roots statically, but each test has its own storage folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (Exception e) {
            // Any failure stops start-up rather than letting tests run without the server.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
