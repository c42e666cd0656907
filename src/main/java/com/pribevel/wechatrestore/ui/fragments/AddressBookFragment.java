/*
 * Shows the current user's contacts as a vertical, divided RecyclerView, with a search button that
 * opens SearchContactActivity. The list is built once when the view is inflated, from the values
 * of the loaded user data's contact collection. No refresh happens on resume, so contacts loaded
 * later appear only when the view is recreated.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.SearchContactActivity;
import com.pribevel.wechatrestore.ui.adapters.ContactAdatper;

import java.util.ArrayList;

public class AddressBookFragment extends BaseFragment {


    private View rootView;
    ContactAdatper contactAdatper;

    private RecyclerView lvContact;
    private TextView tvbtnSearch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout's root is inflated without LayoutParams from a container,
        // so its layout_ attributes are not resolved against one.
        rootView = inflater.inflate(R.layout.fragment_address_book, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        lvContact = rootView.findViewById(R.id.lvContact);
        tvbtnSearch = rootView.findViewById(R.id.tvbtnSearch);
        // Without loaded user data the list starts empty instead of failing, as in ConversationFragment.
        contactAdatper = new ContactAdatper(getContext(), AppData.getCurrentUserData() == null ? new ArrayList<>() : AppData.getCurrentUserData().getrContacts().values());
        lvContact.setAdapter(contactAdatper);
        // A divider is drawn between rows, and the linear manager stacks the rows top to bottom
        // without reversing.
        lvContact.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        lvContact.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // Navigation goes through BaseFragment.goActivity, which does nothing when the fragment is
        // detached or has no host.
        tvbtnSearch.setOnClickListener(v -> {
            goActivity(SearchContactActivity.class);
        });

    }


}
