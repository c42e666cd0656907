/*
 * Application subclass that keeps static handles to the process context and a Room database,
 * reachable through the static getters once onCreate has run.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Context;

import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.pribevel.wechatrestore.core.database.AppDatabase;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PermissionPageUtils;
import com.pribevel.wechatrestore.utils.UMengUtils;

public class WxRApplication extends MultiDexApplication {
    static Context context;
    static AppDatabase appDatabase;
    public static Context getContext() {
        return context;
    }
    public static AppDatabase getDatabase() {
        return appDatabase;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the utility inits, so anything they reach through
        // getContext sees a non-null value.
        context=this;
        super.onCreate();
        CacheUtil.init(this);
        PermissionPageUtils.init(this);
        UMengUtils.preinit(this);

        // Built last, so getDatabase returns null until here; on a schema version change with no
        // migration Room drops and recreates file_convert.
        appDatabase= Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class,"file_convert")
                .fallbackToDestructiveMigration()
                .build();
    }
}
