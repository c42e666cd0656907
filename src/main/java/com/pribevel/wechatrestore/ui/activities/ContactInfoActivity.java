package com.pribevel.wechatrestore.ui.activities;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;

/**
 * One contact of the current account (extra "username"): avatar, name, nickname, remark and the
 * 微信号 (alias, else username), masked like the account ids.
 */
public class ContactInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("联系人信息").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        String username = getIntent().getStringExtra("username");
        // Expects an account to have been chosen before this screen opens.
        UserData userData = AppData.getCurrentUserData();
        // Null when the username isn't among the account's contacts. The fields below then fall
        // back to empty text and the bare username.
        RContact contact = userData.getrContacts().get(username);
        String nickname = contact == null ? "" : contact.getNickname();
        String remark = contact == null ? "" : contact.getConRemark();
        // An empty or missing alias falls back to the username, which is then masked like any 微信号.
        String wxid = contact == null || TextUtils.isEmpty(contact.getAlias()) ? username : contact.getAlias();

        ((TextView) findViewById(R.id.tvContactName)).setText(userData.getContactName(username));
        ((TextView) findViewById(R.id.tvNickname)).setText("昵称：" + (nickname == null ? "" : nickname));
        ((TextView) findViewById(R.id.tvConRemark)).setText("备注：" + (remark == null ? "" : remark));
        ((TextView) findViewById(R.id.tvAlias)).setText("微信号：" + new VipTextProcessor().processUsername(wxid));
        // The placeholder shows while the avatar loads.
        GlideApp.with(this).load(userData.getUserThumImgUrl(username))
                .placeholder(R.drawable.afo)
                .fitCenter()
                .into((ImageView) findViewById(R.id.ivContactPic));
    }
}
