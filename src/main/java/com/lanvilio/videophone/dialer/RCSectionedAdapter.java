/*
 * Adapts date-grouped call logs to a pinned-header list: section i shows the header text
 * headers.get(i) and the call logs in subList.get(i). setData replaces both lists together and
 * notifies the list to redraw. Row and header views are recycled through holders stored as view
 * tags, so child lookups run only when a view is first inflated.
 */
package com.lanvilio.videophone.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class RCSectionedAdapter extends SectionedBaseAdapter {

    public static final String TAG = RCSectionedAdapter.class.getSimpleName();

    /**
     * Parallel to subList, and both must have the same size: the section count comes from headers,
     * but item counts and items come from subList.
     */
    private List<String> headers = new ArrayList<>();
    private List<List<Calllog>> subList = new ArrayList<>();

    @Override
    public Object getItem(int section, int position) {
        return subList.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Position within the section, so ids repeat across sections.
        return position;
    }

    @Override
    public int getSectionCount() {
        return headers.size();
    }

    @Override
    public int getCountForSection(int section) {
        return subList.get(section).size();
    }

    /**
     * Keeps the given lists as passed instead of copying them, so later changes the caller makes
     * to them show in the list.
     */
    public void setData(List<String> headers, List<List<Calllog>> subList) {
        this.headers = headers;
        this.subList = subList;
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        DebugLog.d(TAG, "position:" + position);
        ViewHolder mViewHolder;
        // A new view gets its child views looked up once and stored as its tag; a recycled view
        // reuses that holder.
        if (convertView == null) {
            mViewHolder = new RCSectionedAdapter.ViewHolder();
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.recent_calls_item, parent, false);
            mViewHolder.rc_icon = (ImageView) convertView.findViewById(R.id.rc_icon);
            mViewHolder.rc_name = (TextView) convertView.findViewById(R.id.rc_name);
            mViewHolder.rc_time = (TextView) convertView.findViewById(R.id.rc_time);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (RCSectionedAdapter.ViewHolder) convertView.getTag();
        }
        Calllog mCalllog = subList.get(section).get(position);
        // Protocol 1 gets the out_h323_nor icon; every other value, including 2, gets out_sip_nor.
        if (mCalllog.protocol == 1) {
            mViewHolder.rc_icon.setImageResource(R.drawable.out_h323_nor);
        } else {
            mViewHolder.rc_icon.setImageResource(R.drawable.out_sip_nor);
        }
        mViewHolder.rc_name.setText(mCalllog.getName());
        // The row's time text comes from the call log's creation time.
        mViewHolder.rc_time.setText(TimeUtils.getTime(mCalllog.createTime));

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        DebugLog.d(TAG, "getSectionHeaderView");
        Header head;
        if (convertView == null) {
            head = new Header();
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_calls_header_item, parent, false);
            head.mTextView = (TextView) convertView.findViewById(R.id.rc_header_time);
            convertView.setTag(head);
        } else {
            head = (Header) convertView.getTag();
        }
        head.mTextView.setText(headers.get(section));
        return convertView;
    }

    @Override
    public boolean getLeftSlidable(int mTouchPosition) {
        // Returns true for every touch position.
        return true;
    }

    private class Header {

        TextView mTextView;
    }

    private class ViewHolder {

        ImageView rc_icon;
        TextView rc_name;
        TextView rc_time;
    }
}
