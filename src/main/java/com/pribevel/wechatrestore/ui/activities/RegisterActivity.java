package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.ToastUtil;

/**
 * 注册界面: registers a user name and password on the server, then returns to the login screen.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context,RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setToolbarTitle("注册").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        findViewById(R.id.tvRegister).setOnClickListener(v -> register());
    }

    private void register(){
        String userName = ((EditText)findViewById(R.id.etUserName)).getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces are not part of it.
        String password = ((EditText)findViewById(R.id.etPassword)).getText().toString().trim();
        // Fields are checked in order, so only the first empty one is reported.
        if(TextUtils.isEmpty(userName)){
            showToast("账号不能为空");
            return;
        }
        if(TextUtils.isEmpty(password)){
            showToast("密码不能为空");
            return;
        }
        // The request runs on a worker thread and the response is handled on the UI thread.
        uiHandler.newChainRunBuilder().beginOnMulti(() -> HttpManager.registerByUser(userName,password)).continueOnUI(reponse -> {
            BaseResponse baseResponse = (BaseResponse)reponse;
            if(baseResponse.isOk()){
                ToastUtil.showToast("注册成功，请登录");
                // Closes only on success, returning to the screen that opened this one; after an
                // error the fields stay filled.
                finish();
            }
            else{
                ToastUtil.showToast(baseResponse.getMessage());
            }
        }).start();
    }
}
