package com.pribevel.wechatrestore.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.Collections;
import java.util.List;

/**
 * Free text translation from the OCR tab: the typed text goes through HttpManager.translateAll
 * from the language of the left spinner to the one of the right spinner (codes of
 * R.array.languages, "zh-CN" to "en" at first), as OcrTranslateActivity does for OCR pages.
 */
public class TranslateActivity extends BaseActivity {
    private static final int MSG_TRANSLATED = 301;
    private static final int MSG_TRANSLATE_FAILED = 7;

    private EditText etSourceText;
    private EditText etTranlatedText;
    private String[] languages;
    private String sourceLange = "zh-CN";
    private String targetLanguage = "en";

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("翻译").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        etSourceText = findViewById(R.id.etSourceText);
        etTranlatedText = findViewById(R.id.etTranlatedText);
        Spinner spinSource = findViewById(R.id.spinSource);
        Spinner spinTarget = findViewById(R.id.spinTarget);
        languages = getResources().getStringArray(R.array.languages);
        // Positions 1 and 3 of R.array.languages should hold "zh-CN" and "en", the defaults above,
        // so the spinners show the languages actually used.
        spinSource.setSelection(1);
        spinTarget.setSelection(3);
        spinSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The array holds the codes sent to the server, in the same order as the spinner
                // entries.
                sourceLange = languages[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                targetLanguage = languages[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.tvTranslate).setOnClickListener(v -> translate());
        findViewById(R.id.tvCopyText).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies whatever the result box holds, even if it is empty. The toast shows
                // either way.
                clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", etTranlatedText.getText().toString()));
            }
            showToast("已复制");
        });
    }

    private void translate() {
        String text = etSourceText.getText().toString();
        // Blank text is refused, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(text.trim())) {
            showToast("请输入要翻译的文字");
            return;
        }
        showPgDialog("温馨提示", "正在翻译,请稍候...");
        // Copied now so a spinner change during the request doesn't alter this call.
        String source = sourceLange;
        String target = targetLanguage;
        AppExecutors.runOnMulti(() -> {
            // One text goes in a singleton list, so the first translation returned is the result.
            DataResponse<List<String>> translated = HttpManager.translateAll(Collections.singletonList(text),
                    source, target);
            if (translated.isOk()) {
                postUIMessage(MSG_TRANSLATED, translated.getData().get(0));
            } else {
                // The whole response goes to the UI thread, where its code and message decide what
                // is shown.
                postUIMessage(MSG_TRANSLATE_FAILED, translated);
            }
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_TRANSLATED:
                // The dialog closes on both outcomes.
                dismissPgDialog();
                etTranlatedText.setText(msg.obj.toString());
                break;
            case MSG_TRANSLATE_FAILED:
                dismissPgDialog();
                DataResponse translateResp = (DataResponse) msg.obj;
                // As on the OCR translation screen: "100" shows the message and the OCR purchase
                // page, "101" only the message, anything else a retry hint.
                if ("100".equals(translateResp.getCode())) {
                    showToast(translateResp.getMessage());
                    NavigateUtil.goBuyProductActivity(this, ProductTypeEnum.TYPE_OCR_COMMON,
                            "购买文字识别会员");
                } else if ("101".equals(translateResp.getCode())) {
                    showToast(translateResp.getMessage());
                } else {
                    showToast("翻译失败,请选择语言重试.");
                }
                break;
            default:
                break;
        }
        super.processUIMessage(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate;
    }
}
