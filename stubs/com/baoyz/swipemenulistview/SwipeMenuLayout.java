/*
 * Part of the stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, not served
 * by any registry); not a class of that library's API. One list row: the adapter's view on top and
 * the row's menu buttons hidden past its right edge. An offset from 0 (closed) to the menu width
 * (open) slides the row left and the menu in.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps content and menu in step through one offset, clamped to between 0 and the menu width once
 * that width is known: the content shifts left by the offset, the menu sits at width minus offset
 * and hides at 0, and each layout reapplies this. Unlike the library's row, which reads touch
 * events itself and slides with a scroller, this one takes no touch events and moves only when its
 * list sets or animates the offset.
 */
class SwipeMenuLayout extends FrameLayout {
    private static final long ANIMATION_MS = 200;

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private final SwipeMenuListView mListView;
    private int mPosition;
    private int mOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, SwipeMenuListView listView) {
        super(context);
        mContentView = contentView;
        mMenu = menu;
        mListView = listView;

        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(context, items.get(i), i));
        }

        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT);
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        addView(contentView, params);
        mMenuView.setVisibility(INVISIBLE);
    }

    private View createItemView(Context context, SwipeMenuItem item, final int index) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(item.getTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        view.setTextColor(item.getTitleColor());
        if (item.getBackground() != null) {
            view.setBackground(item.getBackground().getConstantState() != null
                    ? item.getBackground().getConstantState().newDrawable() : item.getBackground());
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(
                item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return view;
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    /**
     * Binds the row to an adapter position and closes it at once.
     */
    void bind(int position) {
        mPosition = position;
        cancelAnimation();
        setOffset(0);
    }

    int getMenuWidth() {
        int width = mMenuView.getWidth();
        return width > 0 ? width : mMenuView.getMeasuredWidth();
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * True when x (in this row's coordinates) lies on the part of the menu now showing.
     */
    boolean isOnMenu(float x) {
        return mOffset > 0 && x >= getWidth() - mOffset;
    }

    void setOffset(int offset) {
        int max = getMenuWidth();
        if (offset < 0) {
            offset = 0;
        } else if (max > 0 && offset > max) {
            offset = max;
        }
        mOffset = offset;
        applyOffset();
    }

    private void applyOffset() {
        int max = getMenuWidth();
        mContentView.setTranslationX(-mOffset);
        mMenuView.setTranslationX(max - mOffset);
        mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    void smoothOpen() {
        animateTo(getMenuWidth());
    }

    void smoothClose() {
        animateTo(0);
    }

    private void animateTo(int target) {
        cancelAnimation();
        if (mOffset == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }
}
