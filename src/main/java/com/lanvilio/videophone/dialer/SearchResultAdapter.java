/*
 * Fills one list with mixed search results: type 1 items show as call log groups in one row
 * layout, and type 4 and type 512 items as local or cloud contacts in another. getView picks and
 * recycles the row layout by item type, then a per-type binder sets the name with the part
 * matching mHighLightText colored blue, an icon chosen by type, and an info button that hands the
 * row's group or contact to OnInfoClickListener. notifyDataSetChanged first re-reads the cloud
 * login state, which decides how call log display names are resolved while rows are bound.
 */
package com.lanvilio.videophone.dialer;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.ContactManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.TranslateUtils;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;
import com.lanvilio.videophone.util.StringUtils;
import com.lanvilio.videophone.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends CommonAdapter<SearchResult> {

    /**
     * Search text used for highlighting; a new value only shows once rows are bound again.
     */
    protected String mHighLightText = "";

    private OnInfoClickListener mOnInfoClickListener;

    /**
     * Cached login state passed to Calllog.getDisplayName, refreshed on each notifyDataSetChanged.
     */
    private boolean mCloudEnable = false;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    /**
     * Builds a new list from mDataList; when mDataList is null or empty the result is an empty
     * list, never null.
     */
    public List<SearchResult> getContactCloudResult(){
        List<SearchResult> result = new ArrayList<>();
        if(mDataList != null && mDataList.size() > 0){
            for(SearchResult si : mDataList){
                if(si.type == 1){
                    if(si.type != 4){
                        result.add(si);
                    }
                }else{
                    result.add(si);
                }
            }
        }
        return result;
    }

    /*
     * Function : notifyDataSetChanged
     * Description: 更新内容
     */
    @Override
    public void notifyDataSetChanged() {
        // Read before the parent redraw so every row bound in that pass uses the current login
        // state.
        if (SettingsManager.getInstance().getCloudProfile().isLoged()) {
            mCloudEnable = true;
        } else {
            mCloudEnable = false;
        }
        super.notifyDataSetChanged();
    }

    /*
     * Function : setHighLightText
     * Description: 设置高亮的文本
     */
    public void setHighLightText(String mText) {
        this.mHighLightText = mText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 needs the call log layout and every other type the contact layout.
        int viewType = ((SearchResult)getItem(position)).type;
        // A recycled row is reused only when its holder matches the needed layout; otherwise a
        // fresh row is inflated, so the cast in the switch below always finds the right holder
        // class.
        if (convertView == null
                || (convertView.getTag() instanceof CalllogViewHolder && viewType != 1)
                || (convertView.getTag() instanceof ContactViewHolder && viewType == 1)) {
            if (viewType == 1) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.calllog_item,
                        parent, false);
                CalllogViewHolder holder = new CalllogViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_search_result_contact, parent, false);
                ContactViewHolder holder = new ContactViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        SearchResult item = (SearchResult)getItem(position);
        // Types other than 1, 4 and 512 get a contact row that is returned without binding any
        // data.
        switch (item.type) {
            case 1:
                initCalllogViewHolder((CalllogViewHolder) convertView.getTag(),
                        item.getCallLogGroup());
                break;
            case 4:
                initLocalContactViewHolder((ContactViewHolder) convertView.getTag(),
                        item.toContact(), position);
                break;
            case 512:
                initCloudContactViewHolder((ContactViewHolder) convertView.getTag(),
                        item.cloudContact, position);
                break;
            default:
                break;
        }
        return convertView;
    }

    private void initCalllogViewHolder(CalllogViewHolder holder, final CallLogGroup callLogGroup) {
        // The group's row shows its last call log: its type picks the icon, its name the label and
        // its createTime the time text.
        Calllog calllog = callLogGroup.getLastCalllog();
        boolean cloudCalllog = calllog.cloudCallLog;
        String myDisplayName = "";
        // Type 1 gets the outgoing icon, 2 the incoming icon and 4 the missed icon, each in a
        // cloud or local variant. Other types clear the icon of a recycled row.
        switch (calllog.type) {
            case 1:
                holder.callType.setBackgroundResource(cloudCalllog?R.drawable.icon_call_type_outgoing_cloud:R.drawable.icon_call_type_outgoing_local);
                break;
            case 2:
                holder.callType.setBackgroundResource(cloudCalllog?R.drawable.icon_call_type_incoming_cloud:R.drawable.icon_call_type_incoming_local);
                break;
            case 4:
                holder.callType.setBackgroundResource(cloudCalllog?R.drawable.icon_call_type_missed_cloud:R.drawable.icon_call_type_missed_local);
                break;
            default:
                holder.callType.setBackgroundResource(0);
                break;
        }

        // A non-empty name is checked for a default meeting title first; with an empty name the
        // display name resolved with mCloudEnable is used, and if that is empty too the label
        // stays empty.
        if (!TextUtils.isEmpty(calllog.name)) {
            myDisplayName = calllog.name;
            //会议型默认名称转换
            int entIndex = myDisplayName.indexOf("'s Ad-hoc meeting");
            // The second phrase is tried only when the first is missing or starts the name,
            // because an index of 0 leaves no prefix to show.
            if (entIndex < 1)
                entIndex = myDisplayName.indexOf("'s video conference");
            // For a name like "Room12's video conference" the index is 6, so "Room12" is placed
            // into the localized meeting title string.
            if (entIndex > 0) {
                myDisplayName = mContext.getResources().getString(R.string.meeting_video_default_title,
                        myDisplayName.substring(0, entIndex));
            } else if (!TextUtils.isEmpty(calllog.getDisplayName(mCloudEnable))) {
                myDisplayName = calllog.getDisplayName(mCloudEnable);
            }
        } else if (!TextUtils.isEmpty(calllog.getDisplayName(mCloudEnable))) {
            myDisplayName = calllog.getDisplayName(mCloudEnable);
        }


        String displayStr = TranslateUtils.translateNodeName(myDisplayName, "");
        // Groups holding more than one call log add their size, so a group of 3 reads "Name(3)";
        // highlighting below runs on this full string.
        if (callLogGroup.getCallLogList().size() > 1) {
            displayStr += "(" + callLogGroup.getCallLogList().size() + ")";
        }

        // matchSubKey returns the part of the label that matches the search text; its position is
        // then found case-insensitively in the label.
        String matchstr = ContactManager.getInstance().matchSubKey(displayStr, mHighLightText, false);
        SpannableString spanStr = new SpannableString(displayStr);
        if (!TextUtils.isEmpty(matchstr)) {
            int index = displayStr.toLowerCase().indexOf(matchstr.toLowerCase());
            // The range check keeps setSpan inside the string, since a span past the end would
            // throw.
            if (index != -1 && (matchstr.length() + index <= displayStr.length())) {
                spanStr.setSpan(
                        new ForegroundColorSpan(holder.name.getResources().getColor(R.color.app_primary_blue)),
                        index, index + matchstr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.name.setText(spanStr);
        holder.time.setText(TimeUtils.getFormatTimeStr(calllog.createTime, mContext.getResources()));

        // The listener is set again on every bind so a recycled row reports the group it now
        // shows, not an earlier one.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnInfoClickListener != null) {
                    mOnInfoClickListener.OnCalllogInfoClick(callLogGroup);
                }
            }
        });
    }

    /**
     * Holds the call log row's views so findViewById runs once per inflated row.
     */
    private static class CalllogViewHolder {
        ImageView callType;
        TextView name;
        TextView time;
        ImageView info;

        public CalllogViewHolder(View itemView) {
            callType = (ImageView) itemView.findViewById(R.id.calllog_icon);
            name = (TextView) itemView.findViewById(R.id.calllog_name);
            time = (TextView) itemView.findViewById(R.id.calllog_time);
            info = (ImageView) itemView.findViewById(R.id.calllog_item_info);
        }
    }

    private void initLocalContactViewHolder(ContactViewHolder holder, final Contact contact, int position) {
        // Same highlight steps as the call log row, applied to the contact's plain name.
        String displayStr = contact.getName();
        String matchstr = ContactManager.getInstance().matchSubKey(displayStr, mHighLightText, false);
        SpannableString spanStr = new SpannableString(displayStr);
        if (!TextUtils.isEmpty(matchstr)) {
            int index = displayStr.toLowerCase().indexOf(matchstr.toLowerCase());
            if (index != -1 && (matchstr.length() + index <= displayStr.length())) {
                spanStr.setSpan(
                        new ForegroundColorSpan(holder.name.getResources().getColor(R.color.app_primary_blue)),
                        index, index + matchstr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.name.setText(spanStr);
        // Types 4 and 9 share one icon; any type not listed gets the local contact icon.
        if (contact.getType() == 3) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vmr);
        } else if (contact.getType() == 1) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_cloud);
        } else if (contact.getType() == 2) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_yms);
        } else if (contact.getType() == 8) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_third);
        } else if (contact.getType() == 4) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vcs);
        }else if(contact.getType() == 9){
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vcs);
        } else {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_local);
        }

        // The number is highlighted separately; a null result means no highlight applies and the
        // plain number is shown.
        SpannableString numSpanStr = StringUtils.highLightText(((SearchResult)getItem(position)).number, mHighLightText, mContext.getResources().getColor(R.color.app_primary_blue));

        if(numSpanStr != null){
            holder.number.setText(numSpanStr);
        }else{
            holder.number.setText(((SearchResult)getItem(position)).number);
        }

        // Reset on each bind so a recycled row reports this position's contact.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnInfoClickListener != null) {
                    mOnInfoClickListener.OnContactInfoClick(contact);
                }
            }
        });
    }

    /**
     * Cloud results carry an OrgNode whose name is passed through TranslateUtils with its i18n key
     * before matching.
     */
    private void initCloudContactViewHolder(ContactViewHolder holder, final OrgNode contact, int position) {
        String displayStr = TranslateUtils.translateNodeName(contact.getName(), contact.getI18nKey());
        String matchstr = ContactManager.getInstance().matchSubKey(displayStr, mHighLightText, false);
        SpannableString spanStr = new SpannableString(displayStr);
        if (!TextUtils.isEmpty(matchstr)) {
            int index = displayStr.toLowerCase().indexOf(matchstr.toLowerCase());
            if (index != -1 && (matchstr.length() + index <= displayStr.length())) {
                spanStr.setSpan(
                        new ForegroundColorSpan(holder.name.getResources().getColor(R.color.app_primary_blue)),
                        index, index + matchstr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.name.setText(spanStr);
        // Same type-to-icon rules as local contacts, so the two result kinds look alike.
        if (contact.getType() == 3) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vmr);
        } else if (contact.getType() == 1) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_cloud);
        }  else if (contact.getType() == 2) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_yms);
        } else if (contact.getType() == 8) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_third);
        } else if (contact.getType() == 4) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vcs);
        }else if (contact.getType() == 9) {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_vcs);
        } else {
            holder.mIcon.setBackgroundResource(R.drawable.icon_contact_head_local);
        }

        // Number comes from the SearchResult itself rather than from the OrgNode.
        SpannableString numSpanStr = StringUtils.highLightText(((SearchResult)getItem(position)).number, mHighLightText, mContext.getResources().getColor(R.color.app_primary_blue));
        if (numSpanStr != null) {
            holder.number.setText(numSpanStr);
        } else {
            holder.number.setText(((SearchResult)getItem(position)).number);
        }

        // Reset on each bind so a recycled row reports the node it now shows.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnInfoClickListener != null) {
                    mOnInfoClickListener.OnContactInfoClick(contact);
                }
            }
        });
    }
    
    /**
     * Shared by local and cloud contact rows, so both binders must set every field to clear values
     * left by a previous use.
     */
    static class ContactViewHolder {
        TextView name;
        TextView number;
        ImageView mIcon;
        ImageView info;

        public ContactViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.contact_name);
            number = (TextView) itemView.findViewById(R.id.contact_number);
            info = (ImageView) itemView.findViewById(R.id.contact_item_info);
            mIcon = (ImageView) itemView.findViewById(R.id.contact_head_icon);
        }
    }

    /**
     * Receives the info button taps: a call log row passes its whole group, contact rows pass
     * their contact.
     */
    public interface OnInfoClickListener {
        void OnCalllogInfoClick(CallLogGroup calllogGroup);

        void OnContactInfoClick(Contact contact);
    }

    /**
     * With no listener set, info taps are ignored.
     */
    public void setOnInfoClickListener(OnInfoClickListener listener) {
        this.mOnInfoClickListener = listener;
    }

}
