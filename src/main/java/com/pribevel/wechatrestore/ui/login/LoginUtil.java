/*
 * Makes sure a user is logged in before running a caller's success callback. A LoginUtil is built
 * with of() from a fragment or activity plus a SafeHandler, configured with fluent setters, and
 * then ensureLogin is called. If CacheUtil reports a login, the success callback runs at once;
 * otherwise saved credentials are tried on a worker thread, and when there are none or the login
 * fails, LoginActivity is opened and its result code picks the success or failure callback. The
 * static login stores the login data and credentials in CacheUtil only when the response is ok.
 */
package com.pribevel.wechatrestore.ui.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pribevel.wechatrestore.activityforresult.StartActivityForResultHelper;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.SafeHandler;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.UserPassword;

public class LoginUtil {

    public static LoginUtil of(Fragment fragment, SafeHandler sh){
        return new LoginUtil(fragment, sh);
    }

    public static LoginUtil of(FragmentActivity activity, SafeHandler sh){
        return new LoginUtil(activity, sh);
    }

    private LoginUtil(Fragment fragment, SafeHandler sh){
        // The activity is read from the fragment when the object is built, so the fragment should
        // be attached by then.
        this.activity = fragment.getActivity();
        this.safeHandler = sh;
    }

    private LoginUtil(FragmentActivity activity, SafeHandler sh){
        this.activity = activity;
        this.safeHandler = sh;
    }
    FragmentActivity activity;
    SafeHandler safeHandler;
    Runnable loginSuccesCallback;
    Runnable loginFailedCallback;

    public LoginUtil setLoginSuccesCallback(Runnable loginSuccesCallback) {
        this.loginSuccesCallback = loginSuccesCallback;
        return this;
    }

    public LoginUtil setLoginFailedCallback(Runnable loginFailedCallback) {
        this.loginFailedCallback = loginFailedCallback;
        return this;
    }

    String cancelText = "暂不使用";
    public LoginUtil setCancelText(String cancelText){
        this.cancelText = cancelText;
        return this;
    }

    public void ensureLogin(){
               if(CacheUtil.isLogin()){
                   loginSuccesCallback.run();
                   return;
               }
               UserPassword up = CacheUtil.getUserPassword();
                if(up != null){
                    // The value returned by the beginOnMulti step reaches continueOnUI as t, which
                    // is why it is cast back to DataResponse.
                    safeHandler.newChainRunBuilder().
                            beginOnMulti(() -> {
                                return login(up.getUserName(), up.getPassword());
                            } ).continueOnUI(t -> {
                                if(((DataResponse) t).isOk()) {
                                    if(loginSuccesCallback != null){
                                        loginSuccesCallback.run();
                                    }
                                } else {
                                    goLoginActivity();
                                }
                            }).start();

                }else{
                    goLoginActivity();
                }
    }

    private void goLoginActivity(){
        Intent intent = new Intent(activity, LoginActivity.class);
        // Any result code other than RESULT_OK, including a back press, runs the failure callback.
        StartActivityForResultHelper.startActivityForResult(activity, intent, (code, data) -> {
            if(code == Activity.RESULT_OK){
                if(loginSuccesCallback != null){
                    loginSuccesCallback.run();
                }
            }else{
                if(loginFailedCallback != null){
                    loginFailedCallback.run();
                }
            }
        });
    }

    /**
     * On a failed response the cache is left as it was and the response is still returned for the
     * caller to inspect.
     */
    public static DataResponse<LoginData> login(String userName, String password){
        DataResponse<LoginData> dpr = HttpManager.login(userName, password);
        if(dpr.isOk()){
            CacheUtil.setLoginData(dpr.getData());
            CacheUtil.setUserNamePassword(userName, password);
        }
        return dpr;
    }
}
