package com.examplevendor.docconverter.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.ui.beans.WxPayExtraData;
import com.pribevel.wechatrestore.ui.beans.WxPayResultEvent;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the result of a WeChat Pay request. The result goes on to
 * BuyVipActivity as a WxPayResultEvent (ok with the order details sent in extData), and the
 * screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, CacheUtil.getConfig(SysConfigEnum.WX_APPID)).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(WxPayResultEvent.ok(GsonUtil.fromJson(((PayResp) resp).extData, WxPayExtraData.class)));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            EventBus.getDefault().post(WxPayResultEvent.fail("用户取消"));
        } else {
            EventBus.getDefault().post(WxPayResultEvent.fail("支付失败"));
        }
    }
}
