/*
 * Part of the stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, not served
 * by any registry); not a class of that library's API. Wraps the app's adapter while a menu creator
 * is set: every row the app's adapter returns is put into a SwipeMenuLayout with a menu built by
 * the creator. Everything else is passed through to the app's adapter.
 */
package com.baoyz.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Hands the app's adapter the content view of a reused row; if the same view comes back, the row
 * is rebound and closed in place, otherwise the view leaves any old parent and is wrapped in a new
 * row whose menu the list's creator fills. Other calls go straight to the wrapped adapter.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        View content = mAdapter.getView(position, layout != null ? layout.getContentView() : convertView, parent);
        if (layout != null && layout.getContentView() == content) {
            mListView.onRowRebound(layout);
            layout.bind(position);
            return layout;
        }
        ViewParent oldParent = content.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(content);
        }
        SwipeMenu menu = new SwipeMenu(parent.getContext());
        menu.setViewType(mAdapter.getItemViewType(position));
        SwipeMenuCreator creator = mListView.getMenuCreator();
        if (creator != null) {
            creator.create(menu);
        }
        layout = new SwipeMenuLayout(parent.getContext(), content, menu, mListView);
        layout.bind(position);
        return layout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
