package com.lanvilio.videophone.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The list of setting pages in SettingFragment: one row per title, the selected row highlighted.
 */
public class SettingAdapter extends BaseAdapter {

    /** Background of the selected row, the grey HomeFragment gives its selected tab. */
    private static final int SELECTED_COLOR = 0xFFE0E0E0;

    private final Context mContext;
    private final String[] mTitles;
    private int mSelection = -1;

    public SettingAdapter(Context context, String[] titles) {
        mContext = context;
        mTitles = titles != null ? titles : new String[0];
    }

    /**
     * Highlights the row at position; -1 (or any position outside the list) highlights none.
     */
    public void selection(int position) {
        mSelection = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView instanceof TextView) {
            title = (TextView) convertView;
        } else {
            title = (TextView) LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        title.setText(mTitles[position]);
        title.setBackgroundColor(position == mSelection ? SELECTED_COLOR : Color.TRANSPARENT);
        return title;
    }
}
