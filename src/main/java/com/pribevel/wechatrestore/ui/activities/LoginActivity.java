/*
 * Takes an account name and password, checks them locally, runs LoginUtil.login off the UI thread
 * and handles the DataResponse back on the UI thread. On success it sets RESULT_OK and finishes,
 * so a caller that used one of the startActivityForResult helpers gets the result. On failure it
 * shows the response message. The back key is ignored, so a successful login is the only route by
 * which this code closes the screen.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private static final int MSG_LOGIN_FAILED = 101;
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final String[] ALL_PERMISSONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Filled from the "appName" intent extra in initView; it is null when the extra is absent.
     */
    public String appName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity,LoginActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Starting through the Fragment sends the result to that fragment's onActivityResult, not to
     * its host activity.
     */
    public static void startActivityForResult(Fragment activity, int requestCode){
        Intent intent = new Intent(activity.getContext(),LoginActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initView() {
        appName = getIntent().getStringExtra("appName");
        // The support action bar is null when the theme has none, so the title is set only if it
        // exists.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("登录");
        }
        findViewById(R.id.tvLogin).setOnClickListener(v -> login());
        findViewById(R.id.tvRegister).setOnClickListener(v -> register());
    }

    private void login(){
        String userName = ((EditText)findViewById(R.id.etUserName)).getText().toString().trim();
        // Trimming applies to the password too, so spaces at either end are removed before the
        // empty check and the login call.
        String password = ((EditText)findViewById(R.id.etPassword)).getText().toString().trim();
        if(TextUtils.isEmpty(userName)){
            showToast("账号不能为空");
            return;
        }
        if(TextUtils.isEmpty(password)){
            showToast("密码不能为空");
            return;
        }
        doLogin(userName,password);
    }

    private void doLogin(String userName, String password){
        // The LoginUtil call runs on a worker, and its return value reaches the UI step, where it
        // is cast to DataResponse; the chain is launched by start().
        uiHandler.newChainRunBuilder().beginOnMulti(() -> LoginUtil.login(userName,password)).continueOnUI(reponse -> {
            DataResponse dataResponse = (DataResponse)reponse;
            if(dataResponse.isOk()){
                setResult(RESULT_OK);
                finish();
            }
            else{
                ToastUtil.showToast(dataResponse.getMessage());
            }
        }).start();
    }

    private void register(){
        // This screen is not finished, so leaving registration returns the user here.
        RegisterActivity.startActivity(this);
    }

    /**
     * Leaving this empty and not calling super means the back key does not close the login screen.
     */
    @Override
    public void onBackPressed() {
        //禁止返回登录页
    }
}
