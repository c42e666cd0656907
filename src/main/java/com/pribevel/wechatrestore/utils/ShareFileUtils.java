package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends a local file to another app through the system share sheet.
 */
public class ShareFileUtils {

    public static void shareFile(Context context, String path) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, PublicUtil.getAppPackage() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtil.showToast("无法分享文件");
            return;
        }
        String mimeType = OpenFileUtil.getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享文件");
        if (!(context instanceof Activity)) {
            // The chooser is what gets started, so the flag goes on it, not on the inner intent.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
