/*
 * Shows the app's standard dialogs: loading spinners, one-button alerts, confirm dialogs and a
 * single-field text input dialog. Loading dialogs share a static stack, so hideLoading closes the
 * most recently shown one first. The shorter showConfirm overloads fill in the default title and
 * button names, and all of them end in the seven-argument version.
 */
package com.pribevel.wechatrestore.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pribevel.wechatrestore.ui.R;

import java.util.Stack;

public class DialogUtils {

    /**
     * Last in, first out: two showLoading calls need two hideLoading calls to close both dialogs.
     */
    private static Stack<AlertDialog> loadingStacks = new Stack<>();

    public static void showLoading(Context context, String content, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(content);
        dialog.setCancelable(cancelable);
        loadingStacks.push(dialog);
        dialog.show();
    }

    public static void showLoading(Context context, boolean cancelable) {
        showLoading(context, "正在加载数据,请稍候...", cancelable);
    }

    public static void hideLoading() {
        // With nothing on the stack, this is a no-op.
        if (loadingStacks.isEmpty()) {
            return;
        }

        loadingStacks.pop().dismiss();
    }

    public static void showAlert(Context context, String content) {
        // Has an empty title and one dismiss button; the user can also close it with back or an
        // outside touch.
        new AlertDialog.Builder(context)//context上下文
                .setTitle("")
                .setMessage(content)
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }

    public static void showConfirm(Context context, String content, DialogInterface.OnClickListener okClick) {
        showConfirm(context, "提示", content, okClick);
    }

    public static void showConfirm(Context context, String title, String content, DialogInterface.OnClickListener okClick) {
        showConfirm(context, title, content, okClick, null);
    }

    /**
     * @param cancelClick 取消按钮点击
     */
    public static void showConfirm(Context context, String title, String content, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        showConfirm(context, title, content, "确定", okClick, "取消", cancelClick);
    }

    /**
     * @param cancelClick 取消按钮点击
     */
    public static void showConfirm(Context context, String title, String content, String okBtnName, DialogInterface.OnClickListener okClick,
                                   String cancelButtonName, DialogInterface.OnClickListener cancelClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        // Back and outside touches do nothing here, so only a button closes a confirm dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(okBtnName, okClick);
        // A null or empty cancelButtonName leaves out the negative button. With a name but no
        // listener, that button only dismisses the dialog.
        if (!TextUtils.isEmpty(cancelButtonName)) {
            if (cancelClick == null) {
                builder.setNegativeButton(cancelButtonName, (di, i) -> di.dismiss());
            } else {
                builder.setNegativeButton(cancelButtonName, cancelClick);
            }
        }
        builder.show();

    }

    public static void showEditTextDialog(Context context, String title, String defaultContent, String okName,
                                          EditTextDialogListener okClickListener) {
        // Inflated without a parent; the EditText is then prefilled with defaultContent.
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_edit_text, null, false);
        EditText tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(defaultContent);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton(okName, (dialog, which) -> okClickListener.onOkClick(dialog, tvTitle.getText().toString().trim()))
                .show();
    }

    /**
     * Callback for showEditTextDialog's OK button; it gets the dialog and the trimmed input.
     */
    public interface EditTextDialogListener{
        void onOkClick(DialogInterface dialog, String content);
    }
}
