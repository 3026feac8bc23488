/*
 * Renders a list of strings and shows a check icon on each row whose text equals the selected
 * item. setSelectedItem replaces the selection and redraws the list, and SelectorActivity reads
 * the final choice back through getSelectedItem.
 */
package com.lanvilio.videophone.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;

public class SelectListAdapter extends CommonAdapter<String> {
    private String mSelectedItem;

    public SelectListAdapter(Context context, String selectedItem) {
        super(context);
        mSelectedItem = selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        mSelectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Returns the stored String typed as CharSequence; it may be null when no selection was given
     * and none was made.
     */
    public CharSequence getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and builds a holder only for new rows; recycled rows reuse the holder kept in
        // the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selector_list, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.content.setText(getDataList().get(position));
        // An empty or null selection marks no row, and duplicate strings in the list are all
        // marked.
        if (!TextUtils.isEmpty(mSelectedItem) && mSelectedItem.equals(getDataList().get(position))) {
            vh.select.setVisibility(View.VISIBLE);
        } else {
            vh.select.setVisibility(View.GONE);
        }
        return convertView;
    }

    private  class ViewHolder{
        TextView content;
        ImageView select;
        public ViewHolder(View convertView){
            content = (TextView) convertView.findViewById(R.id.item_content);
            select = (ImageView) convertView.findViewById(R.id.select_icon);
        }

    }
}
