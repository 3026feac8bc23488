/*
 * Backs the search result list with contacts and shows each one's icon, name, phone summary and
 * selection checkbox. The rows' check state is read asynchronously from
 * ContactDataSourceImpl.getSelectState, and rows are reused through a ViewHolder stored in the
 * view tag.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.contact.datasource.IAdapter;

import java.util.List;

public class SearchInviteAdapter extends BaseAdapter implements IAdapter {

    private List<Contact> mContacts;
    private ContactDataSourceImpl mDataSource;

    public SearchInviteAdapter(ContactDataSourceImpl dataSourceImpl) {
        mDataSource = dataSourceImpl;
    }

    /**
     * The list is held by reference, not copied. Passing null clears the rows, because getCount
     * then returns 0.
     */
    public void setData(List<Contact> contacts) {
        mContacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts != null ? mContacts.size() : 0;
    }

    @Override
    public Contact getItem(int position) {
        // Only called for positions below getCount, so a null list is never indexed through the
        // ListView.
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_sub_item, parent, false);
            holder.divider = convertView.findViewById(R.id.divider1);
            holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.number = (TextView) convertView.findViewById(R.id.contact_number);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_check);
            // The checkbox is made visible once when the row is inflated; reused rows keep that
            // state.
            holder.checkBox.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contact contact = getItem(position);
        holder.name.setText(contact.getName());
        // contact types: 1 = cloud, 2 = YMS, 3 = VMR, otherwise local
        if (contact.getType() == 1) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (contact.getType() == 2) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else if (contact.getType() == 3) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
        } else {
            holder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        // The number line shows one non-empty number as-is. With several numbers it shows a count,
        // for example 3 numbers gives number_total with 3. It is hidden for no numbers or a single
        // empty one.
        if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
            holder.number.setVisibility(View.VISIBLE);
            if (contact.getNumbers().size() == 1 && !TextUtils.isEmpty(contact.getNumbers().get(0).number)) {
                holder.number.setText(contact.getNumbers().get(0).number);
            } else if (contact.getNumbers().size() > 1) {
                String remainNumberStr = holder.name.getContext().getResources().getString(R.string.number_total, contact.getNumbers().size());
                holder.number.setText(remainNumberStr);
            } else {
                holder.number.setVisibility(View.GONE);
            }
        } else {
            holder.number.setVisibility(View.GONE);
        }
        // The callback writes into the captured holder. A state of 0 locks the box checked and
        // disabled, and any other value enables it and checks it only for 1.
        mDataSource.getSelectState(contact, new CallBack<Integer, Void>() {
            @Override
            public void onSuccess(Integer result) {
                // 0 = selected and locked, 1 = selected
                if (result == 0){
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setClickable(false);
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setChecked(result == 1);
                    holder.checkBox.setEnabled(true);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        View divider;
        ImageView icon;
        TextView name;
        TextView number;
        CheckBox checkBox;
    }
}
