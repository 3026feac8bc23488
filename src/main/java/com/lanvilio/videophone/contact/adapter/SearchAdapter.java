/*
 * Renders a flat list of contact search results from the CommonAdapter data list, colouring the
 * part of each name, or of a single number, that matches the current filter. setFilterNum sets the
 * query used on later binds; ContactManager.matchSubKey picks the matching substring, whose
 * position is then found case-insensitively and covered with a colour span. Selection mode shows
 * each row's checkbox, and the nested listener interface describes a selection callback carrying
 * the contact, the button and its new checked state.
 */
package com.lanvilio.videophone.contact.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.CommonAdapter;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;

public class SearchAdapter extends CommonAdapter<Contact> {
    public static final String TAG = SearchAdapter.class.getSimpleName();
    protected boolean isSelectable = false;
    protected OnModelSelectedListener modelSelectedListener;
    /**
     * Current search text; null or empty turns highlighting off.
     */
    private String filterNum;

    public SearchAdapter(Context context) {
        super(context);
    }

    public void setModelSelectedListener(OnModelSelectedListener modelSelectedListener) {
        this.modelSelectedListener = modelSelectedListener;
    }

    /**
     * Only rows bound after this call use the new filter; the setter itself triggers no refresh.
     */
    public void setFilterNum(String filterNum) {
        this.filterNum = filterNum;
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_sub_item, parent, false);
            viewHolder.divider = convertView.findViewById(R.id.divider1);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_check);
            // Visibility is set only at inflation; recycled rows keep the visibility they had.
            if (isSelectable) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads CommonAdapter's list directly by position.
        initData(viewHolder, mDataList.get(position));
        return convertView;
    }

    protected void initData(ViewHolder ViewHolder, Contact data) {
        if (data.getType() == 1) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        } else if (data.getType() == 2) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_yms);
        } else if (data.getType() == 3) {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
        } else {
            ViewHolder.icon.setImageResource(R.drawable.icon_contact_head_local);
        }

        // Highlight the part of the name matching the filter
        if (!TextUtils.isEmpty(filterNum)) {
            if (!TextUtils.isEmpty(data.getName())) {
                // When matchSubKey gives null or empty, the name is shown without a span.
                String matchKey = ContactManager.getInstance().matchSubKey(data.getName(), filterNum, false);
                SpannableString spannableString = new SpannableString(data.getName());
                if (!TextUtils.isEmpty(matchKey)) {
                    // Found case-insensitively: name "Alice" with match key "LI" gives start 1 and
                    // a span from 1 to 3, end exclusive, colouring "li".
                    int start = data.getName().toLowerCase().indexOf(matchKey.toLowerCase());
                    // The bound check keeps the span inside the text; a key that is not found
                    // leaves the text unstyled.
                    if (start != -1 && start + matchKey.length() <= data.getName().length()) {
                        int color = ViewHolder.icon.getResources().getColor(R.color.title_left_color_blue_normal);
                        spannableString.setSpan(new ForegroundColorSpan(color), start, start + matchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                ViewHolder.name.setText(spannableString);
            } else {
                ViewHolder.name.setText(data.getName());
            }
        } else {
            ViewHolder.name.setText(data.getName());
        }

        if (data.getNumbers() != null && data.getNumbers().size() > 0) {
            ViewHolder.number.setVisibility(View.VISIBLE);
            // Highlighting needs a filter and exactly one non-empty number.
            if (!TextUtils.isEmpty(filterNum)
                    && data.getNumbers().size() == 1 && !TextUtils.isEmpty(data.getNumbers().get(0).number)) {
                String number = data.getNumbers().get(0).number;
                String matchKey = ContactManager.getInstance().matchSubKey(number, filterNum, false);
                SpannableString spannableString = new SpannableString(number);
                if (!TextUtils.isEmpty(matchKey)) {
                    int start = number.toLowerCase().indexOf(matchKey.toLowerCase());
                    if (start != -1 && start + matchKey.length() <= number.length()) {
                        int color = ViewHolder.icon.getResources().getColor(R.color.title_left_color_blue_normal);
                        spannableString.setSpan(new ForegroundColorSpan(color), start, start + matchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                ViewHolder.number.setText(spannableString);
            } else if (data.getNumbers().size() > 1) {
                Context context = ViewHolder.number.getContext();
                Resources resources = context.getResources();
                String text = null;
                text = resources.getString(R.string.number_total);
                ViewHolder.number.setText(String.format(text, data.getNumbers().size()));
            } else {
                ViewHolder.number.setText(data.getNumbers().get(0).number);
            }
        } else {
            ViewHolder.number.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the subviews of one contact row.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView number;
        public CheckBox checkBox;
        public View divider;

        protected ViewHolder() {
        }
    }

    /**
     * Callback for a row's selection change, given the contact, the button that changed and its
     * new checked state.
     */
    public interface OnModelSelectedListener {
        public void onUserItemSelected(Contact data, CompoundButton buttonView, boolean isChecked);
    }
}
