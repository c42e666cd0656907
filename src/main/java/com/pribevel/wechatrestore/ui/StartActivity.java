/*
 * Launch screen that holds startup behind the privacy-policy dialog, then loads remote configs,
 * optionally shows a splash ad, and routes an incoming share or open intent. loadConfigs fetches
 * configs on a pool thread through SafeHandler and continues on the UI thread, where processIntent
 * is called either directly or after the ad view finishes. processIntent requires login first.
 * ACTION_SEND and ACTION_VIEW intents then go through processType, which picks the conversion list
 * from the MIME type, and processUri, which checks the file and lets the user pick a conversion
 * before the file-select screen opens. Any other action goes to the main screen.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solneto.xbqad.csj.TTAdManagerHolder;
import com.solneto.xbqad.csj.TTSplashView;
import com.solneto.xbqad.utils.AdConfig;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PrivacyUtils;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.UMengUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class StartActivity extends AppCompatActivity implements SafeHandler.UIMessageCallback {

    SafeHandler safeHandler;
    TTSplashView ttSplashView;
    private static final int REQUEST_CODE_LOGIN = 102;
    private static final int REQUEST_CODE_AD = 103;
    /**
     * Labels shown in the conversion dialog. Each index matches the same index of
     * other2pdfAbility, and processUri relies on that pairing, so the two arrays must keep the
     * same order and length.
     */
    final String[] other2pdf = new String[]{"word转pdf", "excel转pdf", "ppt转pdf", "图片转pdf"};
    /**
     * Labels paired by index with pdf2otherAbility.
     */
    final String[] pdf2other = new String[]{"pdf转word", "pdf转excel", "pdf转ppt", "pdf转图片"};

    final AbilityEnum[] other2pdfAbility = new AbilityEnum[]{
            AbilityEnum.WORD_TO_PDF,
            AbilityEnum.EXCEL_TO_PDF,
            AbilityEnum.PPT_TO_PDF,
            AbilityEnum.IMAGE_TO_PDF
    };
    final AbilityEnum[] pdf2otherAbility = new AbilityEnum[]{
            AbilityEnum.PDF_TO_WORD,
            AbilityEnum.PDF_TO_EXCEL,
            AbilityEnum.PDF_TO_PPT,
            AbilityEnum.PDF_TO_IMAGE
    };

    /**
     * Set together by processType, so the labels and abilities always come from the same pair;
     * null until a send or view intent is handled.
     */
    String[] currentConvertTypeDescs = null;
    AbilityEnum[] currentConvertTypes = null;

    AbilityEnum selectAbiblity;
    final String pdfMimeType = "application/pdf";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_start);
        // Registering the handler as an observer lets it drop pending chain steps when this
        // activity is destroyed.
        safeHandler = new SafeHandler(this);
        getLifecycle().addObserver(safeHandler);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        // The welcome image is looked up by resource name at runtime rather than through R.
        int docId = getResources().getIdentifier("welcome_doc", "drawable", this.getPackageName());
        ImageView imageView = (ImageView) findViewById(R.id.ivWelcome);
        imageView.setImageResource(docId);

        ttSplashView = findViewById(R.id.adView);
        // Nothing else starts until the privacy dialog is answered.
        showPrivacyPolicy();
    }

    private void loadConfigs() {
        // The network call runs off the UI thread. A failed response stores nothing, and the UI
        // step still runs and reads whatever CacheUtil returns.
        safeHandler.newChainRunBuilder()
                .beginOnMulti(() -> {
                    DataResponse<Map<String,String>> retData = HttpManager.configs();
                    if(retData.isOk()){
                        CacheUtil.setConfigs(retData.getData());
                    }
                }).continueOnUI(() -> {
                    Map<String,String> configs = CacheUtil.getConfigs();
                    if(configs != null){
                        AdConfig.INSTANCE.init(configs);
                    }
                    String csjAppId = PublicUtil.metadata("CSJ_APP_ID");
                    String csjKpId = PublicUtil.metadata("CSJ_KP_ID");
                    // The splash ad is set up only when the config allows it and both manifest
                    // metadata ids are non-empty, in which case processIntent runs from the ad
                    // view's completion callback; otherwise processIntent is called straight away.
                    if(AdConfig.INSTANCE.showKaiping() && !TextUtils.isEmpty(csjAppId) && !TextUtils.isEmpty(csjKpId)){
                        TTAdManagerHolder.init(StartActivity.this, csjAppId, () ->
                                ttSplashView.init(csjKpId, new Function0<Unit>(){
                                    @Override
                                    public Unit invoke() {
                                        processIntent();
                                        return Unit.INSTANCE;
                                    }
                                })
                        );
                    }else{
                        processIntent();
                    }
                })
                .start();
    }

    private void showPrivacyPolicy(){
        // Accepting initialises UMengUtils and loads configs; declining finishes the activity.
        PrivacyUtils.showPrivacyPolicyDialog(this, () -> {
            UMengUtils.init(getApplicationContext());
            loadConfigs();
        }, () -> finish());
    }

    /**
     * Runs callback once login succeeds. A failed login shows a toast, opens the main screen and
     * finishes this activity.
     */
    void ensureLogin(Runnable callback){
        LoginUtil.of(this, safeHandler)
                .setCancelText("暂不登录")
                .setLoginSuccesCallback(callback)
                .setLoginFailedCallback(() -> {
                    ToastUtil.showToast("登录失败");
                    gomain();
                    finish();
                }).ensureLogin();
    }

    void processIntent(){
        ensureLogin(() -> {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A null action fails both equals checks and goes to the main screen.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action) ) {
                if(action.equals(Intent.ACTION_SEND)){
                    processSend(intent);
                }else if(action.equals(Intent.ACTION_VIEW)){
                    processView(intent);
                }
            } else {
                gomain();
                finish();
            }
        });

    }

    private void processView(Intent intent){
        processType(intent);
        processUri(intent.getData());
    }


    private void processSend(Intent intent){
        processType(intent);
        // ACTION_SEND carries the file in EXTRA_STREAM, while ACTION_VIEW carries it as the intent
        // data.
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        processUri(fileUri);
    }

    /**
     * Only the exact application/pdf type selects the PDF-to-other list; any other type, including
     * null, selects the other-to-PDF list.
     */
    private void processType(Intent intent){
        String type = intent.getType();
        if(pdfMimeType.equals(type)){
            this.currentConvertTypeDescs = pdf2other;
            this.currentConvertTypes = pdf2otherAbility;
        }else{
            this.currentConvertTypeDescs = other2pdf;
            this.currentConvertTypes = other2pdfAbility;
        }
    }

    /**
     * A file counts as supported as soon as any ability's source extensions contain its extension.
     */
    private boolean isFileSupported(File file){
        String extension = FileUtil.getFileExtension(file.getName());
        AbilityEnum[] values = AbilityEnum.values();
        for(AbilityEnum ability: values){
            if(ability.getSrcFileType().getFileExtensionWithDot().contains(extension)){
                return true;
            }
        }

        return false;
    }

    /**
     * Joins every ability's source extensions with commas for the unsupported-file message.
     */
    public String getAllSupportFileExtensions(){
        return Linq.of(AbilityEnum.values())
                .flatMap(ability -> ability.getSrcFileType().getFileExtensionWithDot())
                .join(",");
    }

    /**
     * Has three outcomes. An unsupported extension shows a dialog whose only button closes the
     * app. A supported file that exists gets the login check again, then the conversion choice. A
     * file that does not exist shows a dialog that finishes on confirm.
     */
    private void processUri(Uri fileUri){
        ArrayList<String> filePaths = new ArrayList<>();
        File file = FileUtil.getFileFromUri(fileUri, this);
        String extensionName = FileUtil.getFileExtension(file.getName());
        if(!isFileSupported(file)){
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("非常抱歉，暂时不支持"+extensionName+"文件转换. 目前只支持下列各式的文件转换:\n" + getAllSupportFileExtensions())
                    .setCancelable(false)
                    .setPositiveButton("确定并关闭程序", (di,i)->{di.dismiss();this.finish();})
                    .show();
        }else{
            if (file.exists()) {
                LoginUtil.of(StartActivity.this, safeHandler)
                        .setLoginFailedCallback(()->{
                            ToastUtil.showToast("登录失败，无法正常转换，将为您跳转到首页");
                            gomain();
                            finish();
                        })
                        .setLoginSuccesCallback(()->{
                            // The dialog cannot be closed by an outside touch, and pressing the
                            // positive button does nothing because its handler is empty and
                            // autoDismiss is off. It closes only when a valid choice navigates
                            // away.
                            MaterialDialog dialog = new MaterialDialog.Builder(StartActivity.this)
                                    .title("请选择转换类型")
                                    .content(file.getName())
                                    .items(this.currentConvertTypeDescs)
                                    .positiveText("确定")
                                    .onPositive((dialog1, which) -> {

                                    }).itemsCallbackSingleChoice(0, (dialog1, view, which, text) -> {
                                        filePaths.add(file.getAbsolutePath());
                                        // The chosen label is mapped back to its index, which
                                        // selects the ability at the same index; for example,
                                        // picking the second label of the PDF list gives
                                        // PDF_TO_EXCEL.
                                        int index = ListUtil.indexOf(this.currentConvertTypeDescs, text.toString());
                                        if(index != -1){
                                            selectAbiblity = this.currentConvertTypes[index];
                                            dialog1.dismiss();
                                            NavigateUtil.goConvertFileSelectActivity(StartActivity.this, selectAbiblity, filePaths, null);
                                            finish();
                                        }else{
                                            ToastUtil.showToast("请选择转换类型");
                                        }
                                        // Returning true accepts the selection in the
                                        // single-choice list.
                                        return true;
                                    }).autoDismiss(false)
                                    .canceledOnTouchOutside(false)
                                    .show();
                        }).ensureLogin();
            } else {
                // 文件路径为空的情况
                new MaterialDialog.Builder(StartActivity.this)
                        .title("温馨提示")
                        .content("很抱歉，没有获取到文件路径，无法打开，程序即将退出。")
                        .positiveText("确定")
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .autoDismiss(true)
                        .canceledOnTouchOutside(false)
                        .show();
            }
        }


    }

    private void gomain() {
        NavigateUtil.goMainActivity(this);
    }

    /**
     * Shows a non-cancelable notice whose single button dismisses it and finishes the activity.
     */
    private void showExitAppAlert(){
        MaterialDialog dialog = new MaterialDialog.Builder(StartActivity.this)
                .title("温馨提示")
                .content("非常抱歉，连接服务器失败，应用程序即将关闭， 请重新打开使用。")
                .positiveText("确定")
                .onPositive((dialog1, which) -> {
                    dialog1.dismiss();
                    StartActivity.this.finish();
                })
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Messages not claimed as chain steps are ignored here.
     */
    @Override
    public void processUIMessage(Message msg) {

    }

    /**
     * A successful login result retries processIntent, and a successful ad result shows the
     * privacy dialog again. Other request codes and non-OK results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LOGIN){
            if(resultCode == RESULT_OK){
                processIntent();
            }
        }else if(requestCode == REQUEST_CODE_AD){
            if(resultCode == RESULT_OK){
                showPrivacyPolicy();
            }
        }
    }
}
