/*
 * Static helpers that open the app's screens. Each go method builds a fresh Intent, puts named
 * extras on it and starts the target from the given Context. Two methods start their screen for a
 * result and need an Activity. The last three methods show a purchase prompt dialog whose confirm
 * button routes to goBuyProductActivity. Extra keys are plain string literals, so the receiving
 * screen must read exactly the same spelling and value type. Enum arguments travel as their name()
 * strings, and a null enum throws NullPointerException before anything starts.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.TestActivity;
import com.pribevel.wechatrestore.ui.activities.BackupHelpActivity;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.DoScanActivity;
import com.pribevel.wechatrestore.ui.activities.FileByContentResolverListActivity;
import com.pribevel.wechatrestore.ui.activities.FileByExtensionListActivity;
import com.pribevel.wechatrestore.ui.activities.FileChooserActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.ImageListActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.OcrTranslateActivity;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredImageActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredVideoActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredVoiceActivity;
import com.pribevel.wechatrestore.ui.activities.TranslateActivity;
import com.pribevel.wechatrestore.ui.activities.VideoViewActivity;
import com.pribevel.wechatrestore.ui.activities.WatermarkSettingActivity;
import com.pribevel.wechatrestore.ui.activities.WebViewActivity;
import com.pribevel.wechatrestore.ui.activities.WxUserListActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavigateUtil {

    // region 页面跳转

    public static void goWebViewActivity(Context context, String title, String url) {
        // Starts WebViewActivity with "title" and "url" extras. It sets no FLAG_ACTIVITY_NEW_TASK,
        // so the context should be an Activity: Android rejects startActivity without that flag
        // from most non-Activity contexts.
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Same as the two-string overload, plus a Serializable under "data". The object is serialized
     * into the Intent bundle, so its whole object graph must be serializable and small enough for
     * the binder transaction size limit.
     */
    public static void goWebViewActivity(Context context, String title, String url, Serializable data) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Reuses the "title"/"url" keys of goWebViewActivity but targets BackupHelpActivity.
     */
    public static void goBackupHelpActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, BackupHelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void goSystemVideoViewActivity(Context context, String filepath) {
        // The string is parsed as given. Whatever scheme it carries, or none, is handed to the
        // external viewer unchanged.
        Uri uri = Uri.parse(filepath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.v("URI:::::::::", uri.toString());
        // The MIME type is fixed to video/mp4 whatever the file really is, so the system chooses
        // among apps registered for that type.
        intent.setDataAndType(uri, "video/mp4");
        // If no installed app handles this view intent, startActivity throws
        // ActivityNotFoundException; nothing here catches it.
        context.startActivity(intent);
    }

    public static void goWxUserListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WxUserListActivity.class);
        context.startActivity(intent);
    }

    public static void goChatMessageActivity(Context context, String talker) {
        Intent intent = new Intent();
        intent.setClass(context, ChatMessageActivity.class);
        // The chat screen reads the conversation partner from the "talker" key.
        intent.putExtra("talker", talker);
        context.startActivity(intent);
    }

    public static void goContactInfoActivity(Context context,  String username) {
        Intent intent = new Intent();
        intent.setClass(context, ContactInfoActivity.class);
        // The contact screen is keyed by "username".
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Single-image form. No "allImagePaths" extra is set, so the viewer gets only the one path.
     * The "isRecoverd" key must be matched letter for letter by the reader.
     */
    public static void goImageViewActivity(Context context, String imgpath, boolean isRecoverd) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        intent.putExtra("imgpath", imgpath);
        intent.putExtra("isRecoverd", isRecoverd);
        context.startActivity(intent);
    }
    public static void goImageViewActivity(Context context, String imgpath, boolean isRecoverd, List<File> allImages) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        intent.putExtra("imgpath", imgpath);
        intent.putExtra("isRecoverd", isRecoverd);

        // A null list omits the extra entirely, while an empty list sends an empty ArrayList. The
        // receiver can tell the two apart by checking hasExtra.
        if (allImages != null) {
            ArrayList<String> allImagePaths = new ArrayList<>();
            for (File file : allImages) {
                // File objects are flattened to absolute-path strings because only the string list
                // is put on the Intent. For example, files /a/1.jpg and /b/2.jpg become
                // "allImagePaths" = ["/a/1.jpg", "/b/2.jpg"], in list order.
                allImagePaths.add(file.getAbsolutePath());
            }
            intent.putStringArrayListExtra("allImagePaths", allImagePaths);
        }

        context.startActivity(intent);
    }


    public static void goVideoViewActivity(Context context, String filepath, boolean isRecoverd) {
        Intent intent = new Intent();
        intent.setClass(context, VideoViewActivity.class);
        // Uses the "filepath" key, while the image viewer uses "imgpath". Each screen must read
        // its own key.
        intent.putExtra("filepath", filepath);
        intent.putExtra("isRecoverd", isRecoverd);
        context.startActivity(intent);
    }

    public static void goFileByExtensionListActivity(Context context, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setClass(context, FileByExtensionListActivity.class);
        // Only the constant's name string is sent, so renaming an AbilityEnum constant changes the
        // value the list screen receives.
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goFileByExtensionListActivity(Context context, AbilityEnum convertType, String title, List<String> searchDirs) {
        Intent intent = new Intent();
        // Copied into an ArrayList because putStringArrayListExtra accepts only ArrayList. A null
        // searchDirs throws NullPointerException here, before the screen starts.
        ArrayList<String> searchDirlist = new ArrayList<>(searchDirs);
        intent.setClass(context, FileByExtensionListActivity.class);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.putStringArrayListExtra("EXTRA_SEARCH_DIRS", searchDirlist);
        intent.putExtra("EXTRA_TITLE", title);

        context.startActivity(intent);
    }

    public static void goFileByContentResolverListActivity(Context context, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setClass(context, FileByContentResolverListActivity.class);
        // Same EXTRA_CONVERT_TYPE contract as goFileByExtensionListActivity, but it targets the
        // content-resolver based list.
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }




    public static void goImageListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageListActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredImageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredImageActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredVoiceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredVoiceActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredVideoActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredVideoActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredDocumentActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredDocumentActivity.class);
        context.startActivity(intent);
    }

    public static void goBuyZixunActivity(Context context) {
        Intent intent = new Intent();
        // Opens the purchase screen fixed to the TYPE_ZIXUN product number. Unlike
        // goBuyProductActivity, it sends no "title" and no NEW_TASK flag.
        intent.putExtra("producttypeno", ProductTypeEnum.TYPE_ZIXUN.getTypeno());
        intent.setClass(context, BuyVipActivity.class);
        context.startActivity(intent);
    }

    public static void goBuyProductActivity(Context context, ProductTypeEnum productTypeEnum, String title) {
        Intent intent = new Intent();
        intent.putExtra("producttypeno", productTypeEnum.getTypeno());
        intent.putExtra("title", title);
        intent.setClass(context, BuyVipActivity.class);
        // NEW_TASK lets this start from a non-Activity Context, such as the context captured by
        // the dialog callbacks at the end of the class. setFlags replaces any flags set earlier
        // instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goOcrTranslateActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The task id is put as a long, so the receiver must read it with getLongExtra; an int
        // read would not find it. The convert and OCR complete screens use the same key.
        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, OcrTranslateActivity.class);
        context.startActivity(intent);
    }

    public static void goTranslateActivity(Context context) {
        Intent intent = new Intent();
        // Opens the translate screen with no extras, in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, TranslateActivity.class);
        context.startActivity(intent);
    }

    public static void goDoScanActivity(Context context, String bakfilePath) {
        Intent intent = new Intent();
        // Passes the path of the backup file to scan under "bakfilePath".
        intent.putExtra("bakfilePath", bakfilePath);
        intent.setClass(context, DoScanActivity.class);
        context.startActivity(intent);
    }

    public static void goMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DocMainActivity.class);
        // NEW_TASK lets callers without an Activity open the main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goOrderStatusActivity(Context context, String viptypename, float viptypeprice, String payorder) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ARG_VIP_TYPE_NAME", viptypename);
        // The price is stored as a float, so OrderStatusActivity must read it with getFloatExtra;
        // getDoubleExtra would return its default.
        intent.putExtra("ARG_VIP_TYPE_PRICE", viptypeprice);
        intent.putExtra("ARG_PAY_ORDER", payorder);
        intent.setClass(context, OrderStatusActivity.class);
        context.startActivity(intent);
    }

    public static void goConvertFileCompleteActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same task-id and convert-type pair as goOcrTranslateActivity, sent to the conversion
        // result screen.
        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, ConvertFileCompleteActivity.class);
        context.startActivity(intent);
    }

    public static void goOcrFileCompleteActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Identical extras to goConvertFileCompleteActivity, but the target is the OCR result
        // screen.
        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, OcrFileCompleteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity because startActivityForResult lives there. The chosen result comes back
     * to that Activity's onActivityResult with the caller's requestCode.
     */
    public static void goFileChooserActivity(Activity context, FileTypeEnum fileType, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, FileChooserActivity.class);
        // A FileTypeEnum name is stored under the EXTRA_CONVERT_TYPE key, so the chooser must
        // parse that key as a FileTypeEnum, not an AbilityEnum.
        intent.putExtra("EXTRA_CONVERT_TYPE", fileType.name());
        context.startActivityForResult(intent, requestCode);
    }

    public static void goConvertFileSelectActivity(Context context, AbilityEnum convertType, ArrayList<String> filePaths, ArrayList<ContentResolveFile> files) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        // Either list may be null and is then left off, so the selection screen may receive paths,
        // resolver entries, both or neither.
        if (filePaths != null) {
            intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", filePaths);
        }

        if(files != null) {
            // putParcelableArrayListExtra accepts only Parcelable element types, so
            // ContentResolveFile has to implement Parcelable for this call to compile.
            intent.putParcelableArrayListExtra("EXTRA_CONTENT_RESOLOVE_FILE_LSIT", files);
        }
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }


    public static void goConvertFileSelectActivityForImage(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        // Image-only form: the URIs are sent with no EXTRA_FILE_PATH_LSIT list.
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS",  imageUris);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goOcrFileSelectActivity(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris, ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setClass(context, OcrFileSelectActivity.class);
        // Unlike goConvertFileSelectActivity, both lists are put even when null. A null list is
        // stored as a null value and reads back as null, just as an absent extra would.
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS",  imageUris);
        intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", imagePaths);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goConvertFileSelectActivityForImage(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris, ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        // Same extras as goOcrFileSelectActivity, but the target is ConvertFileSelectActivity.
        // This overload adds the path list to the URI-only form.
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS",  imageUris);
        intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", imagePaths);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goWatermarkSettingActivity(Activity context, StampParam stampParam) {
        Intent intent = new Intent();
        intent.setClass(context, WatermarkSettingActivity.class);
        intent.putExtra("EXTRA_STAMP_PARAM", stampParam);
        // The request code is fixed at 200, so the caller's onActivityResult must check for 200.
        // StampParam goes through putExtra and so must be Parcelable or Serializable for a
        // matching overload to exist.
        context.startActivityForResult(intent, 200);
    }

    public static void goZipImageListActivity(Context context, String zipFilePath) {
        Intent intent = new Intent();
        intent.setClass(context, ZipImageListActivity.class);
        // The zip screen receives only the archive path and lists the images from it.
        intent.putExtra("EXTRA_ZIP_FILE_PATH",  zipFilePath);
        context.startActivity(intent);
    }

    public static void goTestActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TestActivity.class);
        context.startActivity(intent);
    }

    public static void goFileViewActivity(Context context, String filepath, boolean canRecoverFile, boolean isFromRecovered) {
        Intent intent = new Intent();
        intent.putExtra("filepath", filepath);
        intent.putExtra("ARG_CAN_RECOVER_FILE", canRecoverFile);
        // The two booleans travel as separate extras next to "filepath"; a screen that does not
        // read them gets the default value it passes to getBooleanExtra.
        intent.putExtra("ARG_IS_FROM_RECOVERED", isFromRecovered);
        intent.setClass(context, FileViewActivity.class);
        context.startActivity(intent);
    }
    // endregion

    public static void showBuyVipTip(Context context, ProductTypeEnum productType, String dlgTitle, String dlgContent, String buyVipTitle) {
        // The confirm button opens the purchase screen for productType with buyVipTitle as its
        // title; the other button only dismisses. autoDismiss(true) closes the dialog after either
        // button, and canceledOnTouchOutside(false) keeps taps outside it from closing it.
        new MaterialDialog.Builder(context)
                .title(dlgTitle)
                .content(dlgContent)
                .positiveText("购买会员")
                .negativeText("先看看再说")
                .onPositive((dialog, action) -> NavigateUtil.goBuyProductActivity(context, productType, buyVipTitle))
                .onNegative((dialog, action) -> dialog.dismiss())
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    public static void showBuyVipTip(Context context, ProductTypeEnum productType, String buyVipTitle) {
        // Fills in a default prompt title and a default message saying membership is required,
        // then delegates to the five-argument form.
        showBuyVipTip(context, productType, "温馨提示", "购买会员后才能进行操作", buyVipTitle);
    }

    public static void showBuyVoiceVipTip(Context context, String buyVipTitle) {
        // Same dialog shape as showBuyVipTip, but with fixed text saying non-members may play each
        // audio only three times. It always targets TYPE_VOICE_RECOVER.
        new MaterialDialog.Builder(context)
                .title("温馨提示")
                .content("非会员用户每个音频只能免费试听三次,该音频您已听过三次.\n如需继续试听和恢复, 请购买会员后再操作.")
                .positiveText("购买会员")
                .negativeText("先看看再说")
                .onPositive((dialog, action) -> NavigateUtil.goBuyProductActivity(context, ProductTypeEnum.TYPE_VOICE_RECOVER, buyVipTitle))
                .onNegative((dialog, action) -> dialog.dismiss())
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }
}
