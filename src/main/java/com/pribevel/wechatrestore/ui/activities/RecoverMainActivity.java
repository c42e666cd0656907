package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.AddressBookFragment;
import com.pribevel.wechatrestore.ui.fragments.ConversationFragment;
import com.pribevel.wechatrestore.ui.viewholder.RecoverMainBottomTab;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * The chosen account's backup: conversations and address book under the bottom tabs; the album
 * tab opens the image list.
 */
public class RecoverMainActivity extends BaseActivity implements RecoverMainBottomTab.TabIndexChangedListener {
    /**
     * Created once and reused, so switching tabs keeps each fragment's instance.
     */
    private ConversationFragment conversationFragment = new ConversationFragment();
    private AddressBookFragment addressBookFragment = new AddressBookFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recover_main;
    }

    @Override
    protected void initView() {
        super.initView();
        // Requires a chosen account in AppData.
        setToolbarTitle(AppData.getCurrentUserData().getNickname()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // Index 0 is selected at start to match the conversation list shown below.
        new RecoverMainBottomTab(findViewById(R.id.llBottomTab)).setTabIndexChangedListener(this).setSelecteIndex(0);
        showFragment(conversationFragment);
    }

    @Override
    public void onTabIndexChanged(int selecteIndex) {
        if (selecteIndex == 0) {
            showFragment(conversationFragment);
        } else if (selecteIndex == 1) {
            showFragment(addressBookFragment);
        } else {
            // Any index other than 0 and 1 is the album tab, which opens a separate screen instead
            // of a fragment.
            NavigateUtil.goImageListActivity(this);
        }
    }
}
