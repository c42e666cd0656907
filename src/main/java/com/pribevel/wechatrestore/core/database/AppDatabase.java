package com.pribevel.wechatrestore.core.database;

import androidx.room.RoomDatabase;

/**
 * Room database exposing one DAO per table, with the concrete class generated alongside it.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract TaskDao taskDao();

    public abstract OcrExtraFileDao ocrExtraFileDao();

    public abstract ZipItemOrderDao zipItemOrderDao();
}
