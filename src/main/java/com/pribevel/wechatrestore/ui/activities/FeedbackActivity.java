package com.pribevel.wechatrestore.ui.activities;

import android.text.TextUtils;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * 意见反馈: sends a title and a content to the server, then closes.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        setToolbarTitle("意见反馈").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        findViewById(R.id.tvSubmit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String title = ((EditText) findViewById(R.id.etTitle)).getText().toString().trim();
        String content = ((EditText) findViewById(R.id.etContent)).getText().toString().trim();
        // Both fields are required after trimming, so spaces alone count as empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            showToast("请填写标题和内容");
            return;
        }
        // The request runs on a worker thread and the response is handled on the UI thread.
        uiHandler.newChainRunBuilder().beginOnMulti(() -> HttpManager.submitFeedback(title, content)).continueOnUI(response -> {
            BaseResponse baseResponse = (BaseResponse) response;
            if (baseResponse.isOk()) {
                showToast("提交成功，感谢您的反馈");
                // Closes only on success, so the typed text stays for a retry after an error.
                finish();
            } else {
                showToast(baseResponse.getMessage());
            }
        }).start();
    }
}
