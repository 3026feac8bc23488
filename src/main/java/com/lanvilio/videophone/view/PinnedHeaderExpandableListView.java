/*
 * Adds a pinned header to ExpandableListView that is drawn over the top of the list and shows the
 * group of the first visible row. A listener supplies the header view and fills it for a group
 * position. The header is measured in onMeasure, placed in onLayout and refreshHeader, and drawn
 * last in dispatchDraw so it covers the rows. The list registers itself as its own scroll
 * listener, so each scroll runs refreshHeader, which pushes the header up as the next group row
 * comes near, and then passes the call on to any outside listener. Touches inside the header band
 * are handled here: a matching child is toggled or clicked, or else the group is expanded or
 * collapsed.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements
        AbsListView.OnScrollListener {
    private static final String TAG = PinnedHeaderExpandableListView.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Header view from the update listener. When it is null, the header is not measured, laid out,
     * drawn or touch-handled.
     */
    private View mHeaderView;
    /**
     * Measured size from onMeasure, reset to zero when the listener is cleared. It is used as the
     * header's layout bounds and as its redraw area.
     */
    private int mHeaderWidth;
    private int mHeaderHeight;
    /**
     * Set on ACTION_DOWN inside the header band and cleared on ACTION_UP there, so a group toggle
     * happens only for a press that began in the band.
     */
    private boolean mActionDownHappened = false;
    /**
     * When false, a tap on the header that hits no matching clickable child does not toggle the
     * group.
     */
    protected boolean mIsHeaderGroupClickable = true;

    /**
     * Outside scroll listener. The superclass is always given this list, so calls reach this field
     * through onScroll and onScrollStateChanged.
     */
    private OnScrollListener mScrollListener;
    private OnHeaderUpdateListener mHeaderUpdateListener;

    /**
     * Header child picked on ACTION_DOWN. The ACTION_UP hit must be this same view for a toggle or
     * click to happen.
     */
    private View mTouchTarget;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setFadingEdgeLength(0);
        // Goes through the overridden setOnScrollListener, which leaves mScrollListener null and
        // ties refreshHeader to scrolling.
        setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Passing this list itself clears the outside listener, so onScroll never calls itself.
        // The superclass always receives this list, so header refresh keeps running.
        if (l != this) {
            mScrollListener = l;
        } else {
            mScrollListener = null;
        }
        super.setOnScrollListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener,
            boolean isHeaderGroupClickable) {
        mIsHeaderGroupClickable = isHeaderGroupClickable;
        super.setOnGroupClickListener(onGroupClickListener);
    }

    /**
     * Null clears the header and zeroes its size. Otherwise the header comes from the listener;
     * when the list is already scrolled past position 0, it is filled for the first visible row's
     * group and a new layout and redraw are requested.
     */
    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        if (listener == null) {
            mHeaderView = null;
            mHeaderHeight = 0;
            mHeaderWidth = 0;
        } else {
            mHeaderView = listener.getPinnedHeader();
            int firstVisible = getFirstVisiblePosition();
            if (firstVisible > 0) {
                long pos = getExpandableListPosition(firstVisible);
                int groupPos = getPackedPositionGroup(pos);
                if (firstVisible > -1) {
                    listener.updatePinnedHeader(mHeaderView, groupPos);
                    requestLayout();
                    postInvalidate();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        } else {
            // measureChild uses the list's specs and the header's layout params. The resulting
            // size drives layout and the touch band.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mHeaderView == null) {
            return;
        }

        // Keeps the header's current top, which refreshHeader may have set negative to push it up,
        // so a layout pass does not snap it back to 0.
        int delta = mHeaderView.getTop();
        mHeaderView.layout(0, delta, mHeaderWidth, delta + mHeaderHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int pos = getFirstVisiblePosition();

        // Drawn after the rows so it covers them. It is skipped while a list header view is first
        // visible: with one list header, it is drawn only from position 1 on.
        if (mHeaderView != null && pos > getHeaderViewsCount() - 1) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {  //分发事件
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Flat position of the row under the touch point, used on ACTION_UP to pick the group to
        // toggle.
        int i = pointToPosition(x, y);
        int pos = getFirstVisiblePosition();
        // Events whose y lies between the header's current top and bottom are consumed here while
        // the header is shown, so the list never sees them. All other events go through normal
        // dispatch.
        if(mHeaderView != null && y >= mHeaderView.getTop() && y <= mHeaderView.getBottom()
                && pos > getHeaderViewsCount() - 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchTarget = getTouchTarget(mHeaderView, x, y);//得到触摸view
                mActionDownHappened = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //抬起时进行分发，判断该去点击哪个view
                View view = getTouchTarget(mHeaderView, x,
                        y);
                // Press and release on the same Checkable child flips its checked state. On the
                // same clickable child, it runs its click and redraws only the header area.
                if(view == mTouchTarget && mTouchTarget instanceof Checkable) {
                    Checkable cb = (Checkable) mTouchTarget;
                    cb.setChecked(!cb.isChecked());
                } else if(view == mTouchTarget && mTouchTarget.isClickable()) {
                    mTouchTarget.performClick();
                    invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
                } else if(mIsHeaderGroupClickable){
                    long flatPos = getExpandableListPosition(i);
                    int groupPos = getPackedPositionGroup(flatPos);
                    if(groupPos != INVALID_POSITION && mActionDownHappened) {
                        if (isGroupExpanded(groupPos)) {
                            collapseGroup(groupPos);
                        } else {
                            expandGroup(groupPos);
                        }
                    }
                }
                mActionDownHappened = false;
            }
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Walks the children from last to first and returns the first clickable one that holds the
     * point, recursing into nested groups. A nested result equal to the child itself means no hit
     * there. A header that is not a ViewGroup, or a miss, returns the passed view itself.
     */
    private View getTouchTarget(View view, int x, int y) {//判断header的子view哪个view是触摸view
        if(!(view instanceof ViewGroup)) {
            return view;
        }

        ViewGroup parent = (ViewGroup) view;

        View target = null;


        int childCount = parent.getChildCount();
        final boolean customOrder = isChildrenDrawingOrderEnabled();
        for (int i = childCount - 1; i >= 0; i--) {//启用了自定义绘制顺序时，按绘制顺序获取childView
            final int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
            final View child = parent.getChildAt(childIndex);
            if(isTouchPointInView(child, x, y))  {
                target = child;
                break;
            }
            if(child instanceof ViewGroup) {
                View found = getTouchTarget(child, x, y);
                if(found != child) {
                    target = found;
                    break;
                }
            }
        }

        if(target != null) {
            return target;
        } else {
            return view;
        }
    }

    /**
     * Builds the view's box from its own edges plus each ancestor's offset via calculateViewRect.
     * Only clickable views can match, and edge points count as inside.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        Rect rect = new Rect();
        rect.top = rect.top + view.getTop();
        rect.left = rect.left + view.getLeft();
        rect.bottom = rect.bottom + view.getBottom();
        rect.right = rect.right + view.getRight();
        if(view.getParent() != null) {
            calculateViewRect((View) view.getParent(), rect);
        }
        if(view.isClickable() && y >= rect.top && y <= rect.bottom &&
                x >= rect.left && x <= rect.right) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds this ancestor's left and top to both edges of the box, then climbs to its parent,
     * shifting the box into outer coordinates.
     */
    private void calculateViewRect(View view, Rect rect) {
        rect.top = rect.top + view.getTop();
        rect.left = rect.left + view.getLeft();
        rect.bottom = rect.bottom + view.getTop();
        rect.right = rect.right + view.getLeft();
        if(view.getParent() != null) {
            calculateViewRect((View) view.getParent(), rect);
        }

    }

    /**
     * Re-lays out and refills the header outside of a scroll, then redraws only the header area.
     */
    public void requestRefreshHeader() {
        refreshHeader();
        invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
    }

    /**
     * Gets the groups of the first and second visible rows. If the second row starts the next
     * group and its top is within the header height, the header moves up by the overlap: height 60
     * and top 40 give delta 20, so the header spans -20 to 40. Otherwise it sits at 0. The
     * listener then refills it unless the group is -1.
     */
    protected void refreshHeader() {
        if(mHeaderView == null) {
            return;
        }
        int pos = getFirstVisiblePosition();
        long flatPos = getExpandableListPosition(pos);
        int groupPos = getPackedPositionGroup(flatPos);
        int nextGroupPos = getPackedPositionGroup(getExpandableListPosition(pos + 1));
        if(nextGroupPos == groupPos + 1) {
            // Second visible row, the one that starts the next group in this branch; null when
            // fewer than two rows are shown.
            View view = getChildAt(1);
            if(view == null) {
                return;
            }
            int offset = view.getTop();
            if (offset <= mHeaderHeight) {
                int delta = mHeaderHeight - view.getTop();
                mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight - delta);
            } else {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
        } else {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
        if(mHeaderUpdateListener != null && groupPos > -1) {
            mHeaderUpdateListener.updatePinnedHeader(mHeaderView, groupPos);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // No header refresh while the list has no items; the outside listener is still called.
        if(totalItemCount > 0) {
            refreshHeader();
        }
        if(mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();
        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

}
