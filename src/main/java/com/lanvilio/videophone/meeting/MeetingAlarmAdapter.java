/*
 * Lists meetings by title and detailed time, showing a marker icon only on the selected row. The
 * list is held by reference, so changes the caller makes to it appear after notifyDataSetChanged.
 * setSelectPosition does not trigger a redraw on its own.
 */
package com.lanvilio.videophone.meeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.common.data.Meeting;
import com.lanvilio.videophone.R;

import java.util.List;

public class MeetingAlarmAdapter extends BaseAdapter {

    private List<Meeting> mMeetings;

    /**
     * -1 matches no row, so no marker is shown until a position is set.
     */
    private int mSelectPosition = -1;

    public MeetingAlarmAdapter(List<Meeting> list) {
        this.mMeetings = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem below then returns null instead of throwing.
        return mMeetings != null ? mMeetings.size() : 0;
    }

    @Override
    public Meeting getItem(int position) {
        return mMeetings != null ? mMeetings.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View item = convertView;
        if (item == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            item = inflater.inflate(R.layout.adapter_meeting_alarm, parent, false);
            holder.icon = (ImageView) item.findViewById(R.id.icon);
            holder.title = (TextView) item.findViewById(R.id.title);
            holder.time = (TextView) item.findViewById(R.id.time);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }

        if (position == mSelectPosition) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not a row is selected.
            holder.icon.setVisibility(View.INVISIBLE);
        }

        Meeting meeting = mMeetings.get(position);
        holder.title.setText(meeting.getTitle());
        holder.time.setText(meeting.formatDetailTime());
        return item;
    }

    public void setSelectPosition(int selectPosition) {
        this.mSelectPosition = selectPosition;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView time;
        TextView title;
    }
}
