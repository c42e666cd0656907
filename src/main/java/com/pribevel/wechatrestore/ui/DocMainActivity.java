/*
 * Sets up the main screen as a bottom tab bar, with each tab switching between fragments through
 * showFragment. It builds four tab items and drops the document or OCR tab according to the
 * package config in the cached login data. It then moves the home tab to the front and sorts the
 * items by order. The sorted navbarItems list both builds the tab bar and maps a selected tab
 * index back to its fragment, so the two stay aligned. Selecting the task tab starts a login check
 * followed by a storage permission request.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.PackageConfig;
import com.pribevel.wechatrestore.ui.fragments.HomeFragment;
import com.pribevel.wechatrestore.ui.fragments.MeFragment;
import com.pribevel.wechatrestore.ui.fragments.OCRFragment;
import com.pribevel.wechatrestore.ui.fragments.TaskFragment;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.PermissionRequest;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.Arrays;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class DocMainActivity extends BaseActivity {

    PageNavigationView bottomTab;
    NavigationController controller;
    HomeFragment homeFragment;
    MeFragment meFragment;
    TaskFragment taskFragment;
    OCRFragment ocrFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_doc_main;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(PublicUtil.getAppName());
        meFragment = new MeFragment();
        homeFragment = new HomeFragment();
        taskFragment = new TaskFragment();
        ocrFragment = new OCRFragment();
        // The starting orders are home 10, OCR 10, task 20 and me 30.
        this.navbarItems = Arrays.asList(
                new NavbarItem(homeFragment, R.drawable.ic_document_convert, "文档转换", 10),
                new NavbarItem(ocrFragment, R.drawable.ic_ocr, "文字识别", 10),
                new NavbarItem(taskFragment, R.drawable.ic_dashboard_black_24dp, "我的任务", 20),
                new NavbarItem(meFragment, R.drawable.ic_mine, "我的", 30)
        );

        LoginData loginData = CacheUtil.getLoginData();
        // Both tabs stay visible when there is no login data or no package config.
        boolean showDoc = true;
        boolean showOcr = true;
        if(loginData != null){
            PackageConfig packageConfig = loginData.getPackageConfig();
            if(packageConfig != null){
                showDoc = packageConfig.isShowDoc();
                showOcr = packageConfig.isShowOcr();
            }
        }
        //隐藏按钮

        if(showDoc || showOcr){
            // The home tab is removed only while the OCR tab stays. If both flags are false, home
            // is kept and OCR is removed below, which leaves home, task and me.
            if(!showDoc){
                List<NavbarItem> navbarItems = Linq.of(this.navbarItems).remove(i -> i.getFragment() == homeFragment).toList();
                    this.navbarItems = navbarItems;
            }
        }
        if(!showOcr){
            List<NavbarItem> navbarItems = Linq.of(this.navbarItems).remove(i -> i.getFragment() == ocrFragment).toList();
            this.navbarItems = navbarItems;
        }
        // Order 1 puts home ahead of OCR, which would otherwise tie at 10. The null check covers
        // the case where home was removed above.
        NavbarItem navbarItem = Linq.of(this.navbarItems).first(i -> i.getFragment() == homeFragment);
        if(navbarItem != null){
            navbarItem.setOrder(1);
        }
        // Sorts ascending by order; with the defaults this gives home 1, OCR 10, task 20, me 30.
        this.navbarItems = Linq.of(this.navbarItems).sort((a,b) -> Integer.compare(a.getOrder(),b.getOrder())).toList();

        bottomTab = findViewById(R.id.bottom_tab);
        final PageNavigationView.MaterialBuilder builder = bottomTab.material();
        // Tabs are added in list order, so a tab's index is its position in navbarItems.
        for (NavbarItem item : navbarItems) {
            builder.addItem(item.drawableResId, item.title);
        }
        controller = builder.build();

        controller.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // Reads the field at selection time, which holds the final sorted list used to
                // build the tabs.
                Fragment fragment = navbarItems.get(index).getFragment();
                showFragment(fragment);

                if (fragment instanceof TaskFragment) {
                    // The empty callback means selecting the task tab only makes sure the user is
                    // logged in and has granted storage access; nothing else runs afterwards.
                    ensureLoginAndStorage(() -> {
                    });
                }
            }

            @Override
            public void onRepeat(int index) {

            }
        });
        controller.setSelect(0);
        // showFragment ignores the fragment it is already showing, so if setSelect has already
        // reached the listener, this second call does nothing.
        showFragment(navbarItems.get(0).getFragment());
    }

    /**
     * The storage permission request is made only from the login success callback, so permission
     * is asked for after login, and successCallback runs once both steps succeed.
     */
    private void ensureLoginAndStorage(Runnable successCallback) {
        LoginUtil.of(this, uiHandler)
                .setLoginSuccesCallback(() -> {
                    PermissionRequest.of(this)
                            .setAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionDesc("存储权限：保存和读取用户本地数据")
                            .setSuccessCallback(successCallback)
                            .requestPermission();
                }).ensureLogin();
    }

    List<NavbarItem> navbarItems;


    /**
     * Pairs a tab's fragment with its icon, title and sort key. The order is mutable so the home
     * tab can be moved to the front before sorting.
     */
    public static class NavbarItem {
        Fragment fragment;
        int drawableResId;
        public NavbarItem(Fragment fragment, @DrawableRes int drawableResId, String title, int order) {
            this.fragment = fragment;
            this.drawableResId = drawableResId;
            this.title = title;
            this.order = order;
        }

        String title;

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public int getDrawableResId() {
            return drawableResId;
        }

        public void setDrawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        int order;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
