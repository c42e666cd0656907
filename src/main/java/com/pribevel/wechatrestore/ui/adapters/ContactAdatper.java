/*
 * Shows contacts as recycler rows, each with a display name and thumbnail looked up in the current
 * user's data, and opens that contact's info screen on tap. The adapter works on its own copy of
 * the contacts, set in the constructor or replaced through setrContacts. Both the row count and
 * binding read that copy by position.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.viewholder.ContactItem;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactAdatper extends RecyclerView.Adapter<ContactItem> {
    private List<RContact> rContacts;
    Context context;
    private LayoutInflater layoutInflater;

    public ContactAdatper(Context context, Collection<RContact> rContacts) {
        this.context = context;
        this.rContacts = new ArrayList<>(rContacts);
        layoutInflater = LayoutInflater.from(context);

    }

    public ContactAdatper setrContacts(Collection<RContact> rContacts) {
        // Replacing the list sends no change notice, so the rows only redraw after the caller
        // notifies the adapter. The returned adapter lets that call be chained.
        this.rContacts = new ArrayList<>(rContacts);
        return this;
    }


    @Override
    public ContactItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the root's layout params from the XML
        // apply to the row.
        View view = layoutInflater.inflate(R.layout.lv_contact, parent, false);
        return new ContactItem(view);
    }

    @Override
    public void onBindViewHolder(ContactItem item, int position) {
        RContact rContact = rContacts.get(position);
        item.tvContactName.setText(AppData.getCurrentUserData().getContactName(rContact.getUsername()));
        // A type of 0 turns the name red, and any other type uses the normal text colour.
        if (rContact.getType() == 0) {
            item.tvContactName.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            item.tvContactName.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }

        // The placeholder drawable is shown while Glide loads the thumbnail for this username.
        GlideApp.with(context).load(AppData.getCurrentUserData().getUserThumImgUrl(rContact.getUsername()))
                .fitCenter()
                .placeholder(R.drawable.afo)
                .into(item.ivContactPic);
        // The listener is replaced on each bind, so a reused row always opens the contact it
        // currently shows.
        item.itemView.setOnClickListener(view -> {
            if (rContact != null) {
                NavigateUtil.goContactInfoActivity(view.getContext(), rContact.getUsername());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rContacts.size();
    }
}
