/*
 * Feeds a pinned-header list with call logs grouped into dated sections. setData swaps in a list
 * of header strings and a matching list of per-section log lists, and every getter indexes into
 * them by section and position. Row views are recycled through a holder kept in the view's tag. A
 * row is drawn highlighted when its log id equals the id stored by selection, and that same id
 * keeps the highlighted row from being slid open.
 */
package com.lanvilio.videophone.calllog;

import android.graphics.Color;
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

public class CalllogAdapter extends SectionedBaseAdapter {
	public static final String TAG = CalllogAdapter.class.getSimpleName();

	/**
	 * Parallel to subList: header i titles the logs in subList.get(i). Both must have the same
	 * length, because the section count comes from headers while item lookups read subList.
	 */
	private List<String> headers = new ArrayList<String>();
	private List<List<Calllog>> subList = new ArrayList<List<Calllog>>();
	/**
	 * Id of the highlighted log, or -1 when no row is selected; selection(-1) clears the
	 * highlight.
	 */
	private long index = -1;

	@Override
	public Object getItem(int section, int position) {
		return subList.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Returns the position inside the section, so ids repeat across sections and are not log
		// ids.
		return (long) position;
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
	 * Keeps the caller's lists by reference, so later changes to them show up on the next redraw.
	 */
	public void setData(List<String> headers, List<List<Calllog>> subList) {
		this.headers = headers;
		this.subList = subList;
		notifyDataSetChanged();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A layout is inflated only when the list has no recycled view to hand over; otherwise the
		// views already found are reused from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.calllog_item, parent, false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.calllog_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.calllog_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.calllog_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Calllog mCalllog = subList.get(section).get(position);
		holder.name.setText(mCalllog.getName());
		holder.time.setText(TimeUtils.getTime(mCalllog.createTime));
		// Every branch sets the icon, both text colours and the background, so a recycled row
		// never keeps the look of the log it showed before.
		if (index!=-1&&index == mCalllog.getId()) {
			setSelectedImage(mCalllog, holder.icon);
			holder.name.setTextColor(Color.WHITE);
			holder.time.setTextColor(Color.WHITE);
			convertView.setBackgroundColor(Integer.valueOf(0xff4db6ac));
		} else {
			setImage(mCalllog, holder.icon);
			holder.name.setTextColor(Integer.valueOf(0xff4c4c4c));
			holder.time.setTextColor(Integer.valueOf(0xff999999));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		final Holder holder;
		DebugLog.i(TAG, "getSectionHeaderView");
		if (null == convertView) {

			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.calllog_header_item, parent, false);
			holder.title = (TextView) convertView
					.findViewById(R.id.calllog_header_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DebugLog.i(TAG, "headers:" + headers.size());
		holder.title.setText(headers.get(section));
		return convertView;
	}

	private class Holder {
		TextView title;
	}

	// type: 1 outgoing, 2 incoming, 4 missed; protocol: 2 SIP, 1 H.323
	public void setImage(Calllog mCalllog, ImageView image) {
		// For any type and protocol pair not listed, no resource is set and the view keeps its
		// previous image.
		if (mCalllog.type == 1
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.out_sip_nor);
		} else if (mCalllog.type == 1
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.out_h323_nor);
		} else if (mCalllog.type == 2
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.in_sip_nor);
		} else if (mCalllog.type == 2
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.in_h323_nor);
		} else if (mCalllog.type == 4
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.missed_sip_nor);
		} else if (mCalllog.type == 4
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.missed_h323_nor);
		}
	}

	public void setSelectedImage(Calllog mCalllog, ImageView image) {
		if (mCalllog.type == 1
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.out_sip_sel);
		} else if (mCalllog.type == 1
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.out_h323_sel);
		} else if (mCalllog.type == 2
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.in_sip_sel);
		} else if (mCalllog.type == 2
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.in_h323_sel);
		} else if (mCalllog.type == 4
				&& mCalllog.protocol == 2) {
			image.setImageResource(R.drawable.missed_sip_nor);
		} else if (mCalllog.type == 4
				&& mCalllog.protocol == 1) {
			image.setImageResource(R.drawable.missed_h323_nor);
		}
	}

	/**
	 * Stores the id and redraws every row, so the old highlight is removed and the new one drawn
	 * in one pass.
	 */
	public void selection(long index) {
		this.index = index;
		notifyDataSetChanged();
	}

	@Override
	public boolean getLeftSlidable(int mTouchPosition) {
		// The touch position counts across the whole list, so it is first mapped to a section and
		// a position inside it. The selected log returns false and cannot slide; when index is -1,
		// every row with an id other than -1 can slide.
		int section = getSectionForPosition(mTouchPosition);
		int position = getPositionInSectionForPosition(mTouchPosition);
		Calllog mCalllog = (Calllog) getItem(section, position);
		return mCalllog.getId() != index;
	}
}
