/*
 * Builds the user-center screen: app name and icon, the login state and the user's product lines,
 * links to the agreement, privacy, feedback and about pages, and buttons to log out or delete the
 * account. initUserInfo reads cached login data from CacheUtil and redraws the user area. It runs
 * when the view is built, when the fragment is shown again, after a login succeeds, after VIP
 * recovery, after logout, and when the login screen returns RESULT_OK. Account deletion goes
 * through a confirm dialog and then a password dialog. A background HTTP call follows, and its
 * BaseResponse comes back to the UI thread as a MSG_DELETE_USER_SELF message on uiHandler, which
 * processUIMessage handles.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqad.utils.AdConfig;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.SafeHandler;
import com.pribevel.wechatrestore.ui.activities.AboutMeActivity;
import com.pribevel.wechatrestore.ui.activities.FeedbackActivity;
import com.pribevel.wechatrestore.ui.activities.LocalWebviewActivity;
import com.pribevel.wechatrestore.ui.activities.LoginActivity;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.DialogUtils;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.RecoverVipUtils;
import com.pribevel.wechatrestore.utils.TimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment {
    /**
     * Message code that marks the account-deletion result when it is posted from the worker thread
     * to processUIMessage.
     */
    private static final int MSG_DELETE_USER_SELF = 101;
    /**
     * Request code for LoginActivity; onActivityResult refreshes the user info only when this code
     * returns RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 100;

    private View rootView;
    private View userContainer;
    private Button btnExitLogin;
    private TextView tvUserId;
    private TextView tvVipInfo;
    private ImageView ivAppIcon;
    private View llRecoverVip;
    private TextView tvAppName;
    private Button btnDeleteUserBySelf;
    private SafeHandler safeHandler;
    private TTExpressBannerView ttBannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("我的");

        // Registering the handler as a lifecycle observer ties it to this fragment's lifecycle;
        // the same handler is later passed to the VIP-recovery dialog.
        safeHandler = new SafeHandler(this);
        getLifecycle().addObserver(safeHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is assigned in onCreateView, which the framework calls before
        // onActivityCreated, so the banner lookup has a view to search.
        loadBannerAd(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and with attachToRoot false; the fragment framework attaches
        // the returned view itself.
        rootView= inflater.inflate(R.layout.fragment_me,null,false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not rebuild its view, so the title and user info are
        // refreshed here to pick up a login or logout made while it was hidden.
        if(!hidden){
            setToolbarTitle("我的");
            initUserInfo();
        }
    }

    private void loadBannerAd(View rootView) {
        // When banners are turned off, ttBannerView stays null and the banner view is never
        // initialised.
        if (AdConfig.INSTANCE.showBanner()) {
            String adId = PublicUtil.metadata("CSJ_BANNER_ID");
            ttBannerView = rootView.findViewById(R.id.bannerAdView);
            ttBannerView.init(requireActivity(),adId);
        }
    }

    private void initView(View rootView) {
        tvAppName = rootView.findViewById(R.id.tv_app_name);
        tvUserId = rootView.findViewById(R.id.tv_user_id);
        tvVipInfo = rootView.findViewById(R.id.tv_vip_info);
        ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
        btnExitLogin = rootView.findViewById(R.id.btnExitLogin);
        btnDeleteUserBySelf = rootView.findViewById(R.id.btnDeleteUserBySelf);
        userContainer = rootView.findViewById(R.id.userContainer);
        this.llRecoverVip = rootView.findViewById(R.id.ll_recover_vip);

        tvAppName.setText(PublicUtil.getAppName()+"-用户中心");
        ivAppIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        // The recover-VIP row is hidden during free time and shown otherwise.
        if(CacheUtil.isFreeTime()){
            llRecoverVip.setVisibility(View.GONE);
        }else{
            llRecoverVip.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.ll_recover_vip).setOnClickListener(v->{
            recoverVip();
        });

        rootView.findViewById(R.id.ll_user_agreenment).setOnClickListener(v->LocalWebviewActivity.startUserAgreement(getContext()));
        rootView.findViewById(R.id.ll_privacy_policy).setOnClickListener(v->LocalWebviewActivity.startPrivacyPolicy(getContext()));
        // Feedback needs a logged-in user, so the activity starts only from the login-success
        // callback.
        rootView.findViewById(R.id.ll_feed_back).setOnClickListener(v->ensureLogin(()->startActivity(new Intent(getContext(), FeedbackActivity.class))));
        rootView.findViewById(R.id.ll_about_us).setOnClickListener(v->{
            Intent intent=new Intent(getContext(), AboutMeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        userContainer.setOnClickListener(v->{
            // The user area is clickable only while logged out (initUserInfo sets this), so a tap
            // opens login with a "not now" cancel option and redraws on success.
            LoginUtil.of(this,uiHandler).setCancelText("暂不登录").setLoginSuccesCallback(()->initUserInfo()).ensureLogin();
        });
        btnExitLogin.setOnClickListener(v->{
            exitLogin();
        });
        btnDeleteUserBySelf.setOnClickListener(v->{
            deleteUserBySelf();
        });

        initUserInfo();
    }

    private void recoverVip() {
        // The refresh callback lets the dialog redraw the product lines once a VIP is recovered.
        RecoverVipUtils.showRecoverVipDialog(requireActivity(), safeHandler, () -> initUserInfo());
    }

    private void ensureLogin(Runnable runnable){
        LoginUtil.of(this,uiHandler)
                .setLoginSuccesCallback(runnable)
                .ensureLogin();
    }

    /**
     * In a pager this visibility hint sets a different title from the one set in onCreate and
     * onHiddenChanged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            setToolbarTitle("我的信息");
        }
    }

    public void postEvent(Object msg) {
        EventBus.getDefault().post(msg);
    }

    public void initUserInfo() {
        if (CacheUtil.isLogin()) {
            // Clicks are turned off while logged in, so tapping the user area does not start
            // another login.
            userContainer.setClickable(false);
            String userId=CacheUtil.getUserPassword().getUserName();
            tvUserId.setText("ID: "+userId);
            String vipInfo="";
            // Builds one line per product, joined by newlines; for example a valid time-limited
            // product followed by an expired one gives "[desc] 有效期:<time>" then "[desc]  已过期" (two
            // spaces, from the trailing space after the bracket).
            List<UserProduct> products=CacheUtil.getLoginData().getUserProducts();
            if(products!=null&&products.size()!=0) {
                for (UserProduct product : products) {
                    // vipInfo is empty only before the first product, so the newline goes between
                    // entries and never in front.
                    if (!TextUtils.isEmpty(vipInfo)) {
                        vipInfo += "\n";
                    }
                    String productType = ProductTypeEnum.valueOfNo(product.getProductTypeNo()).getTypeDesc();
                    vipInfo += "[" + productType + "] ";
                    if (product.isValid()) {
                        // A valid product that has no time limit, or has no expiry time, is shown
                        // as permanent.
                        if(product.isLimitTime()&&product.getExpireTime()!=null) {
                            vipInfo += "有效期:" + TimeUtil.formatYYYYMMDDHHMMSS().format(product.getExpireTime());
                        }else{
                            vipInfo += "永久有效";
                        }
                    } else {
                        vipInfo += " 已过期";
                    }
                }
            }else{
                // A logged-in user with no products, or a null product list, is shown as an
                // ordinary user.
                vipInfo="普通用户";
            }
            tvVipInfo.setText(vipInfo);
        } else {
            userContainer.setClickable(true);
            tvUserId.setText("未登录,点击登录");
            tvVipInfo.setText("");
        }

        // Auto-login wins over login state: both buttons stay hidden even when logged in;
        // otherwise they show only when logged in.
        if(CacheUtil.isAutoLogin()){
            btnExitLogin.setVisibility(View.GONE);
            btnDeleteUserBySelf.setVisibility(View.GONE);
        }else if(CacheUtil.isLogin()){
            btnExitLogin.setVisibility(View.VISIBLE);
            btnDeleteUserBySelf.setVisibility(View.VISIBLE);
        }else{
            btnExitLogin.setVisibility(View.GONE);
            btnDeleteUserBySelf.setVisibility(View.GONE);
        }
    }

    private void exitLogin() {
        // The cache is cleared first so initUserInfo draws the logged-out state before the login
        // screen opens.
        CacheUtil.logout();
        initUserInfo();
        LoginActivity.startActivityForResult(this,REQUEST_CODE_LOGIN);
    }

    private void deleteUserBySelf() {
        // Two steps guard deletion: a confirm dialog, then a password prompt; an empty password
        // shows a toast and stops before any network call.
        DialogUtils.showConfirm(getContext(), "真的要注销账号吗？账号注销后将不再可用。请谨慎操作", (dialog, which) -> {
            dialog.dismiss();
            DialogUtils.showEditTextDialog(getContext(), "请输入您的密码", "", "确认删除", (dialog1, content) -> {
                if(TextUtils.isEmpty(content)){
                    showToast("密码不能为空");
                    return;
                }
                deleteUserBySelf(content);
            });
        });
    }

    public void deleteUserBySelf(String password) {
        // The HTTP call runs off the main thread; its response is wrapped in a message so all UI
        // work happens in processUIMessage.
        AppExecutors.runOnMulti(() -> {
            BaseResponse response = HttpManager.deleteUserSelf(password);
            Message message=uiHandler.obtainMessage(MSG_DELETE_USER_SELF,response);
            uiHandler.sendMessage(message);
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        if(msg.what==MSG_DELETE_USER_SELF){
            // Anything other than a BaseResponse is ignored; success opens the login screen, and
            // failure shows the server message.
            if(msg.obj!=null&&msg.obj instanceof BaseResponse){
                BaseResponse response=(BaseResponse)msg.obj;
                if(response.isOk()){
                    showToast("注销成功");
                    LoginActivity.startActivityForResult(this,REQUEST_CODE_LOGIN);
                }else{
                    showToast("注销失败，"+response.getMessage());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed logins leave the screen as it is.
        if(requestCode==REQUEST_CODE_LOGIN&&resultCode== Activity.RESULT_OK){
            initUserInfo();
        }
    }
}
