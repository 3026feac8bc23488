/*
 * Feeds a pinned-header sectioned list with contacts, keeping two parallel lists: section titles
 * and the contacts under each title, matched by index. A flat list goes in through setData(List),
 * which splits it into runs of equal first letter and passes the result to setData(headers, list),
 * where the lists are swapped in and the view is refreshed. The list view then asks for header and
 * item views per visible row, and getItemView recycles a holder and fills it in initData, which
 * subclasses may override along with isHideLastDivider. In selection mode each row also shows a
 * checkbox bound to the contact's selected and enabled flags.
 */
package com.lanvilio.videophone.contact.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.datasource.IAdapter;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ContactsAdapter<Data extends Contact> extends SectionedBaseAdapter implements IAdapter{
    public static final String TAG = ContactsAdapter.class.getSimpleName();
    /**
     * Section titles; entry i labels subList entry i, so both lists must stay the same length.
     */
    private List<String> headers = new ArrayList<>();
    private List<List<Data>> subList = new ArrayList<>();
    /**
     * When true, rows show a checkbox tied to each contact's selected and enabled state.
     */
    protected boolean isSelectable = false;
    @Override
    public Object getItem(int section, int position) {
        return subList.get(section).get(position);
    }

    @Override
    public int getSectionCount() {
        return headers.size();
    }

    @Override
    public int getCountForSection(int section) {
        // A null section counts as empty rather than failing.
        return subList.get(section) == null ? 0 : subList.get(section).size();
    }

    /**
     * Null arguments become empty lists. The given lists are kept by reference, not copied, so the
     * caller's later edits to them reach the adapter too.
     */
    public void setData(List<String> headers, List<List<Data>> list) {
        if (headers == null) {
            headers = new ArrayList<>();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        this.headers = headers;
        this.subList = list;
        notifyDataSetChanged();
    }

    /**
     * Groups the contacts into sections by first letter; the list is expected to be sorted.
     */
    public void setData(List<Data> contacts) {
        // Null or empty input clears the current lists in place; after the two-argument setData
        // these are the caller's own lists.
        if(contacts == null || contacts.isEmpty()) {
            headers.clear();
            subList.clear();
            notifyDataSetChanged();
            return;
        }

        // Opens a new section whenever the first letter changes between neighbours: letters A, A,
        // B give headers [A, B] and sections [[c0, c1], [c2]]. Unsorted input repeats a letter, so
        // A, B, A gives three sections.
        List<List<Data>> subList = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        List<Data> vector = new ArrayList<>();
        vector.add(contacts.get(0));
        subList.add(vector);
        headers.add(contacts.get(0).getFirstLetter());
        for(int index = 0; index < contacts.size(); index++) {
            // Each pass adds element index+1 to the current section, so the last index has no
            // successor and ends the loop.
            if(index == contacts.size() -1) {
                break;
            }
            String oldLetter = contacts.get(index).getFirstLetter();
            String newLetter = contacts.get(index + 1).getFirstLetter();
            if(!oldLetter.equals(newLetter)) {
                headers.add(newLetter);
                vector = new ArrayList<>();
                subList.add(vector);
            }
            vector.add(contacts.get(index + 1));
        }
        setData(headers, subList);
    }

    @Override
    public List<String> getHeaders() {
        // Returns the live list, not a copy.
        return headers;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder ViewHolder;
        if (convertView == null) {
            ViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_sub_item, parent, false);
            ViewHolder.divider = convertView.findViewById(R.id.divider1);
            ViewHolder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            ViewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
            ViewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
            ViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_check);
            // Visibility is set only when a row is first inflated; recycled rows keep the
            // visibility they had, so setSelectable affects only rows created after it.
            if (isSelectable) {
                ViewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            convertView.setTag(ViewHolder);
        } else {
            ViewHolder = (ViewHolder) convertView.getTag();
        }

        List<? extends Contact> sublist = subList.get(section);
        // Every section but the last hides the divider under its final row, while the last section
        // keeps all dividers; with three sections of two rows, rows (0,1) and (1,1) lose it.
        if (isHideLastDivider(section)) {
            if ((sublist.size() -1) == position) {
                ViewHolder.divider.setVisibility(View.GONE);
            } else {
                ViewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            ViewHolder.divider.setVisibility(View.VISIBLE);
        }
        initData(ViewHolder, sublist.get(position));
        return convertView;
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    protected boolean isHideLastDivider(int section) {
        // True for every section except the last.
        return headers.size()-1 != section;
    }

    protected void initData(ViewHolder ViewHolder, Contact data) {
        ViewHolder.name.setText(data.getName());

        // Types 1, 2 and 3 get their own icons; any other value gets the local icon.
        if (data.getType() == 1) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (data.getType() == 2) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else if (data.getType() == 3) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
        } else {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        if (data.getNumbers() != null && data.getNumbers().size() > 0) {
            ViewHolder.number.setVisibility(View.VISIBLE);
            // One non-empty number is shown as is, and several show a count. A single empty number
            // clears the text.
            if (data.getNumbers().size() == 1 && !TextUtils.isEmpty(data.getNumbers().get(0).number)) {
                ViewHolder.number.setText(data.getNumbers().get(0).number);
            } else if (data.getNumbers().size() > 1) {
                Context context = ViewHolder.name.getContext();
                Resources resources = context.getResources();
                String text = resources.getString(R.string.number_total, data.getNumbers().size());
                ViewHolder.number.setText(text);
            } else {
                ViewHolder.number.setText("");
            }
        } else {
            ViewHolder.number.setVisibility(View.GONE);
        }

        // Outside selection mode the checkbox state is left untouched.
        if (isSelectable) {
            ViewHolder.checkBox.setChecked(data.isSelected());
            ViewHolder.checkBox.setEnabled(data.isEnabled());
        }
    }

    /**
     * Caches row subviews so a recycled row skips the view lookups.
     */
    protected class ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView number;
        public CheckBox checkBox;
        public View divider;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header_item, parent, false);
            holder.header = (TextView) convertView.findViewById(R.id.contacts_header);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.header.setText(headers.get(section));
        return convertView;
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the position within the section, so rows in different sections share ids.
        return position;
    }

    @Override
    public boolean getLeftSlidable(int section) {
        return false;
    }

    /**
     * Caches the title view of a section header row.
     */
    protected class Holder {
        TextView header;
    }
}
