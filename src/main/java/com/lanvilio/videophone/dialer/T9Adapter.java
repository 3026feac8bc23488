/*
 * Lists dialer search results, which are either call logs (type 1) or contacts (type 4), using the
 * same row layout as the call log list. setData replaces the results and the filter text together
 * and redraws. getView then wraps the first literal occurrence of the filter in a colored font tag
 * and renders the text as HTML. Call log rows show an icon from setImage and the call time in the
 * third text view, while contact rows show the highlighted name and number.
 */
package com.lanvilio.videophone.dialer;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.videophone.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class T9Adapter extends BaseAdapter {

    public static final String TAG = T9Adapter.class.getSimpleName();

    /**
     * setData replaces it by reference; it must not be null, since getCount reads its size.
     */
    private List<SearchResult> mList = new ArrayList<>();
    /**
     * The typed search text used for highlighting; when it is empty, the name and number texts are
     * not set.
     */
    private String filterNum;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(String number, List<SearchResult> list) {
        filterNum = number;
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new T9Adapter.ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_calls_item,
                    parent, false);
            mViewHolder.icon = (ImageView) convertView.findViewById(R.id.rc_icon);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.rc_name);
            // The layout's rc_time view holds the time for call log rows and the number for
            // contact rows.
            mViewHolder.number = (TextView) convertView.findViewById(R.id.rc_time);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (T9Adapter.ViewHolder) convertView.getTag();
        }

        SearchResult mSearchResult = mList.get(position);
        // Results of any type other than 1 or 4 leave the recycled row's views unchanged.
        if (mSearchResult.type == 1) {
            Calllog mCallLog = mSearchResult.toCallLog();
            setImage(mCallLog, mViewHolder.icon);

            // replaceFirst treats the filter as a regular expression, so the filter is quoted to
            // match it literally.
            if (!TextUtils.isEmpty(filterNum)) {
                String regex = Pattern.quote(filterNum);
                // quoteReplacement escapes dollar signs and backslashes so the filter text is
                // inserted unchanged. With filter 12, name A123 becomes A<font
                // color='#4db6ac'>12</font>3; a name without the filter stays as it is.
                String highlighted = "<font color='#4db6ac'>" + Matcher.quoteReplacement(filterNum)
                        + "</font>";
                mViewHolder.name.setText(Html.fromHtml(mCallLog.getName().replaceFirst(
                        regex, highlighted)));

            }
            mViewHolder.number.setText(TimeUtils.getTime(mCallLog.createTime));

        } else if (mSearchResult.type == 4) {
            mViewHolder.icon.setImageResource(R.drawable.contact_nor);
            if (!TextUtils.isEmpty(filterNum)) {
                // The filter is quoted so every character, including dots, matches literally.
                String regex = Pattern.quote(filterNum);
                String highlighted = "<font color='#4db6ac'>" + Matcher.quoteReplacement(filterNum)
                        + "</font>";

                mViewHolder.name.setText(Html.fromHtml(mSearchResult.name.replaceFirst(regex,
                        highlighted)));
                // Name and number are highlighted separately, each at its own first match.
                mViewHolder.number.setText(Html.fromHtml(mSearchResult.number.replaceFirst(
                        regex, highlighted)));

            }
        }
        return convertView;
    }

    private class ViewHolder {

        ImageView icon;
        TextView name;
        TextView number;
    }

    /**
     * Picks the icon from the call type (1, 2 or 4) and protocol (1 or 2). Any other combination
     * sets no image, so a recycled row keeps the icon it showed before.
     */
    public void setImage(Calllog mCalllog, ImageView image) {
        if (mCalllog.type == 1 && mCalllog.protocol == 2) {
            image.setImageResource(R.drawable.out_sip_nor);
        } else if (mCalllog.type == 1 && mCalllog.protocol == 1) {
            image.setImageResource(R.drawable.out_h323_nor);
        } else if (mCalllog.type == 2 && mCalllog.protocol == 2) {
            image.setImageResource(R.drawable.in_sip_nor);
        } else if (mCalllog.type == 2 && mCalllog.protocol == 1) {
            image.setImageResource(R.drawable.in_h323_nor);
        } else if (mCalllog.type == 4 && mCalllog.protocol == 2) {
            image.setImageResource(R.drawable.missed_sip_nor);
        } else if (mCalllog.type == 4 && mCalllog.protocol == 1) {
            image.setImageResource(R.drawable.missed_h323_nor);
        }
    }

}
