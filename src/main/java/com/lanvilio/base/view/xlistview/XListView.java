/*
 * Adds two features to ListView, from views built in code: a header row whose height follows the
 * finger during a pull at the top, and a footer row with a hint and spinner for loading more.
 * Touch events drive the header through onTouchEvent, scroll state drives auto load through
 * onScrollStateChanged, and both paths end in calls to the IXListViewListener. Two flags,
 * mRefreshing and mLoading, hold the pending state; finishPending clears both when the adapter's
 * data changes, and setPullLoadEnable clears mLoading. The header's layout height is the only
 * record of how far it is pulled.
 */
package com.lanvilio.base.view.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvilio.base.R;

/**
 * ListView with pull-down refresh and load-more at the end.
 * <p>
 * Refresh: with pull refresh enabled, pulling down past the top opens a header; releasing it once
 * it is tall enough calls {@link IXListViewListener#onRefresh()}.
 * Load more: with pull load enabled a footer is shown; tapping it, or (with auto load enabled)
 * scrolling to the end, calls {@link IXListViewListener#onLoadMore()}.
 * A running refresh or load ends when the adapter reports a data change or when
 * {@link #setPullLoadEnable(boolean)} is called again, which is how pages answer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Both methods are called synchronously from touch, click or scroll handling on the list.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divides finger travel into header growth: a 90 px drag grows the header by 90 / 1.8 = 50 px,
     * so the header trails the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Header height, in dp, at which a release starts a refresh; init converts it to pixels in
     * mHeaderReadyHeight.
     */
    private static final int HEADER_READY_DP = 60;
    private static final int PADDING_DP = 12;

    private IXListViewListener mListener;
    /**
     * The caller's scroll listener; the list itself stays registered with ListView as its scroll
     * listener and forwards each event here.
     */
    private OnScrollListener mScrollListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    private int mHeaderReadyHeight;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = true;
    /**
     * While set, startRefresh returns at once and touch moves leave the header alone, so one pull
     * calls onRefresh only once.
     */
    private boolean mRefreshing;
    private boolean mLoading;

    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked, as after up, cancel
     * or any action other than down and move.
     */
    private float mLastY = -1;

    private ListAdapter mAdapter;
    /**
     * Registered on the current adapter by setAdapter; any change or invalidation the adapter
     * reports ends a pending refresh or load.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            finishPending();
        }

        @Override
        public void onInvalidated() {
            finishPending();
        }
    };

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls super because this class's own setOnScrollListener only stores the caller's
        // listener; without this the auto-load check would never run.
        super.setOnScrollListener(this);
        int padding = dp(PADDING_DP);
        mHeaderReadyHeight = dp(HEADER_READY_DP);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint = new TextView(context);
        mHeaderHint.setPadding(padding, 0, padding, 0);
        mHeaderHint.setText(R.string.bs_xlistview_header_hint_normal);
        mHeaderView.addView(mHeaderProgress);
        mHeaderView.addView(mHeaderHint);
        // Height 0 keeps the header collapsed until a pull; setHeaderHeight later changes this
        // same height in place.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added first and with isSelectable false, so the header is row 0 and cannot be clicked.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(padding, padding, padding, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint = new TextView(context);
        mFooterHint.setPadding(padding, 0, padding, 0);
        mFooterHint.setText(R.string.bs_xlistview_footer_hint_normal);
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer stays the last row, so getLastVisiblePosition() == getCount() - 1 means it is
        // on screen.
        addFooterView(mFooterView, null, false);
        // Brings the footer widgets in line with the initial flags.
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            try {
                // Removing the observer stops the old adapter from ending this list's pending
                // operations.
                mAdapter.unregisterDataSetObserver(mDataObserver);
            } catch (IllegalStateException e) {
                // was not registered
            }
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter ends any refresh or load started for the old data.
        finishPending();
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling drops a running refresh and collapses the header.
        if (!enable) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * Shows or hides the load-more footer. Also ends a running load, since callers set this each
     * time a page has arrived.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mLoading = false;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts tracking when the first event seen is not ACTION_DOWN, so the first MOVE has a
        // reference point.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down since the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only at the top of the list and only when it is
                // already open or being pulled down; an upward move over a closed header falls
                // through to normal scrolling.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: header at 30 px, finger moves 36 px down, so 30 + 36 / 1.8 = 50 px.
                    // Moving up shrinks it the same way, and setHeaderHeight stops it at 0.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderReadyHeight
                            ? R.string.bs_xlistview_header_hint_ready : R.string.bs_xlistview_header_hint_normal);
                    // Keeps row 0, the header, at the top while it grows.
                    setSelection(0);
                    // Consumes the move so ListView does not also scroll the rows.
                    return true;
                }
                break;
            default:
                // Up, cancel and every other action end the gesture.
                mLastY = -1;
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0) {
                    // Release decides: at or past mHeaderReadyHeight the refresh starts and the
                    // header is held open; shorter, it snaps shut.
                    if (getHeaderHeight() >= mHeaderReadyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Auto load fires only when scrolling stops with the footer row on screen; startLoadMore
        // still applies its own checks.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // Holds the header at the ready height while refreshing; onTouchEvent leaves it alone
        // because it checks mRefreshing.
        setHeaderHeight(mHeaderReadyHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.bs_xlistview_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Only with load enabled, with a listener, with rows to follow, and not while a load runs.
     */
    private void startLoadMore() {
        // With an empty adapter the footer stays visible, but tapping or reaching it does nothing.
        if (!mEnablePullLoad || mLoading || mListener == null || mAdapter == null || mAdapter.isEmpty()) {
            return;
        }
        mLoading = true;
        // The footer switches to spinner and loading text before the listener runs, so a listener
        // that answers at once through setPullLoadEnable resets it.
        updateFooter();
        mListener.onLoadMore();
    }

    /**
     * Each flag is reset only if it was set, so a data change with nothing pending leaves header
     * and footer untouched.
     */
    private void finishPending() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            setHeaderHeight(0);
        }
        if (mLoading) {
            mLoading = false;
            updateFooter();
        }
    }

    private void updateFooter() {
        // Hiding the inner content keeps the footer row in the list while removing what it shows.
        mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(mLoading ? R.string.bs_xlistview_loading : R.string.bs_xlistview_footer_hint_normal);
    }

    private int getHeaderHeight() {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Negative heights such as MATCH_PARENT read as 0.
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(lp);
        // A fully closed header always returns to the normal hint, whatever it showed before.
        if (lp.height == 0) {
            mHeaderHint.setText(R.string.bs_xlistview_header_hint_normal);
        }
    }

    private int dp(int value) {
        // Example: 12 dp on a screen of density 2.0 gives 24 px; the cast truncates fractions.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
