/*
 * Inserts a title bar into the layout built by the superclass fragment and lets subclasses
 * configure its parts by location. onCreateView inflates the bar, sizes it to the theme's action
 * bar height, adds it to the superclass view and caches its child views through initTitleView. The
 * public setters pick a cached view by one of the LOC_ constants and change its text, color,
 * listener, visibility, enabled state, drawable or content. Every setter tests its cached view for
 * null, so calls made before onCreateView, or when the superclass returned no view, change
 * nothing.
 */
package com.lanvilio.videophone.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public abstract class TitleBarFragment<D> extends StatusBarFragment<D> {
    /**
     * Location selectors for the setters below: LOC_LEFT and LOC_RIGHT address the side areas,
     * LOC_CENTER the title area and LOC_CLOSE the close button, while LOC_TOTAL and any other
     * value leave everything unchanged.
     */
    public static final int LOC_TOTAL = 0;
    public static final int LOC_LEFT = 1;
    public static final int LOC_RIGHT = 2;
    public static final int LOC_CENTER = 3;
    public static final int LOC_CLOSE = 4;

    /**
     * Filled by initTitleView and null until onCreateView has inflated the bar, which is why each
     * setter tests them.
     */
    private TextView mTextViewTitle;
    private TextView mBtnClose;
    private TextView mTextViewRight;
    private TextView mTextViewLeft;
    private RelativeLayout mLayoutCenter;
    private RelativeLayout mLayoutLeft;
    private RelativeLayout mLayoutRight;
    private ImageView mImageViewRight;
    private ImageView mImageViewLeft;

    /**
     * A click on the btn_close view finishes the host activity;
     * setTitleBarOnClickListener(LOC_CLOSE, ...) replaces this listener.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_close) {
                getActivity().finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is cast to a ViewGroup so the bar can be added as its child; when it
        // is null no bar is created and every cached view stays null.
        ViewGroup vg = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if (vg != null) {
            // Inflated without a parent, so the layout params come from the addView call below.
            View child = View.inflate(vg.getContext(), R.layout.bs_layout_title_bar, null);
            TypedValue tv = new TypedValue();
            // getDimension converts the theme's actionBarSize value into pixels for the current
            // display, so the bar height follows the theme.
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            int actionBarHeight = (int) tv.getDimension(getResources().getDisplayMetrics());
            // Added at index 1, the second child, with width -1 (MATCH_PARENT); the group must
            // already hold at least one child, or addView throws.
            vg.addView(child, 1, new LinearLayout.LayoutParams(-1, actionBarHeight));
            initTitleView(child);
        }
        return vg;
    }

    private void initTitleView(View view) {
        mTextViewTitle = (TextView) view.findViewById(R.id.title);
        mLayoutCenter = (RelativeLayout) view.findViewById(R.id.title_rl_center);

        mBtnClose = (TextView) view.findViewById(R.id.btn_close);
        // The close button starts hidden; callers show it with setTitleBarVisibility(LOC_CLOSE,
        // View.VISIBLE).
        mBtnClose.setVisibility(View.GONE);
        mBtnClose.setOnClickListener(defaultClickListener);

        mLayoutLeft = (RelativeLayout) view.findViewById(R.id.title_rl_left);
        mTextViewLeft = (TextView) view.findViewById(R.id.left_tv);
        mImageViewLeft = (ImageView) view.findViewById(R.id.left_btn);

        mLayoutRight = (RelativeLayout) view.findViewById(R.id.title_rl_right);
        mTextViewRight = (TextView) view.findViewById(R.id.right_tv);
        mImageViewRight = (ImageView) view.findViewById(R.id.right_btn);
    }

    public void setTitle(CharSequence title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }
    }

    public void setTitle(int title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }
    }

    /**
     * LOC_LEFT and LOC_RIGHT attach the listener to the whole side container rather than its text
     * or image, so a click anywhere in that area fires it.
     */
    public void setTitleBarOnClickListener(int location, View.OnClickListener listener) {
        View view = null;
        switch (location) {
            case LOC_LEFT:
                view = mLayoutLeft;
                break;
            case LOC_RIGHT:
                view = mLayoutRight;
                break;
            case LOC_CENTER:
                view = mTextViewTitle;
                break;
            case LOC_CLOSE:
                view = mBtnClose;
                break;
            case LOC_TOTAL:
                break;
        }
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setTitleBarText(int location, int text) {
        setTitleBarText(location, getString(text));
    }

    public void setTitleBarText(int location, CharSequence text) {
        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setText(text);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setText(text);
                }
                break;
            case LOC_CENTER:
                setTitle(text);
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setText(text);
                }
                break;
            case LOC_TOTAL:
                break;
        }
    }

    /**
     * Clears the chosen container's current children before adding the view, stretched to match
     * the container; only left, right and center are handled.
     */
    public void setTitleBarView(int location, View view) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        switch (location) {
            case LOC_LEFT:
                if (mLayoutLeft != null) {
                    mLayoutLeft.removeAllViews();
                    mLayoutLeft.addView(view, param);
                }
                break;
            case LOC_RIGHT:
                if (mLayoutRight != null) {
                    mLayoutRight.removeAllViews();
                    mLayoutRight.addView(view, param);
                }
                break;
            case LOC_CENTER:
                if (mLayoutCenter != null) {
                    mLayoutCenter.removeAllViews();
                    mLayoutCenter.addView(view, param);
                }
                break;
        }
    }

    /**
     * Visibility is set only when it differs from the current value, e.g. passing View.GONE to the
     * already hidden close button does nothing.
     */
    public void setTitleBarVisibility(int location, int visibility) {
        View v = null;
        switch (location) {
            case LOC_LEFT:
                v = mLayoutLeft;
                break;
            case LOC_RIGHT:
                v = mLayoutRight;
                break;
            case LOC_CENTER:
                v = mTextViewTitle;
                break;
            case LOC_CLOSE:
                v = mBtnClose;
                break;
            case LOC_TOTAL:
                break;
        }
        if (v != null && visibility != v.getVisibility()) {
            v.setVisibility(visibility);
        }
    }

    /**
     * For LOC_LEFT and LOC_RIGHT only the container's own enabled flag changes, not that of the
     * text and image inside it.
     */
    public void setTitleBarEnabled(int location, boolean enabled) {
        View v = null;
        switch (location) {
            case LOC_LEFT:
                v = mLayoutLeft;
                break;
            case LOC_RIGHT:
                v = mLayoutRight;
                break;
            case LOC_CENTER:
                v = mTextViewTitle;
                break;
            case LOC_CLOSE:
                v = mBtnClose;
                break;
            case LOC_TOTAL:
                break;
        }
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Takes a resolved color value, not a resource id; the ColorStateList variants accept a
     * resource id or a state list.
     */
    public void setTitleBarTextColor(int location, int color) {
        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setTextColor(color);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setTextColor(color);
                }
                break;
            case LOC_CENTER:
                if (mTextViewTitle != null) {
                    mTextViewTitle.setTextColor(color);
                }
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setTextColor(color);
                }
            case LOC_TOTAL:
                break;
        }
    }

    public void setTitleBarTextColorStateList(int location, int color) {
        setTitleBarTextColorStateList(location, getResources().getColorStateList(color));
    }

    public void setTitleBarTextColorStateList(int location, ColorStateList color) {
        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setTextColor(color);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setTextColor(color);
                }
                break;
            case LOC_CENTER:
                if (mTextViewTitle != null) {
                    mTextViewTitle.setTextColor(color);
                }
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setTextColor(color);
                }
                break;
            case LOC_TOTAL:
                break;
        }
    }

    /**
     * Handles only the left and right image views and sets both image and background, so a null
     * argument clears that drawable.
     */
    public void setTitleBarDrawable(int location, Drawable image, Drawable background) {
        switch (location) {
            case LOC_LEFT:
                if (mImageViewLeft != null) {
                    mImageViewLeft.setImageDrawable(image);
                    mImageViewLeft.setBackgroundDrawable(background);
                }
                break;
            case LOC_RIGHT:
                if (mImageViewRight != null) {
                    mImageViewRight.setImageDrawable(image);
                    mImageViewRight.setBackgroundDrawable(background);
                }
                break;
        }
    }

    /**
     * Ids of 0 or below become null drawables, e.g. (LOC_RIGHT, someIcon, 0) shows the icon and
     * removes the right image's background.
     */
    public void setTitleBarDrawable(int location, int image, int background) {
        Drawable imageDrawable = null;
        Drawable backgroundDrawable = null;
        if (image > 0) {
            imageDrawable = getResources().getDrawable(image);
        }

        if(background > 0) {
            backgroundDrawable = getResources().getDrawable(background);
        }

        setTitleBarDrawable(location, imageDrawable, backgroundDrawable);
    }
}
