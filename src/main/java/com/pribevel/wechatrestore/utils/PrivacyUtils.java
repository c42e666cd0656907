/*
 * Shows a consent dialog whose text holds tappable links to the user agreement and privacy policy
 * pages. The static dialog field blocks a second dialog while one is open and is cleared by the
 * dismiss listener. A boolean in the SharedPreferences file named after the package records
 * agreement; once it is set, showPrivacyPolicyDialog calls agreeCallback directly and shows
 * nothing.
 */
package com.pribevel.wechatrestore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.LocalWebviewActivity;

public class PrivacyUtils {

    public interface PrivacyCallback {
        void action();
    }

    /**
     * The dialog now on screen, or null; shared by all calls so that at most one is shown at a
     * time.
     */
    private static AlertDialog dialog;

    public static void showPrivacyPolicyDialog(Context context, PrivacyCallback agreeCallback, PrivacyCallback rejectCallback) {
        // A call made while a dialog is already showing returns without calling either callback.
        if (dialog != null) return;
        SharedPreferences sharePreference = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The dialog is shown when the user has not agreed yet or when agreeCallback is null; the
        // null case must go here because the else branch calls agreeCallback.
        if (!sharePreference.getBoolean("is_show_privacy_policy_on_first_boot", false) || agreeCallback == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.dlg_webview, null);
            dialog = new AlertDialog.Builder(context)
                    .setView(v)
                    .setCancelable(false)
                    .create();
            // The lambda parameter shadows the static field, so the field is cleared through the
            // class name; this lets the next call show a dialog again.
            dialog.setOnDismissListener(dialog -> PrivacyUtils.dialog = null);
            Button btnAgree = v.findViewById(R.id.btnAgree);
            View btnReject = v.findViewById(R.id.btnReject);
            TextView tvContent = v.findViewById(R.id.tvContent);

            String privacyPolicyContent = context.getString(R.string.user_agreement_privacy_content).replace("APP_NAME", PublicUtil.getAppName());
            SpannableString spannableString = new SpannableString(privacyPolicyContent);
            ClickableSpan userAgreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LocalWebviewActivity.startUserAgreement(context);
                }
            };
            ClickableSpan privacyPolicy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LocalWebviewActivity.startPrivacyPolicy(context);
                }
            };

            // Both bracketed titles must be present in the content: each span starts at a title's
            // index and covers its six characters, brackets included.
            int privacyPolicyIndex = privacyPolicyContent.indexOf("《隐私政策》");
            int userAgreementIndex = privacyPolicyContent.indexOf("《用户协议》");

            spannableString.setSpan(privacyPolicy, privacyPolicyIndex, privacyPolicyIndex + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(userAgreement, userAgreementIndex, userAgreementIndex + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setText(spannableString);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            btnAgree.setOnClickListener(v1 -> {
                // commit writes the flag synchronously, so it is already stored when the dialog
                // closes and agreeCallback runs.
                sharePreference.edit().putBoolean("is_show_privacy_policy_on_first_boot", true).commit();
                dialog.dismiss();
                if (agreeCallback != null) agreeCallback.action();
            });
            // Rejecting stores nothing, so the dialog appears again on the next call.
            btnReject.setOnClickListener(v12 -> {
                dialog.dismiss();
                if (rejectCallback != null) rejectCallback.action();
            });
            dialog.show();
        } else {
            agreeCallback.action();
        }
    }
}
