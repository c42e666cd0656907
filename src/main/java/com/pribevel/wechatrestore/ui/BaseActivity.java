/*
 * Base class for the app's screens, giving them a shared setup order, guarded navigation, dialogs,
 * toolbar helpers and message posting. onCreate builds a SafeHandler with this activity as its
 * callback and ties it to the lifecycle. It then inflates the subclass layout, wires the toolbar
 * and finally calls initView. Every navigation helper shares the redirecting flag, so at most one
 * navigation starts between two onResume calls. The two dialogs live in fields so they can be
 * reused and are closed in onDestroy. Touches outside a focused EditText hide the soft keyboard.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements SafeHandler.UIMessageCallback {

    /**
     * The one cached progress dialog; showPgDialog reuses it while it is non-null and
     * dismissPgDialog clears it.
     */
    protected MaterialDialog progressDialog;
    /**
     * Created in onCreate, so postUIMessage can only be used once onCreate has run.
     */
    protected SafeHandler uiHandler;
    /**
     * Only the dialog from the latest showMDialog call is kept, so dismissDialog closes just that
     * one.
     */
    protected MaterialDialog materialDialog;

    /**
     * Set by the first navigation helper and cleared only in onResume; for example, a double tap
     * on a button that calls goActivity starts one activity, and the second call returns at once.
     */
    protected AtomicBoolean redirecting = new AtomicBoolean(false);

    /**
     * 布局文件
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图
     */
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflated next can already load vector drawables
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        uiHandler = new SafeHandler(this);
        getLifecycle().addObserver(uiHandler);
        // The layout must be set before internalInitToolbar looks up the toolbar views, and
        // initView runs last so subclasses can use the toolbar and handler.
        setContentView(getLayoutId());
        internalInitToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen re-enables navigation that an earlier helper call had locked.
        redirecting.set(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed while the activity window still exists, before the superclass
        // tears it down.
        dismissDialog();
        dismissPgDialog();
        super.onDestroy();
    }

    /**
     * The fragment currently shown by showFragment; null until the first call.
     */
    Fragment mTempFragment = null;
    /**
     * Hides the current fragment and shows the target in the same transaction. A target not yet
     * added is added to fragment_container, so fragments stay attached and only toggle visibility.
     * Passing the fragment already shown does nothing.
     */
    public void showFragment(Fragment targetFragment) {
        if (targetFragment != mTempFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mTempFragment != null) {
                transaction.hide(mTempFragment);
            }
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fragment_container, targetFragment).commit();
            } else {
                transaction.show(targetFragment).commit();
            }
            mTempFragment = targetFragment;
        }
    }

    public void goActivity(Class<? extends Activity> cls) {
        goActivity(cls, false, null);
    }

    public void goActivity(Class<? extends Activity> cls, Bundle bundle) {
        goActivity(cls, false, bundle);
    }

    public void goActivity(Class<? extends Activity> cls, boolean finish) {
        goActivity(cls, finish, null);

    }

    /**
     * getAndSet reads and sets the flag in one atomic step, so two quick calls cannot both pass.
     * The extras are attached only when bundle is non-null. finish runs after startActivity, so
     * this screen closes only once the next one has been requested.
     */
    public void goActivity(Class<? extends Activity> cls, boolean finish, Bundle bundle) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        Intent mIntent = new Intent();
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        mIntent.setClass(this, cls);
        startActivity(mIntent);
        if (finish)
            finish();
    }

    /**
     * Same flow as the overload above but with the arguments in a different order, and the bundle
     * goes straight into putExtras.
     */
    public void goActivity(Class<? extends Activity> cls, Bundle bundle, boolean finish) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        Intent mIntent = new Intent();
        mIntent.setClass(this, cls);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
        if (finish)
            finish();

    }

    /**
     * This helper and the three below share the redirect guard and the optional finish, and pass
     * the actual launch to NavigateUtil.
     */
    public void goContactInfoActivity(String userName, boolean finish) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goContactInfoActivity(this, userName);
        if (finish)
            finish();
    }

    public void goChatMessageActivity(String chatName, boolean finish) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goChatMessageActivity(this, chatName);
        if (finish)
            finish();
    }

    public void goImageViewActivity(String ImgPath, boolean isMedia, boolean finish) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goImageViewActivity(this, ImgPath, isMedia);
        if (finish)
            finish();
    }

    public void goBuyProductActivity(@Nullable ProductTypeEnum currentProduct, @Nullable String desc, boolean finish) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goBuyProductActivity(this, currentProduct, desc);
        if (finish)
            finish();
    }

    /**
     * The shorter overloads fill the missing buttons and callbacks with null and end in the full
     * version with autoDismiss false.
     */
    public void showMDialog(String title, String content, String positive, MaterialDialog.SingleButtonCallback positiveCall, boolean outsideCanel) {
        showMDialog(title, content, positive, positiveCall, null, null, null, null, outsideCanel);
    }

    public void showMDialog(String title, String content, String positive, MaterialDialog.SingleButtonCallback positiveCall, String negative, MaterialDialog.SingleButtonCallback negativeCall, boolean outsideCanel) {
        showMDialog(title, content, positive, positiveCall, negative, negativeCall, null, null, outsideCanel);
    }

    public void showMDialog(String title, String content, String positive, MaterialDialog.SingleButtonCallback positiveCall, String negative, MaterialDialog.SingleButtonCallback negativeCall, String neturl, MaterialDialog.SingleButtonCallback netural, boolean outsideCanel) {
        showMDialog(title, content, positive, positiveCall, negative, negativeCall, neturl, netural, outsideCanel, false);
    }

    /**
     * With autoDismiss false, pressing a button does not close the dialog by itself, so callers'
     * callbacks must dismiss it or call dismissDialog.
     */
    public void showMDialog(String title, String content, String positive, MaterialDialog.SingleButtonCallback positiveCall, String negative, MaterialDialog.SingleButtonCallback negativeCall, String neturl, MaterialDialog.SingleButtonCallback netural, boolean outsideCanel, boolean autoDismiss) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        materialDialog = builder.title(title)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .neutralText(neturl)
                .onPositive(positiveCall)
                .onNegative(negativeCall)
                .onNeutral(netural)
                .autoDismiss(autoDismiss)
                .canceledOnTouchOutside(outsideCanel)
                .show();
    }

    public void dismissDialog() {
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    public void showPgDialog(String title, String content) {
        showPgDialog(title, content, false);
    }

    /**
     * If a progress dialog is already cached it is shown again and the new arguments are ignored:
     * after showPgDialog("A", "x"), a call to showPgDialog("B", "y") still shows "A". The progress
     * is indeterminate, and touching outside never cancels it.
     */
    public void showPgDialog(String title, String content, boolean cancancel) {
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(cancancel)
                .canceledOnTouchOutside(false);
        if (cancancel) {
            // The close button only dismisses the dialog and keeps the field set, so a later
            // showPgDialog shows this same dialog again.
            builder.positiveText("关闭").onPositive((dialog, which) -> dialog.dismiss());
        }
        progressDialog = builder.show();
    }

    public void showPgDialog() {
        showPgDialog("加载中", "正在加载数据，请稍后...");
    }

    public void dismissPgDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Requires a progress dialog to be shown first, because progressDialog is used without a null
     * check.
     */
    public void updatePgDialogContent(String content) {
        progressDialog.setContent(content);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Both are looked up in internalInitToolbar, so every subclass layout must contain toolbar and
     * toolbar_title.
     */
    protected Toolbar toolbar;
    protected TextView toolbar_title;

    public void onToolbarLeftIconClicked() {
        onBackPressed();
    }

    /**
     * The built-in title is cleared so the visible title comes only from the separate
     * toolbar_title view that setToolbarTitle writes.
     */
    private void internalInitToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
    }

    /**
     * A resId of 0 removes the icon. Any other id sets the icon and sends its clicks to
     * onToolbarLeftIconClicked, which goes back by default. Returns this so calls can be chained.
     */
    public BaseActivity setToolbarLeftIcon(@DrawableRes int resId) {
        if (resId == 0) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(resId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLeftIconClicked();
                }
            });
        }
        return this;
    }

    public BaseActivity setToolbarTitle(String title) {
        toolbar_title.setText(title);
        return this;
    }

    public BaseActivity setToolbarColor(Drawable drawable) {
        // Below that API level the call changes nothing but still returns this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(drawable);
        }
        return this;
    }


    /**
     * 点击其他区域自动隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, and the event always goes on to super so
        // normal touch handling is unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. For example, an EditText at left 0, top 200, 300 wide and 50 high gives the
     * bounds 0 to 300 by 200 to 250, so a touch at (150, 100) returns true. The strict comparisons
     * count the edges as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1],
                    bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, the keyboard is not hidden if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Empty by default; subclasses override it to handle the messages posted below.
     */
    @Override
    public void processUIMessage(Message msg) {

    }

    /**
     * Each variant takes a pooled Message aimed at uiHandler, fills it and queues it, so handling
     * happens later on the handler's thread and not inside this call.
     */
    public void postUIMessage(int what) {
        Message message = Message.obtain(uiHandler);
        message.what = what;
        message.sendToTarget();
    }

    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain(uiHandler);
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        message.sendToTarget();
    }

    public void postUIMessage(int what, Bundle bundle) {
        Message message = Message.obtain(uiHandler);
        message.what = what;
        message.setData(bundle);
        message.sendToTarget();
    }

    public void postUIMessage(int what, Object obj) {
        Message message = Message.obtain(uiHandler);
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }
}
