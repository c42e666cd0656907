/*
 * Fluent builder that gathers permissions, a rationale text, a dialog title and callbacks, then
 * asks the user through RxPermissions. The permission list is filtered to the names
 * ShellCommandUtils.getAllDangerPermissions() returns, so other names are dropped without notice.
 * Below Android M, both request methods run the success callback at once. On denial an AlertDialog
 * explains why, and its confirm button either requests again or opens the permission settings
 * page. A setAllPermissions call must come before any request on M and above, because
 * allPermissions stays null until then.
 */
package com.pribevel.wechatrestore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class PermissionRequest {
    /**
     * Holds only dangerous permissions, after filtering; it stays null until a setAllPermissions
     * overload runs.
     */
    List<String> allPermissions;
    String permissionDesc;
    String title = "权限说明";
    String cancelText = "取消";
    Runnable successCallback;
    Runnable cancelCallback;

    RxPermissions rxPermissions;
    private Context context;


    private PermissionRequest(Fragment context) {
        this.rxPermissions = new RxPermissions(context);
        // getContext() returns null while the fragment is not attached, which would break the
        // later resource lookups and the dialog.
        this.context = context.getContext();
    }

    private PermissionRequest(FragmentActivity context) {
        this.rxPermissions = new RxPermissions(context);
        this.context = context;
    }

    public static PermissionRequest of(FragmentActivity context) {
        return new PermissionRequest(context);
    }

    public static PermissionRequest of(Fragment context) {
        return new PermissionRequest(context);
    }




    public PermissionRequest setAllPermissions(int arrResId) {
        String[] permissions = context.getResources().getStringArray(arrResId);
        List<String> dangerPermissions = ShellCommandUtils.getAllDangerPermissions();
        // Keeps only the entries found in the dangerous list. For example, a resource array [A, B]
        // where only A is dangerous yields [A].
        this.allPermissions = Linq.of(permissions)
                .where(item -> dangerPermissions.contains(item))
                .toList();
        return this;
    }

    public PermissionRequest setAllPermissions(String... allPermissions) {
        List<String> dangerPermissions = ShellCommandUtils.getAllDangerPermissions();
        this.allPermissions = Linq.of(allPermissions)
                .where(item -> dangerPermissions.contains(item))
                .toList();
        return this;
    }

    public PermissionRequest setAllPermissions(Iterable<String> allPermissions) {
        List<String> dangerPermissions = ShellCommandUtils.getAllDangerPermissions();
        this.allPermissions = Linq.of(allPermissions)
                .where(item -> dangerPermissions.contains(item))
                .toList();
        return this;
    }

    public PermissionRequest setPermissionDesc(String permissionDesc) {
        this.permissionDesc = permissionDesc;
        return this;
    }

    public PermissionRequest setPermissionDesc(int arrResId) {
        String[] permissions = context.getResources().getStringArray(arrResId);
        // Each entry of the string-array resource becomes one line of the dialog message.
        this.permissionDesc = Linq.of(permissions).stringJoin("\n", item -> item);
        return this;
    }

    public PermissionRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequest setSuccessCallback(Runnable successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PermissionRequest setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    public PermissionRequest setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public void requestPermissionAfterAlert() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (this.successCallback != null) {
                this.successCallback.run();
            }
            return;
        }

        // Only checks the current grant state, without prompting. If any permission is missing,
        // the rationale dialog is shown first, and its confirm button leads into
        // requestPermission.
        boolean allGranted = Linq.of(allPermissions).all(item -> rxPermissions.isGranted(item));
        if (allGranted) {
            if (this.successCallback != null) {
                this.successCallback.run();
            }
        } else {
            showPermissionAlert(false);
        }
    }

    public void requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (this.successCallback != null) {
                this.successCallback.run();
            }
            return;
        }

        // Copied into an array because requestEachCombined takes varargs.
        String[] permissionArr = new String[allPermissions.size()];
        allPermissions.toArray(permissionArr);
        rxPermissions
                .requestEachCombined(permissionArr)
                .subscribe(permission -> { // will emit 1 Permission object
                    if (permission.granted) {
                        // All permissions are granted !
                        if (this.successCallback != null) {
                            this.successCallback.run();
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // At least one denied permission without ask never again
                        showPermissionAlert(false);
                    } else {
                        // At least one denied permission with ask never again
                        // Need to go to the settings
                        showPermissionAlert(true);
                    }
                });
    }

    private void showPermissionAlert(boolean shouldGoPermissionPage) {
        // Back cannot close the dialog (setCancelable(false)), so the user must choose. Cancel
        // runs cancelCallback. Confirm either opens the settings page, when the system will no
        // longer ask, or requests again; this can repeat dialog → request → dialog until the user
        // grants or cancels.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(this.permissionDesc)
                .setNegativeButton(cancelText, (di, i) -> {
                    di.dismiss();
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                })
                .setPositiveButton("去授权", (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    if (shouldGoPermissionPage) {
                        PermissionPageUtils.jumpPermissionPage();
                    } else {
                        requestPermission();
                    }
                })
                .setCancelable(false)
                .show();
    }

}
