package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app through this app's FileProvider.
 */
public class OpenFileUtil {

    /**
     * A view intent for the file with the mime type of its extension, or null when the file is
     * missing, its type is unknown, or the provider cannot share it.
     */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String mimeType = getMimeType(path);
        if (mimeType == null) {
            return null;
        }
        Uri uri;
        try {
            // The authority must match the FileProvider in the manifest, and a file outside its
            // configured roots throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(WxRApplication.getContext(), PublicUtil.getAppPackage() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this grant the receiving app cannot read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openFile(Context context, String path) {
        Intent intent = getOpenFileIntent(path);
        if (intent == null) {
            ToastUtil.showToast("无法打开文件");
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有可以打开此文件的应用");
        }
    }

    static String getMimeType(String path) {
        // ".PDF" becomes "pdf", since MimeTypeMap expects the extension without the dot and in
        // lower case.
        String extension = FileUtil.getFileExtension(path).replace(".", "").toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
