/*
 * Lists the accounts parsed into AppData as nickname plus processed username. Tapping one stores
 * it as the current user and opens RecoverMainActivity.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * 显示解析后的微信账号
 */
public class WxUserListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvBackupFiles;
    private ArrayAdapter<String> adapter;
    TextProcessor textProcessor;

    @Override
    protected void initView() {
        // Without parsed data there is nothing to list, so the screen closes before any view
        // setup.
        if (AppData.getWxData() == null) {
            finish();
            return;
        }

        super.initView();
        setToolbarTitle("选择帐号").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        textProcessor = new VipTextProcessor();
        lvBackupFiles = (ListView) findViewById(R.id.lvBackupFiles);
        adapter = new ArrayAdapter<String>(this, R.layout.lv_backup_file, R.id.tvBackupFileTitle);
        lvBackupFiles.setAdapter(adapter);
        lvBackupFiles.setOnItemClickListener(this);

        loadBackupFiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void loadBackupFiles() {

        if (AppData.getWxData() != null && AppData.getWxData().getUserdatas().size() > 0) {
            for (UserData userData : AppData.getWxData().getUserdatas()) {
                // Each row shows the nickname followed by the username in parentheses, after
                // VipTextProcessor has processed the username.
                String userText = String.format("%s(微信号：%s)", userData.getNickname(), textProcessor.processUsername(userData.getUsername()));
                adapter.add(userText);
            }
        } else {
            // With no accounts, a single placeholder row is added that has no matching UserData.
            adapter.addAll("没有检测到微信帐号");
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions match userdatas indexes one to one; the bounds check catches the
        // placeholder row at position 0 when the list is empty.
        if (position >= 0 && position < AppData.getWxData().getUserdatas().size()) {
            AppData.setCurrentUserData(AppData.getWxData().getUserdatas().get(position));
            goActivity(RecoverMainActivity.class);
        } else {
            showToast("没有检测到微信帐号");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxuser_list;
    }
}
