/*
 * Drives an expandable list whose group titles come from one string array and whose children come
 * from another. The child array is wrapped as the only row of a two-level array, so group and
 * child positions index straight into it. Each header or row view is inflated fresh, and the
 * header arrow follows the group's expanded state. A child gets the alternate arrow drawable only
 * when it matches the pair stored by selection(), which also forces a redraw.
 */
package com.lanvilio.videophone.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public class BandSettingAdapter extends BaseExpandableListAdapter {

    public static final String TAG = BandSettingAdapter.class.getSimpleName();
    private String[] headers;
    private String[][] subList;
    private LayoutInflater inflater;
    /**
     * -1 in either index means no child is marked.
     */
    private int headerPos = -1;
    private int subPos = -1;

    public BandSettingAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        headers = mContext.getResources().getStringArray(R.array.bandwidth_title);
        String[] temp = mContext.getResources().getStringArray(R.array.bandwidth_list);
        // The outer array has a single row at index 0, and groups are looked up by position in it.
        subList = new String[][] {temp};
    }

    @Override
    public int getGroupCount() {
        return headers.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subList[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subList[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // convertView is ignored, so every call inflates a new header layout.
        View layout = inflater.inflate(R.layout.band_width_header, parent, false);
        TextView title = (TextView) layout.findViewById(R.id.bandwidth_title);
        ImageView image = (ImageView) layout.findViewById(R.id.bandwidth_image);
        title.setText(headers[groupPosition].toString());
        if (isExpanded) {
            image.setImageResource(R.drawable.arrow_down);
        } else {
            image.setImageResource(R.drawable.arrow_up);
        }
        return layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Recycled views are not reused here either, so the marker is recomputed on each inflate.
        View layout = inflater.inflate(R.layout.band_width_list, parent, false);
        TextView text = (TextView) layout.findViewById(R.id.bandwidth_text);
        ImageView icon = (ImageView) layout.findViewById(R.id.bandwidth_icon);
        text.setText(getChild(groupPosition, childPosition).toString());
        // The marker appears only when both the group and the child position equal the stored
        // pair, so selection(0, 2) marks only the third child of group 0.
        if (headerPos != -1 && headerPos == groupPosition && subPos != -1
                && subPos == childPosition) {
            icon.setImageResource(R.drawable.arrow_down);
        } else {
            icon.setImageResource(R.drawable.arrow_up);
        }
        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Both indices are stored before notifyDataSetChanged so the rebuilt rows see the new pair
     * together.
     */
    public void selection(int headerPos, int subPos) {
        this.headerPos = headerPos;
        this.subPos = subPos;
        notifyDataSetChanged();
    }
}
