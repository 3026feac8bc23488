/*
 * Lets the user drag one child view, the drag target, around inside this RelativeLayout by
 * rewriting that child's margins. Touches are watched in onInterceptTouchEvent, which always
 * returns the superclass result, so the children still receive every event while the drag runs
 * alongside them. A press inside the visible target arms a drag, movement past the touch slop
 * starts it, each later single-finger move shifts the margins by the finger's delta and clamps
 * them to the layout, and up or cancel ends it. The margin mode picks which edges carry the
 * offset, and a DragListener hears each phase.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.util.Utils;

public class DragLayout extends RelativeLayout {

    private final static String TAG = DragLayout.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * Callbacks come in this order: onDragDown on a press inside the visible target, onStartDrag
     * once the slop is passed, onDragTo after every applied move with the params just set, and
     * onDragFinish on up or cancel, but only if a drag had started.
     */
    public interface DragListener {
        public void onDragDown();

        public void onStartDrag();

        public void onDragTo(LayoutParams lp);

        public void onDragFinish();
    }

    /**
     * Gravity bits choosing the moved edges: with LEFT the leftMargin changes, otherwise the
     * rightMargin; with TOP the topMargin, otherwise the bottomMargin. The constructor sets
     * BOTTOM|RIGHT.
     */
    private int mMarginMode;

    private int mDeltaX, mDeltaY;
    /**
     * Margins on the chosen edges at the last press or applied step; each move is added to these,
     * not to the live params.
     */
    private int mLastXMargin, mLastYMargin;
    /**
     * Target centre in layout coordinates at the last press or applied step; dragTo measures its
     * offset from here.
     */
    private int mLastCenterX, mLastCenterY;
    private View mDragTarget;
    private DragListener mLsnr;

    private float mLastMotionX, mLastMotionY;

    private float mTouchSlop;

    /**
     * Press point inside the target, used only for the slop test.
     */
    private float mDragTargetDownX;
    private float mDragTargetDownY;
    /**
     * Cleared when a second pointer lands, which stops margin updates until the gesture ends.
     */
    private boolean mSingleFinger;

    /**
     * Set by a press inside the target; mStartDrag is set once that press has also moved past the
     * slop.
     */
    private boolean mDragTargetTouchDown;
    private boolean mStartDrag;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMarginMode = Gravity.BOTTOM | Gravity.RIGHT;

        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setDragListener(DragListener lsnr) {
        mLsnr = lsnr;
    }

    public void setMarginMode(int gravity) {
        mMarginMode = gravity;
    }

    /**
     * The view must already be a child of this layout or an IllegalArgumentException is thrown;
     * until a target is set no press arms a drag and dragTo cannot be used.
     */
    public void setDragTarget(View v) {
        if (v.getParent() != this) {
            throw new IllegalArgumentException("setDragTarget view must be child of VideoLayer");
        }

        mDragTarget = v;
    }

    public boolean isDragTargetTouchDown() {
        return mDragTargetTouchDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (!isEnabled()) {
            return handled;
        }

        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mSingleFinger = ev.getPointerCount() == 1;
            if(isInDragTargetRect(ev) && mDragTarget.getVisibility() == VISIBLE) {
                if (mLsnr != null) {
                    mLsnr.onDragDown();
                }
                mDragTargetTouchDown = true;
                mDragTargetDownX = ev.getX();
                mDragTargetDownY = ev.getY();
                // Snapshot the margins and centre so the first move is measured from where the
                // target sat at press time.
                updateCurrentState();
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            mSingleFinger = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mDragTargetTouchDown) {
                if (!mStartDrag) {
                    mStartDrag = shouldStartDrag(ev);
                    if (mStartDrag) {
                        if (mLsnr != null) {
                            mLsnr.onStartDrag();
                        }
                        // The motion origin restarts where the slop was crossed, so the target
                        // does not jump by the slop distance when it starts following the finger.
                        mLastMotionX = ev.getX();
                        mLastMotionY = ev.getY();
                    }
                }
                if (mStartDrag && mDragTarget != null && mSingleFinger) {
                    drag(ev);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mStartDrag && mLsnr != null) {
                mLsnr.onDragFinish();
            }
            // Flags are reset on every up or cancel so the next press starts clean.
            mStartDrag = false;
            mSingleFinger = true;

            mDragTargetTouchDown = false;
            break;
        }

        handled = super.onInterceptTouchEvent(ev);
        return handled;
    }

    private void drag(MotionEvent ev) {
        // Deltas are cut to whole pixels; mLastMotionX and mLastMotionY move only when a delta is
        // non-zero, so sub-pixel moves add up until they reach a pixel.
        mDeltaX = (int) (ev.getX() - mLastMotionX);
        mDeltaY = (int) (ev.getY() - mLastMotionY);
        DebugLog.e(TAG, "X:" + ev.getX() + ",mLastMotionX" + mLastMotionX);
        DebugLog.e(TAG, "mDeltaX:" + mDeltaX + ",mDeltaY:" + mDeltaY);

        if (mDeltaX != 0 || mDeltaY != 0) {
            drag(mDeltaX, mDeltaY);
            // The new margins become the base for the next move.
            updateCurrentState();
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
        }
    }

    /**
     * Example with BOTTOM|RIGHT in a 500-pixel-wide layout and a 100-pixel target: rightMargin 380
     * and the finger moving 50 left gives 380 - (-50) = 430, clamped to 500 - 100 = 400; a move
     * past the other edge clamps to 0.
     */
    private void drag(int deltaX, int deltaY) {
        LayoutParams lp = (LayoutParams) mDragTarget.getLayoutParams();
        if (Utils.hasGravity(mMarginMode, Gravity.LEFT)) {
            lp.leftMargin = mLastXMargin + deltaX;
            if (lp.leftMargin + mDragTarget.getWidth() > getWidth()) {
                lp.leftMargin = getWidth() - mDragTarget.getWidth();
            }
            if (lp.leftMargin < 0) {
                lp.leftMargin = 0;
            }
        } else {
            lp.rightMargin = mLastXMargin - deltaX;
            if (lp.rightMargin + mDragTarget.getWidth() > getWidth()) {
                lp.rightMargin = getWidth() - mDragTarget.getWidth();
            }
            if (lp.rightMargin < 0) {
                lp.rightMargin = 0;
            }
        }
        if (Utils.hasGravity(mMarginMode, Gravity.TOP)) {
            lp.topMargin = mLastYMargin + deltaY;
            if (lp.topMargin + mDragTarget.getHeight() > getHeight()) {
                lp.topMargin = getHeight() - mDragTarget.getHeight();
            }
            if (lp.topMargin < 0) {
                lp.topMargin = 0;
            }
        } else {
            lp.bottomMargin = mLastYMargin - deltaY;
            if (lp.bottomMargin + mDragTarget.getHeight() > getHeight()) {
                lp.bottomMargin = getHeight() - mDragTarget.getHeight();
            }
            if (lp.bottomMargin < 0) {
                lp.bottomMargin = 0;
            }
        }

        mDragTarget.setLayoutParams(lp);
        if (mLsnr != null) {
            mLsnr.onDragTo(lp);
        }
    }

    private void updateCurrentState() {
        LayoutParams lp = (LayoutParams) mDragTarget.getLayoutParams();
        if (Utils.hasGravity(mMarginMode, Gravity.LEFT)) {
            mLastXMargin = lp.leftMargin;
        } else {
            mLastXMargin = lp.rightMargin;
        }
        if (Utils.hasGravity(mMarginMode, Gravity.TOP)) {
            mLastYMargin = lp.topMargin;
        } else {
            mLastYMargin = lp.bottomMargin;
        }

        // Taken from the target's laid-out left and top, so it reflects the last layout pass.
        mLastCenterX = mDragTarget.getLeft() + mDragTarget.getWidth() / 2;
        mLastCenterY = mDragTarget.getTop() + mDragTarget.getHeight() / 2;
    }

    /**
     * x and y are in this layout's coordinates; the target's centre is moved there with the same
     * clamping as a drag. It relies on a centre and margins already stored by updateCurrentState.
     */
    public void dragTo(int x, int y) {
        drag(x - mLastCenterX, y - mLastCenterY);
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDragTargetDownX);
        float dy = Math.abs(ev.getY() - mDragTargetDownY);

        // Squared distances avoid a square root: with a slop of 8, dx 5 and dy 7 give 74 > 64, so
        // the drag starts.
        return (dx * dx + dy * dy) > (mTouchSlop * mTouchSlop);
    }

    private boolean isInDragTargetRect(MotionEvent ev) {
        if (mDragTarget == null) {
            return false;
        }

        // Child bounds are in this layout's coordinates, the same frame as the event's x and y
        // here; the fractions of the touch point are dropped.
        Rect r = new Rect(mDragTarget.getLeft(), mDragTarget.getTop(), mDragTarget.getRight(),
                mDragTarget.getBottom());
        return r.contains((int) ev.getX(), (int) ev.getY());
    }
}
