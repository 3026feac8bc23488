/*
 * Replacement (stand-in) for za.co.immedia.pinnedheaderlistview.PinnedHeaderListView
 * (PinnedHeaderListView library, not served by any registry). Written from the app's callers (the
 * call log, recent calls, contacts, meeting and meeting-now lists): a list for a
 * SectionedBaseAdapter that keeps the header of the section at the top of the list pinned there
 * (pushed up by the next section's header as it arrives), reports clicks and long clicks as
 * (section, position in section), and, being a SwipeMenuListView, lets rows the adapter calls
 * slidable (never header rows) reveal a swipe menu.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * Draws the header of the section holding the first visible row over the top of the list, getting
 * it from the adapter again only when the section, its view type or the data changes, and shifting
 * it up as the next section's header row rises under it. Clicks and long clicks are turned from
 * flat positions, less the list's own header views, into a section and a position in that section.
 * Unlike the library's class, which extends ListView, this stub extends SwipeMenuListView and lets
 * a row swipe open only when the adapter's getLeftSlidable allows it and the row is not a header.
 */
public class PinnedHeaderListView extends SwipeMenuListView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * Called for rows only; a long click on a header row is not handled.
         */
        boolean onItemLongClick(AdapterView<?> adapterView, View view, int section, int position, long id);
    }

    private SectionedBaseAdapter mAdapter;
    private View mPinnedHeader;
    private int mPinnedSection = -1;
    private int mPinnedViewType = -1;
    private boolean mPinnedDirty = true;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedDirty = true;
        }

        @Override
        public void onInvalidated() {
            mPinnedDirty = true;
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mPinnedHeader = null;
        mPinnedSection = -1;
        mPinnedViewType = -1;
        mPinnedDirty = true;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener((AdapterView.OnItemClickListener) null);
            return;
        }
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                int position = rawPosition - getHeaderViewsCount();
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                int section = mAdapter.getSectionForPosition(position);
                int inSection = mAdapter.getPositionInSectionForPosition(position);
                if (inSection < 0) {
                    listener.onSectionClick(parent, view, section, id);
                } else {
                    listener.onItemClick(parent, view, section, inSection, id);
                }
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) null);
            return;
        }
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                int position = rawPosition - getHeaderViewsCount();
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
                    return false;
                }
                int inSection = mAdapter.getPositionInSectionForPosition(position);
                if (inSection < 0) {
                    return false;
                }
                return listener.onItemLongClick(parent, view, mAdapter.getSectionForPosition(position), inSection, id);
            }
        });
    }

    /**
     * Header rows never swipe; rows swipe when the adapter's getLeftSlidable allows it.
     */
    @Override
    protected boolean canSwipe(int position) {
        if (mAdapter == null) {
            return super.canSwipe(position);
        }
        if (position < 0 || position >= mAdapter.getCount() || mAdapter.isSectionHeader(position)) {
            return false;
        }
        return mAdapter.getLeftSlidable(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= mAdapter.getCount()) {
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        View header = pinnedHeaderFor(section);
        if (header == null) {
            return;
        }
        int headerHeight = header.getMeasuredHeight();
        // the next section's header row pushes the pinned one up as it reaches it
        int offset = 0;
        if (section + 1 < mAdapter.getSectionCount()) {
            int next = mAdapter.getPositionForSection(section + 1) + getHeaderViewsCount() - getFirstVisiblePosition();
            if (next >= 0 && next < getChildCount()) {
                int top = getChildAt(next).getTop() - getPaddingTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
            }
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        header.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The section's header view for pinning, re-bound only when the section or the data changed,
     * and measured to the list's inner width.
     */
    private View pinnedHeaderFor(int section) {
        int viewType = mAdapter.getSectionHeaderViewType(section);
        if (mPinnedHeader == null || section != mPinnedSection || viewType != mPinnedViewType || mPinnedDirty) {
            View convert = viewType == mPinnedViewType ? mPinnedHeader : null;
            mPinnedHeader = mAdapter.getSectionHeaderView(section, convert, this);
            mPinnedSection = section;
            mPinnedViewType = viewType;
            mPinnedDirty = false;
            if (mPinnedHeader == null) {
                return null;
            }
            measurePinnedHeader(mPinnedHeader);
        } else if (mPinnedHeader.isLayoutRequested()
                || mPinnedHeader.getWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
            measurePinnedHeader(mPinnedHeader);
        }
        return mPinnedHeader;
    }

    private void measurePinnedHeader(View header) {
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
