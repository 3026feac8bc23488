package com.lanvilio.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T that the adapter owns: setData copies the given rows, and
 * getDataList returns the adapter's own list, which callers may change in place before calling
 * notifyDataSetChanged. Subclasses write getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows with a copy of dataList (null gives no rows) and refreshes the list.
     */
    public void setData(List<T> dataList) {
        mDataList = new ArrayList<>();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void clearData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
