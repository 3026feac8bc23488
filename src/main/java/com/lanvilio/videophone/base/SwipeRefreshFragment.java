/*
 * Wraps the view built by BaseFragment in a SwipeRefreshLayout made in code, so a pull-down calls
 * onRefresh and then requestData, which subclasses override to load data. showLoading and
 * dismissLoading share the layout's refreshing state: during a pull the base loading indicator is
 * skipped, and dismissLoading also stops the spinner. The inner scroll listener, attached by
 * subclasses to a list, enables the pull gesture only while the list rests at its top.
 */
package com.lanvilio.videophone.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lanvilio.videophone.R;

/**
 * Desc: 下拉刷新fragment
 */
public abstract class SwipeRefreshFragment<D> extends
        BaseFragment<D> implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    public SwipeRefreshFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created before super.onCreateView so the content can be placed inside it.
        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_blue);
        View contentView = super
                .onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, the empty refresh layout is still returned as the
        // fragment's view.
        if (contentView != null) {
            mSwipeRefreshLayout.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mSwipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // The null check covers calls before onCreateView; without setRefreshing(false) the pull
        // spinner keeps turning after loading ends.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoading() {
        // Only one loading cue shows at a time: the base indicator is used only when no pull is in
        // progress.
        if (mSwipeRefreshLayout == null || !mSwipeRefreshLayout.isRefreshing()) {
            super.showLoading();
        }
    }


    /**
     * Empty by default, so a pull only shows the spinner until dismissLoading runs.
     */
    protected void requestData() {

    }


    /**
     * Non-static so it can reach the outer layout field; attach it only after onCreateView has set
     * that field.
     */
    public class SwipeRefreshListViewOnScrollListener implements AbsListView.OnScrollListener {

        private View firstVisibleItemView;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Re-enables at idle only when position 0 is first and its top is not scrolled
                    // above the list edge.
                    if (view.getFirstVisiblePosition() == 0 && firstVisibleItemView != null
                            && firstVisibleItemView.getTop() >= 0) {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                    break;
                default:
                    // Any active scroll state disables the layout so it does not take the gesture
                    // mid-scroll.
                    if (mSwipeRefreshLayout.isEnabled()) {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Cached for the idle check in onScrollStateChanged; null when the list has no
            // children.
            firstVisibleItemView = view.getChildAt(0);
            if (firstVisibleItem == 0) {
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            } else {
                if (mSwipeRefreshLayout.isEnabled()) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        }
    }
}
