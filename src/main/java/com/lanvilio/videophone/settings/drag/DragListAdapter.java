package com.lanvilio.videophone.settings.drag;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the enabled codecs in a DragListView: a remove button, the codec's name, and a handle
 * the user drags to move the row. The adapter keeps its own copy of the list; the user's changes
 * reach the RemoveListener.
 */
public class DragListAdapter extends BaseAdapter {

    /** Id of the drag handle in each row; DragListView starts a drag on it. */
    static final int ID_DRAG_HANDLE = View.generateViewId();

    private final Context mContext;
    private final List<String> mDataList = new ArrayList<String>();
    private RemoveListener mRemoveListener;
    /** The row being dragged, drawn empty while its image follows the finger; -1 if none. */
    private int mHiddenPosition = -1;

    public DragListAdapter(Context context) {
        mContext = context;
    }

    /** Shows a copy of {@code data}; null shows nothing. */
    public void setData(List<String> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The rows in their current order. */
    public List<String> getDataList() {
        return mDataList;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    /** Moves the row at {@code from} to {@code to}, shifting the rows between. */
    void moveItem(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mDataList.size() || to >= mDataList.size()) {
            return;
        }
        String item = mDataList.remove(from);
        mDataList.add(to, item);
        if (mHiddenPosition == from) {
            mHiddenPosition = to;
        }
        notifyDataSetChanged();
    }

    void setHiddenPosition(int position) {
        if (mHiddenPosition != position) {
            mHiddenPosition = position;
            notifyDataSetChanged();
        }
    }

    /** Tells the listener the order after a drag. */
    void dispatchPositionChange() {
        if (mRemoveListener != null) {
            mRemoveListener.onPositionChange(new ArrayList<String>(mDataList));
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public String getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(48));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new RowHolder();
            holder.remove = new ImageView(mContext);
            holder.remove.setImageResource(android.R.drawable.ic_delete);
            holder.remove.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.remove.setPadding(dp(12), dp(12), dp(12), dp(12));
            row.addView(holder.remove, new LinearLayout.LayoutParams(dp(48), dp(48)));

            holder.content = new TextView(mContext);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.content.setSingleLine(true);
            row.addView(holder.content, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            ImageView handle = new ImageView(mContext);
            handle.setId(ID_DRAG_HANDLE);
            handle.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            handle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            handle.setPadding(dp(12), dp(12), dp(12), dp(12));
            row.addView(handle, new LinearLayout.LayoutParams(dp(48), dp(48)));

            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        final String content = mDataList.get(position);
        holder.content.setText(content);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveListen(content);
                } else {
                    mDataList.remove(content);
                    notifyDataSetChanged();
                }
            }
        });
        // The dragged row leaves a gap where it will land.
        convertView.setVisibility(position == mHiddenPosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    private static class RowHolder {
        ImageView remove;
        TextView content;
    }

    public interface RemoveListener {
        /** The user removed {@code removeData} from the list. */
        void onRemoveListen(String removeData);

        /** The user dragged a row; {@code changeData} is the list in its new order. */
        void onPositionChange(List<String> changeData);
    }
}
