package com.pribevel.wechatrestore.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ContactAdatper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the current account's contacts by the name shown for them (case ignored) as the user
 * types; an empty keyword lists them all.
 */
public class SearchContactActivity extends BaseActivity {
    private EditText etKeyWord;
    private ContactAdatper contactAdatper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_contact;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("搜索联系人").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        etKeyWord = findViewById(R.id.etKeyWord);
        etKeyWord.setHint("输入联系人名称搜索");
        RecyclerView rvContact = findViewById(R.id.rvContact);
        // Starts with all contacts. The filter then swaps in a new list.
        contactAdatper = new ContactAdatper(this, AppData.getCurrentUserData().getrContacts().values());
        rvContact.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvContact.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvContact.setAdapter(contactAdatper);

        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, including the one the clear button makes, so clearing
                // shows all contacts again.
                filterContacts();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.ivSearch).setOnClickListener(v -> filterContacts());
        // Clearing fires the text watcher, which refilters to the full list.
        findViewById(R.id.ivClearKeyword).setOnClickListener(v -> etKeyWord.getText().clear());
    }

    private void filterContacts() {
        // Both sides are lowercased with Locale.ROOT, so case is ignored the same way under any
        // device locale. An empty keyword matches every name.
        String keyWord = etKeyWord.getText().toString().trim().toLowerCase(Locale.ROOT);
        UserData userData = AppData.getCurrentUserData();
        List<RContact> found = new ArrayList<>();
        // Walks all of the account's contacts each time rather than narrowing the last result, so
        // deleting characters widens the list again.
        for (RContact contact : userData.getrContacts().values()) {
            // Matches anywhere in the shown name: "li" finds "Alice".
            if (userData.getContactName(contact.getUsername()).toLowerCase(Locale.ROOT).contains(keyWord)) {
                found.add(contact);
            }
        }
        contactAdatper.setrContacts(found).notifyDataSetChanged();
    }
}
