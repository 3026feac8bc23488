package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one of several panels, each known by an int tag. A panel is made by the factory the
 * first time its tag is shown and kept afterwards; showing another tag hides the current one.
 * Setting the factory shows tag 0 at once, so the first panel and its creator exist before any
 * other call.
 */
public class ExViewSwitcher extends FrameLayout {

    private ViewFactory mFactory;
    private OnViewChangeListener mOnViewChangeListener;
    private final SparseArray<View> mViews = new SparseArray<View>();
    private int mCurrentIndex = -1;

    public ExViewSwitcher(Context context) {
        super(context);
    }

    public ExViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExViewSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the panels of a previous factory and shows tag 0 of the new one, without telling the
     * change listener.
     */
    public void setFactory(ViewFactory factory) {
        mFactory = factory;
        removeAllViews();
        mViews.clear();
        mCurrentIndex = -1;
        if (factory != null) {
            View first = obtainView(0);
            if (first != null) {
                first.setVisibility(View.VISIBLE);
                mCurrentIndex = 0;
            }
        }
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    /**
     * The tag of the panel on show, -1 before any.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Shows the panel of {@code index} and hides the current one, then reports
     * onChange(old, new). Nothing happens when that panel is already on show or the factory
     * makes no view for the tag.
     */
    public void showViewByIndex(int index) {
        if (index == mCurrentIndex) {
            return;
        }
        View next = obtainView(index);
        if (next == null) {
            return;
        }
        int hide = mCurrentIndex;
        View current = mCurrentIndex >= 0 ? mViews.get(mCurrentIndex) : null;
        if (current != null) {
            current.setVisibility(View.GONE);
        }
        next.setVisibility(View.VISIBLE);
        mCurrentIndex = index;
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onChange(hide, index);
        }
    }

    private View obtainView(int index) {
        View view = mViews.get(index);
        if (view == null && mFactory != null) {
            view = mFactory.makeView(index, this);
            if (view != null) {
                view.setVisibility(View.GONE);
                if (view.getParent() == null) {
                    addView(view);
                }
                mViews.put(index, view);
            }
        }
        return view;
    }

    public interface ViewFactory {
        /**
         * Makes the panel of {@code tag}, inflated for {@code parent} but not attached to it; null
         * if there is none.
         */
        View makeView(int tag, ViewGroup parent);
    }

    public interface OnViewChangeListener {
        void onChange(int hide, int show);
    }
}
