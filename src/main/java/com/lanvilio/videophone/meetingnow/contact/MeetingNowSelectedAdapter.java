/*
 * Feeds the selected-members list. Each row shows a contact's name, an icon chosen by contact
 * type, either its single number or a count of numbers, and a remove button. The adapter keeps the
 * list given to its constructor by reference, so removals edit that same list object, and getData
 * returns it. The adapter itself handles remove clicks and notifies its observers after each one.
 */
package com.lanvilio.videophone.meetingnow.contact;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;

import java.util.List;

public class MeetingNowSelectedAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Contact> mContacts;

    public MeetingNowSelectedAdapter(List<Contact> contacts) {
        mContacts = contacts;
    }

    public List<Contact> getData() {
        return mContacts;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem has no such check, but the list view only asks for
        // positions below getCount.
        if (mContacts != null) {
            return mContacts.size();
        }
        return 0;
    }

    @Override
    public Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Holder pattern: child views are looked up once per inflated row and reused when the list
        // view recycles convertView.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meeting_now_selected_item, parent, false);
            viewHolder.divider = convertView.findViewById(R.id.divider1);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
            viewHolder.btnDelete = convertView.findViewById(R.id.btn_remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Contact contact = getItem(position);
        viewHolder.name.setText(contact.getName());

        //Icon
        if (contact.getType() == 1) {
            viewHolder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (contact.getType() == 2) {
            viewHolder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else {
            viewHolder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        // A single non-empty number is shown as is. Two or more show the number_total string with
        // the count, so 3 numbers formats 3. No numbers, or one empty number, hides the field.
        if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
            viewHolder.number.setVisibility(View.VISIBLE);
            if (contact.getNumbers().size() == 1 && !TextUtils.isEmpty(contact.getNumbers().get(0).number)) {
                viewHolder.number.setText(contact.getNumbers().get(0).number);
            } else if (contact.getNumbers().size() > 1) {
                String number = viewHolder.name.getContext().getResources()
                        .getString(R.string.number_total, contact.getNumbers().size());
                viewHolder.number.setText(number);
            } else {
                viewHolder.number.setVisibility(View.GONE);
            }
        } else {
            viewHolder.number.setVisibility(View.GONE);
        }
        // The tag is set on every bind because a recycled row would otherwise still point to the
        // contact it showed before.
        viewHolder.btnDelete.setOnClickListener(this);
        viewHolder.btnDelete.setTag(contact);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Removes the tagged contact from the shared list (List.remove matches with equals and
        // drops only the first match). It then notifies observers, which redraws the rows and
        // triggers the activity's change observer.
        Contact contact = (Contact) v.getTag();
        mContacts.remove(contact);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView icon;
        View divider;

        TextView name;
        TextView number;

        View btnDelete;
    }
}
