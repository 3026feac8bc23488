/*
 * Lists recently searched contacts, each row with a delete button. getView recycles a holder and
 * initData fills it, storing the row's contact as the delete button's tag and registering the
 * adapter itself as the click listener. A click reads that tag back, removes the contact from
 * ContactManager's history by id, drops it from the list given to the constructor and refreshes
 * the rows.
 */
package com.lanvilio.videophone.contact.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;

import java.util.List;

public class RecentSearchAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Held by reference and changed in place on delete, so the caller's list shrinks too; a null
     * list shows no rows.
     */
    private List<Contact> mContacts;

    public RecentSearchAdapter(List<Contact> contacts) {
        mContacts = contacts;
    }

    @Override
    public int getCount() {
        if (mContacts != null) {
            return mContacts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initData(holder, (Contact) getItem(position));
        return convertView;
    }

    private void initData(ViewHolder holder, Contact data) {
        holder.name.setText(data.getName());

        // Types 1, 2 and 3 get their own icons; any other value gets the local icon.
        if (data.getType() == 1) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (data.getType() == 2) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else if (data.getType() == 3) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
        } else {
            holder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        if (data.getNumbers() != null && data.getNumbers().size() > 0) {
            holder.number.setVisibility(View.VISIBLE);
            // One non-empty number is shown as is and several show a formatted count; a single
            // empty number hides the view instead of clearing its text.
            if (data.getNumbers().size() == 1 && !TextUtils.isEmpty(data.getNumbers().get(0).number)) {
                holder.number.setText(data.getNumbers().get(0).number);
            } else if (data.getNumbers().size() > 1) {
                Context context = holder.name.getContext();
                Resources resources = context.getResources();
                String text = resources.getString(R.string.number_total, data.getNumbers().size());
                holder.number.setText(text);
            } else {
                holder.number.setVisibility(View.GONE);
            }
        } else {
            holder.number.setVisibility(View.GONE);
        }

        // The tag is reset on every bind because a recycled row may now hold another contact, and
        // onClick reads it to know which contact to delete.
        holder.btnDelete.setOnClickListener(this);
        holder.btnDelete.setTag(data);
    }

    @Override
    public void onClick(View v) {
        final Contact contact = (Contact) v.getTag();
        ContactManager.getInstance().deleteHistoryContact(contact.getId());

        // List.remove(Object) drops the first element equal to the tagged contact.
        mContacts.remove(contact);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        View btnDelete;
        ImageView icon;
        TextView name;
        TextView number;
        View divider;

        /**
         * Looks up the row's subviews once, when the row is inflated.
         */
        ViewHolder(View itemView) {
            this.btnDelete = itemView.findViewById(R.id.btn_delete_contact);
            this.icon = (ImageView) itemView.findViewById(R.id.contact_icon);
            this.name = (TextView) itemView.findViewById(R.id.contact_name);
            this.number = (TextView) itemView.findViewById(R.id.contact_number);
            this.divider = itemView.findViewById(R.id.divider1);
        }
    }
}
