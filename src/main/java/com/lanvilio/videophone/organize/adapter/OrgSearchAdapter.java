/*
 * Binds search result contacts on top of SearchAdapter's row handling. Each row gets an icon by
 * contact type, the name and single number with the part matching the filter coloured, and, in
 * selectable mode, a check box driven by the injected data source. Check changes are passed to the
 * selection listener together with the contact. It can also return the listed contacts whose type
 * is not 0.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.adapter.SearchAdapter;
import com.lanvilio.videophone.contact.datasource.IAdapter;
import com.lanvilio.videophone.contact.datasource.IDataSource;

import java.util.ArrayList;
import java.util.List;

public class OrgSearchAdapter extends SearchAdapter implements IAdapter {

    /**
     * Must be set with setDataSource before rows are bound in selectable mode, since initData
     * reads it for the select state.
     */
    private IDataSource mDataSource;

    public OrgSearchAdapter(Context context) {
        super(context);
    }

    public void setDataSource(IDataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Builds a new list on each call holding every contact from mDataList whose type is not 0; a
     * null or empty mDataList gives an empty list.
     */
    public List<Contact> getOrgNodeList() {
        List<Contact> list = new ArrayList<Contact>();
        if (mDataList != null && mDataList.size() > 0) {
            for (Contact c : mDataList) {
                if (c.getType() == 2 || c.getType() == 1 || c.getType() != 0) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    private String filterNum;

    /**
     * Only stores the filter; rows use it the next time initData binds them.
     */
    @Override
    public void setFilterNum(String num) {
        filterNum = num;
    }

    @Override
    protected void initData(final ViewHolder holder, final Contact contact) {

        // Types 8 and -1 share one icon; every type not listed, including 0, gets the local icon.
        if (contact.getType() == 1) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (contact.getType() == 2) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else if (contact.getType() == 3) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
        } else if (contact.getType() == 4) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_vcs);
        } else if (contact.getType() == 8) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_third);
        } else if (contact.getType() == -1) {
            holder.icon.setImageResource(R.drawable.icon_contact_head_third);
        } else {
            holder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        if (!TextUtils.isEmpty(filterNum)) {
            if (!TextUtils.isEmpty(contact.getName())) {
                // The result of matchSubKey is treated as the text to highlight and is located
                // case-insensitively by lowering both strings, so name "Alice Wang" with sub key
                // "wang" gives start 6 and a blue span over characters 6 to 10.
                String subKey = ContactManager.getInstance().matchSubKey(contact.getName(), filterNum, false);

                SpannableString default_name = new SpannableString(contact.getName());

                if (!TextUtils.isEmpty(subKey)) {
                    int start = contact.getName().toLowerCase().indexOf(subKey.toLowerCase());
                    // The length check keeps the span inside the name even if lowering changes
                    // lengths; no match leaves the name uncoloured.
                    if (start != -1 && (start + subKey.length() <= contact.getName().length())) {
                        default_name.setSpan(new ForegroundColorSpan(holder.icon.getResources().getColor(
                                R.color.title_left_color_blue_normal)), start, subKey.length() + start,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.name.setText(default_name);
            } else {
                holder.name.setText(contact.getName());
            }

        } else {
            holder.name.setText(contact.getName());
        }

        if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
            holder.number.setVisibility(View.VISIBLE);

            // Highlighting applies only with a filter and exactly one non-empty number, and
            // follows the same steps as for the name.
            if (!TextUtils.isEmpty(filterNum) && contact.getNumbers().size() == 1
                    && !TextUtils.isEmpty(contact.getNumbers().get(0).number)) {

                // match sub key
                String number = contact.getNumbers().get(0).number;
                String subKey = ContactManager.getInstance().matchSubKey(number, filterNum, false);

                SpannableString default_name = new SpannableString(number);

                if (!TextUtils.isEmpty(subKey)) {
                    // set sub string color
                    int start = number.toLowerCase().indexOf(subKey.toLowerCase());
                    if (start != -1 && (start + subKey.length() <= number.length())) {
                        default_name.setSpan(new ForegroundColorSpan(holder.icon.getResources().getColor(
                                R.color.title_left_color_blue_normal)), start, subKey.length() + start,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.number.setText(default_name);
            } else if (contact.getNumbers().size() > 1) {
                Context context = holder.number.getContext();
                String str = context.getResources().getString(R.string.number_total);
                // Several numbers show a formatted total instead, for example three numbers fill
                // number_total with 3.
                holder.number.setText(String.format(str, contact.getNumbers().size()));
            } else {
                // Reached for one number when there is no filter or the number is empty, so it is
                // shown as is.
                holder.number.setText(contact.getNumbers().get(0).number);
            }
        } else {
            holder.number.setVisibility(View.GONE);
        }

        if (isSelectable) {

            // The state arrives through a callback; the listener is cleared first so setting the
            // box for a recycled holder does not report a change.
            mDataSource.getSelectState(contact, new CallBack<Integer, Void>() {

                @Override
                public void onSuccess(Integer integer) {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    // state 0: shown as checked and locked
                    if (integer == 0) {
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setClickable(false);
                        holder.checkBox.setEnabled(false);
                    } else {
                        // State 1 checks the box and any other value, such as 2, unchecks it; both
                        // leave it clickable with a listener.
                        holder.checkBox.setChecked(integer == 1);
                        holder.checkBox.setClickable(true);
                        holder.checkBox.setEnabled(true);

                        // A new listener per bind captures this row's contact, so a tap reports
                        // the contact now shown; nothing is reported if no selection listener is
                        // set.
                        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (modelSelectedListener != null) {
                                    modelSelectedListener.onUserItemSelected(contact, buttonView, isChecked);
                                }
                            }
                        });
                    }
                }

            });

        }
    }

}
