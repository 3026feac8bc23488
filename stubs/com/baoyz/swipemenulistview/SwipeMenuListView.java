/*
 * Replacement (stand-in) for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView
 * library, not served by any registry). Written from the app's callers
 * (videophone/calllog/CalllogFragment and, through za.co.immedia.pinnedheaderlistview's
 * PinnedHeaderListView, the app's sectioned lists): a ListView whose rows, once a menu creator is
 * set, reveal menu buttons when swiped to the left. A row opens when swiped past half of its menu,
 * one row is open at a time, and a touch elsewhere closes it. Tapping a button calls the
 * OnMenuItemClickListener with the row's adapter position; returning false closes the row.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;
    /** The gesture only closed an open row; the rest of it is ignored. */
    private static final int STATE_SWALLOW = 3;

    public interface OnMenuItemClickListener {
        /**
         * @param position adapter position of the row
         * @param menu     the row's menu
         * @param index    index of the tapped button in the menu
         * @return true to keep the row open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mRawAdapter;
    private boolean mCanSwipe = true;
    private final int mTouchSlop;

    private int mTouchState = STATE_NONE;
    private float mDownX;
    private float mDownY;
    private SwipeMenuLayout mTouchRow;
    private int mTouchStartOffset;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The adapter is shown as given; only while a menu creator is set are its rows wrapped.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mRawAdapter = adapter;
        mOpenRow = null;
        mTouchRow = null;
        super.setAdapter(adapter != null && mMenuCreator != null ? new SwipeMenuAdapter(adapter, this) : adapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        boolean rewrap = (mMenuCreator == null) != (menuCreator == null);
        mMenuCreator = menuCreator;
        if (rewrap && mRawAdapter != null) {
            setAdapter(mRawAdapter);
        }
    }

    public SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Turns swiping on or off for every row; turning it off closes an open row.
     */
    public void setCanSwipe(boolean canSwipe) {
        mCanSwipe = canSwipe;
        if (!canSwipe) {
            closeMenu();
        }
    }

    public boolean isCanSwipe() {
        return mCanSwipe;
    }

    /**
     * Closes the open row, if any.
     */
    public void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.smoothClose();
            mOpenRow = null;
        }
    }

    /**
     * Whether the row at this adapter position may be swiped (all rows here; subclasses narrow it).
     */
    protected boolean canSwipe(int position) {
        return true;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        if (!keepOpen) {
            row.smoothClose();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /** A recycled row shows another item now, so it is no longer the open one. */
    void onRowRebound(SwipeMenuLayout row) {
        if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mTouchRow == row) {
            mTouchRow = null;
            mTouchState = STATE_NONE;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (beginTouch(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == STATE_NONE && startsSwipe(ev)) {
                    mTouchState = STATE_SWIPE;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == STATE_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = STATE_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == STATE_NONE && startsSwipe(ev)) {
                    mTouchState = STATE_SWIPE;
                    // the list stops treating this gesture as a press or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mTouchState == STATE_SWIPE) {
                    if (mTouchRow != null) {
                        mTouchRow.setOffset(mTouchStartOffset + (int) (mDownX - ev.getX()));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == STATE_SWIPE) {
                    mTouchState = STATE_NONE;
                    settle(action == MotionEvent.ACTION_UP);
                    return true;
                }
                mTouchState = STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts tracking a gesture. Returns true when the touch only closes the open row (and is
     * then kept from the rows).
     */
    private boolean beginTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = STATE_NONE;
        mTouchRow = null;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        if (mOpenRow != null) {
            if (child != mOpenRow || !mOpenRow.isOnMenu(mDownX - child.getLeft())) {
                closeMenu();
                mTouchState = STATE_SWALLOW;
                return true;
            }
        }
        if (mCanSwipe && child instanceof SwipeMenuLayout
                && ((SwipeMenuLayout) child).getMenu().getMenuItems().size() > 0
                && canSwipe(position - getHeaderViewsCount())) {
            mTouchRow = (SwipeMenuLayout) child;
            mTouchStartOffset = mTouchRow.getOffset();
        }
        return false;
    }

    /**
     * A swipe starts when the finger moves sideways past the touch slop before it moves as far
     * vertically; a row that is closed only opens by a move to the left.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (mTouchRow == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            mTouchState = STATE_SCROLL;
            return false;
        }
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            return mTouchStartOffset > 0 || dx < 0;
        }
        return false;
    }

    private void settle(boolean released) {
        SwipeMenuLayout row = mTouchRow;
        mTouchRow = null;
        if (row == null) {
            return;
        }
        if (released && row.getOffset() > row.getMenuWidth() / 2) {
            row.smoothOpen();
            mOpenRow = row;
        } else {
            row.smoothClose();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }
}
