package com.lanvilio.videophone.settings.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows the user reorders by dragging: touching a row's handle, or a long press
 * anywhere on a row, lifts the row; its image follows the finger while the other rows make room,
 * and lifting the finger drops it there. Near the top or bottom edge the list scrolls. The
 * adapter must be a DragListAdapter; it reports the new order once the row is dropped.
 */
public class DragListView extends ListView {

    private static final float DRAG_ALPHA = 0.8f;

    private DragListAdapter mDragAdapter;
    private GestureDetector mGestureDetector;

    private boolean mDragging;
    /** Adapter position where the dragged row sits now, and where it started. */
    private int mDragPosition = INVALID_POSITION;
    private int mStartPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private final Paint mDragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Finger's offset inside the lifted row, so the image does not jump under the finger. */
    private int mDragOffsetY;
    private int mDragY;
    private int mScrollEdge;
    /** Whether the list's own handling of the current gesture was cancelled for the drag. */
    private boolean mListCancelled;
    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                return;
            }
            int step = 0;
            if (mDragY < mScrollEdge) {
                step = -Math.max(1, (mScrollEdge - mDragY) / 4);
            } else if (mDragY > getHeight() - mScrollEdge) {
                step = Math.max(1, (mDragY - (getHeight() - mScrollEdge)) / 4);
            }
            if (step != 0) {
                scrollListBy(step);
                updateDragPosition();
                postOnAnimation(this);
            }
        }
    };

    public DragListView(Context context) {
        super(context);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDragPaint.setAlpha((int) (255 * DRAG_ALPHA));
        mScrollEdge = (int) (48 * context.getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (!mDragging) {
                    startDrag((int) e.getX(), (int) e.getY());
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        ListAdapter inner = adapter;
        if (inner instanceof HeaderViewListAdapter) {
            inner = ((HeaderViewListAdapter) inner).getWrappedAdapter();
        }
        mDragAdapter = inner instanceof DragListAdapter ? (DragListAdapter) inner : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragAdapter != null && !mDragging) {
            // Watches every gesture for a long press, whichever view ends up handling it.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragAdapter == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && isOnDragHandle((int) ev.getX(), (int) ev.getY())) {
            if (startDrag((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        // Once a drag has begun, the rest of the gesture comes to onTouchEvent.
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragAdapter == null || !mDragging) {
            mListCancelled = false;
            return super.onTouchEvent(ev);
        }
        if (!mListCancelled) {
            // A drag began in the middle of a gesture the list was handling: the list lets go.
            mListCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = (int) ev.getY();
                updateDragPosition();
                removeCallbacks(mAutoScroll);
                postOnAnimation(mAutoScroll);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mListCancelled = false;
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                mListCancelled = false;
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isOnDragHandle(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(DragListAdapter.ID_DRAG_HANDLE);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // The handle's rectangle is relative to the row.
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    /** Adapter position of the row under y, or INVALID_POSITION. */
    private int adapterPositionAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= mDragAdapter.getCount()) {
            return INVALID_POSITION;
        }
        return adapterPosition;
    }

    private boolean startDrag(int x, int y) {
        int adapterPosition = adapterPositionAt(x, y);
        if (adapterPosition == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(adapterPosition + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        mDragBitmap = bitmap;
        mDragOffsetY = y - row.getTop();
        mDragY = y;
        mDragging = true;
        mStartPosition = adapterPosition;
        mDragPosition = adapterPosition;
        mDragAdapter.setHiddenPosition(adapterPosition);
        // The detector no longer sees this gesture: a long press it still has pending would
        // start a second drag after a quick one ended.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0);
        mGestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
        return true;
    }

    /**
     * Moves the dragged row to the place under the middle of its image.
     */
    private void updateDragPosition() {
        if (!mDragging || mDragBitmap == null) {
            return;
        }
        int centerY = mDragY - mDragOffsetY + mDragBitmap.getHeight() / 2;
        centerY = Math.max(0, Math.min(getHeight() - 1, centerY));
        int target = adapterPositionAt(getWidth() / 2, centerY);
        if (target == INVALID_POSITION) {
            // Above the first row or below the last one.
            if (centerY < getPaddingTop() + mDragBitmap.getHeight() && getFirstVisiblePosition() <= getHeaderViewsCount()) {
                target = 0;
            } else if (getLastVisiblePosition() >= getHeaderViewsCount() + mDragAdapter.getCount() - 1) {
                target = mDragAdapter.getCount() - 1;
            }
        }
        if (target != INVALID_POSITION && target != mDragPosition) {
            mDragAdapter.moveItem(mDragPosition, target);
            mDragPosition = target;
        }
    }

    private void stopDrag(boolean drop) {
        removeCallbacks(mAutoScroll);
        if (!mDragging) {
            return;
        }
        mDragging = false;
        if (!drop && mDragPosition != mStartPosition) {
            // A cancelled drag puts the row back.
            mDragAdapter.moveItem(mDragPosition, mStartPosition);
        }
        boolean moved = drop && mDragPosition != mStartPosition;
        mDragAdapter.setHiddenPosition(INVALID_POSITION);
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = INVALID_POSITION;
        mStartPosition = INVALID_POSITION;
        invalidate();
        if (moved) {
            mDragAdapter.dispatchPositionChange();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            int top = mDragY - mDragOffsetY;
            top = Math.max(-mDragBitmap.getHeight() / 2, Math.min(getHeight() - mDragBitmap.getHeight() / 2, top));
            canvas.drawBitmap(mDragBitmap, 0, top, mDragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopDrag(false);
        super.onDetachedFromWindow();
    }
}
