/*
 * Groups meetings into dated sections for a pinned-header list. setData walks the input once,
 * starting a new section wherever two neighbouring meetings differ in getDay. It fills two
 * parallel lists: entry n of headers is the label for entry n of subList. The input must already
 * be ordered by day, because only neighbours are compared. Rows show a state icon and label, time,
 * title and organizer, plus a join button. Clicking join reads the meeting stored in the button's
 * tag and starts the call through CallUtils.joinMeeting.
 */
package com.lanvilio.videophone.meeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.videophone.R;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MeetingAdapter extends SectionedBaseAdapter implements View.OnClickListener {

    /**
     * Kept the same length as subList, and both change only in setData, so a section index is
     * valid for either list.
     */
    private List<String> headers = new ArrayList<>();

    private List<List<Meeting>> subList = new ArrayList<>();

    /**
     * Null input keeps the previous sections and skips the refresh. An empty list clears both
     * lists and still notifies, leaving zero sections.
     */
    public void setData(List<Meeting> data) {
        if (data != null) {
            headers.clear();
            subList.clear();
            if (!data.isEmpty()) {
                int count = data.size();
                List<Meeting> sub = new ArrayList<>();
                sub.add(data.get(0));
                String section = MeetingUtil.getSection(data.get(0).getStartTime());
                headers.add(section);
                subList.add(sub);
                // i is advanced inside the body and the loop stops at the last index, so each pass
                // compares data[i] with data[i+1]. Example with days 5, 5, 6: pass 0 adds the
                // second meeting to the first section. Pass 1 sees 5 to 6, opens a section headed
                // by the third meeting and adds it. The result is [[a,b],[c]].
                for (int i = 0; i < count && i != count - 1; ) {
                    Meeting meeting = data.get(i++);
                    Meeting meeting1 = data.get(i);
                    // Only neighbouring meetings are compared, so unsorted input with days 5, 6, 5
                    // yields three sections, two of them with the same header.
                    if (meeting.getDay() != meeting1.getDay()) {
                        section = MeetingUtil.getSection(meeting1.getStartTime());
                        headers.add(section);
                        sub = new ArrayList<>();
                        subList.add(sub);
                    }
                    sub.add(meeting1);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return subList.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the position inside its section, so rows in different sections share ids.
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
     * 注释：列表中会议的布局
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View meetItem = convertView;
        if (meetItem == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            meetItem = inflater.inflate(R.layout.item_meeting, parent, false);
            holder.line1 = meetItem.findViewById(R.id.line1);
            holder.mBtnJoin = (TextView) meetItem.findViewById(R.id.btn_join);
            holder.mIvState = (ImageView) meetItem.findViewById(R.id.iv_state);
            holder.mNew = meetItem.findViewById(R.id.iv_new);
            holder.mTvState = (TextView) meetItem.findViewById(R.id.tv_state);
            holder.mTvTime = (TextView) meetItem.findViewById(R.id.tv_meeting_time);
            holder.mTvTitle = (TextView) meetItem.findViewById(R.id.tv_meeting_title);
            holder.mTvOrganizer = (TextView) meetItem.findViewById(R.id.tv_meeting_organizer);
            meetItem.setTag(holder);
        } else {
            holder = (ViewHolder) meetItem.getTag();
        }

        // The connector line is hidden on the first row of each section and shown on every other
        // row.
        if (position == 0) {
            holder.line1.setVisibility(View.INVISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
        }

        Meeting meeting = (Meeting) getItem(section, position);

        // State 0 shows the start icon with the "go on" label. State 2 shows the unstart icon with
        // the "out of date" label. State 1 and any other value show the unstart icon with no
        // label. Because a switch jumps by value, case 2 still matches even though it comes after
        // default.
        switch (meeting.getState()) {
            case 0:
                holder.mIvState.setImageResource(R.drawable.icon_state_start);
                holder.mTvState.setVisibility(View.VISIBLE);
                holder.mTvState.setText(R.string.go_on);
                break;
            case 1:
            default:
                holder.mIvState.setImageResource(R.drawable.icon_state_unstart);
                holder.mTvState.setVisibility(View.GONE);
                break;
            case 2:
                holder.mIvState.setImageResource(R.drawable.icon_state_unstart);
                holder.mTvState.setVisibility(View.VISIBLE);
                holder.mTvState.setText(R.string.out_date);
                break;
        }

        holder.mBtnJoin.setEnabled(meeting.isCanJoin());
        // The listener and tag are set on every bind because recycled views carry the previous
        // row's meeting; onClick depends on this tag being current.
        holder.mBtnJoin.setOnClickListener(this);
        holder.mBtnJoin.setTag(meeting);

        holder.mNew.setVisibility(View.GONE);
        holder.mTvTime.setText(meeting.getFormatTime());
        holder.mTvTitle.setText(meeting.getTitle());
        holder.mTvOrganizer.setText(meetItem.getResources().getString(R.string.meeting_organizer,
                meeting.getOrganizer()));

        return meetItem;
    }

    @Override
    public boolean getLeftSlidable(int section) {
        return false;
    }

    /**
     * 注释：列表中日期头部View
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View headView = convertView;
        SectionHolder holder;
        if (headView == null) {
            holder = new SectionHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            headView = inflater.inflate(R.layout.meeting_header_item, parent, false);
            holder.header = (TextView) headView.findViewById(R.id.meeting_header);
            headView.setTag(holder);
        } else {
            holder = (SectionHolder) headView.getTag();
        }
        holder.header.setText(headers.get(section));
        return headView;
    }

    @Override
    public void onClick(View v) {
        // Only join buttons register this listener, and the id check keeps any other view from
        // reaching the cast below.
        if (v.getId() == R.id.btn_join) {
            MobclickAgent.onEvent(v.getContext(), "btnMeetCalendarJoin");
            Meeting meeting = (Meeting) v.getTag();
            CallUtils.joinMeeting(v.getContext(), meeting.getNumber(), meeting.getFoucusUri(), meeting.getTitle(),
                    meeting.getMeetingId(), true);
        }
    }

    private class SectionHolder {
        TextView header;
    }

    private class ViewHolder {
        View line1;
        TextView mBtnJoin;
        ImageView mIvState;
        View mNew;
        TextView mTvOrganizer;
        TextView mTvState;
        TextView mTvTime;
        TextView mTvTitle;
    }
}
