/*
 * Renders each call-log group as one list row showing a call-type icon, a name and the time of the
 * group's newest call. The icon depends on the call type and on whether that call came from the
 * cloud. notifyDataSetChanged reads the cloud login state into mCloudEnable before redrawing, and
 * getView passes that flag to getDisplayName when it picks the name. A tap on a row's info icon is
 * passed to the listener given to setOnInfoClickListener, along with the row position.
 */
package com.lanvilio.videophone.dialer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.TranslateUtils;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;
import com.lanvilio.videophone.util.TimeUtils;

public class CalllogAdapter extends CommonAdapter<CallLogGroup>{
    /**
     * Optional. While it is null, taps on the info icon do nothing.
     */
    private OnInfoClickListener mOnInfoClickListener;
    /**
     * Login state passed to getDisplayName. It changes only in notifyDataSetChanged, so it stays
     * false until that method is first called.
     */
    private boolean mCloudEnable = false;
    
    public CalllogAdapter(Context context) {
        super(context);
    }
    
    /**
     * Refreshes the cloud flag before the redraw, so every row bound in this pass uses the current
     * login state.
     */
    public void notifyDataSetChanged() {
        if (SettingsManager.getInstance().getCloudProfile().isLoged()) {
            mCloudEnable = true;
        } else {
            mCloudEnable = false;
        }
        super.notifyDataSetChanged();
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // View holder pattern: a new row is inflated once and its child views are cached in the
        // tag. A recycled row reuses that cache.
        ViewHolder holder = null;
        if(convertView==null){
            convertView = 
                    LayoutInflater.from(mContext).inflate(R.layout.calllog_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else{
            holder=(ViewHolder) convertView.getTag();
        }
        
        // Only the group's newest entry is shown. The other entries add only the count suffix
        // below.
        Calllog calllog = getDataList().get(position).getLastCalllog();
        boolean cloudCallLog = calllog.cloudCallLog;
        // Types other than 1, 2 and 4 clear the icon, so a recycled row does not keep the icon it
        // showed before.
        switch (calllog.type) {
            case 1: { // outgoing
                holder.callType.setBackgroundResource(cloudCallLog ? R.drawable.icon_call_type_outgoing_cloud
                        : R.drawable.icon_call_type_outgoing_local);
                break;
            }
            case 2: { // incoming
                holder.callType.setBackgroundResource(cloudCallLog ?  R.drawable.icon_call_type_incoming_cloud
                        :R.drawable.icon_call_type_incoming_local );
                break;
            }
            case 4: { // missed
                holder.callType.setBackgroundResource(cloudCallLog ? R.drawable.icon_call_type_missed_cloud
                        : R.drawable.icon_call_type_missed_local );
                break;
            }
            default: {
                holder.callType.setBackgroundResource(0);
                break;
            }
        }
        

        String name = "";
        if (!TextUtils.isEmpty(calllog.name)) {
            name = calllog.name;
            // Finds where the meeting suffix starts. For "Ann's Ad-hoc meeting" the index is 3, so
            // "Ann" goes into the localized title. An index below 1 covers both not found (-1) and
            // a suffix at the start (0), and in that case the second suffix is tried.
            int index = name.indexOf("'s Ad-hoc meeting");
            if (index < 1) {
                index = name.indexOf("'s video conference");
            }
            if (index > 0) {
                // stream type 2 is video
                if (calllog.streamType == 2) {
                    name = mContext.getResources().getString(R.string.meeting_video_default_title,
                            name.substring(0, index));
                } else {
                    name = mContext.getResources().getString(R.string.meeting_audio_default_title,
                            name.substring(0, index));
                }
            } else {
                // For a name that is not a meeting, a non-empty display name replaces the raw
                // name. Otherwise the raw name is kept.
                if (!TextUtils.isEmpty(calllog.getDisplayName(mCloudEnable))) {
                    name = calllog.getDisplayName(mCloudEnable);
                }
            }
        } else {
            // With no stored name, the display name is used. If that is empty too, the row shows
            // an empty name.
            if (!TextUtils.isEmpty(calllog.getDisplayName(mCloudEnable))) {
                name = calllog.getDisplayName(mCloudEnable);
            }
        }
        // The name is translated before the count is added, so the "(n)" suffix never reaches
        // translateNodeName.
        name = TranslateUtils.translateNodeName(name,"");
        // A group of 3 entries named "Bob" shows "Bob(3)". A single entry gets no suffix.
        if (getDataList().get(position).getCallLogList().size()>1) {
            name += "("+getDataList().get(position).getCallLogList().size()+")";
        }
        holder.name.setText(name);
        holder.time.setText(TimeUtils.getFormatTimeStr2(calllog.createTime, 
                mContext.getResources()));
        
        // A new listener is set on every bind because it captures this call's position. This way a
        // recycled row reports its current position, not the old one.
        holder.info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoClickListener!=null) {
                    mOnInfoClickListener.OnInfoClick(position);
                }
            }
        });
        return convertView;
    }
    
    public void setOnInfoClickListener(OnInfoClickListener onInfoClickListener) {
        this.mOnInfoClickListener = onInfoClickListener;
    }
    
    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    static class ViewHolder {
        ImageView callType;
        TextView name;
        TextView time;
        ImageView info;

        public ViewHolder(View root) {
            callType = (ImageView) root.findViewById(R.id.calllog_icon);
            name = (TextView) root.findViewById(R.id.calllog_name);
            time = (TextView) root.findViewById(R.id.calllog_time);
            info = (ImageView) root.findViewById(R.id.calllog_item_info);
        }
    }
    public interface OnInfoClickListener{
        void OnInfoClick(int index);
    }
}
