/*
 * Generic list adapter that keeps its items in mDatas and inflates rows with the single layout
 * given to the constructor. Each row goes through ViewHolder, and the subclass binds it in
 * convert(). setData() and clearData() both notify observers so the list redraws.
 */
package com.lanvilio.videophone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<T> mDatas;
    private int layoutId;

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<T>();
        this.layoutId = layoutId;
    }

    /**
     * The given list is stored as the backing list, so setData() and clearData() also change the
     * caller's list. clearData() tolerates a null list, but getCount() does not.
     */
    public CommonAdapter(Context context, int layoutId, List<T> mDatas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        // Null or empty input leaves the current items in place; clearData() is the way to empty
        // the list.
        if (data == null || data.isEmpty()) {
            return;
        }
        // The source is copied before clearing, so passing getDataList() itself keeps its items.
        List<T> copy = new ArrayList<T>(data);
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mDatas != null) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    public List<T> getDataList() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is obtained with the recycled convertView and this adapter's layout;
        // convert() binds the item at this position, and the holder's view is returned as the row.
        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
