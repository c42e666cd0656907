package com.pribevel.wechatrestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's MediaStore for tests: one table of files behind the "media" authority, answering
 * the files and images Uris (by row id when the Uri ends in one).
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh, empty MediaStore for the running test. */
    public static void install() {
        Robolectric.buildContentProvider(TestMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /** Adds a file as the media scanner would; the size column may differ from the file's. */
    public static Uri add(Context context, File file, String mimeType, long size) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        // The name must contain a dot: without one lastIndexOf gives -1 and substring throws.
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, size);
        // MediaStore keeps this column in seconds and lastModified() gives milliseconds:
        // 1700000000123 becomes 1700000000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each install starts empty.
        db = SQLiteDatabase.create(null);
        // Column names match the MediaColumns constants, so projections and selections written
        // against MediaStore work here.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
                + " _data TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String id = uri.getLastPathSegment();
        // Only an all-digit last segment is a row id; a Uri ending in a volume name such as
        // "external" reads every row.
        if (id != null && id.matches("\\d+")) {
            // The caller's selection is parenthesised so an "or" inside it cannot widen the id
            // filter.
            selection = "_id=" + id + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert gives -1, which is appended to the Uri as it is.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
