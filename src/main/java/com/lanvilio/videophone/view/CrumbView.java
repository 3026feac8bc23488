/*
 * Draws the shared CrumbStacks trail as a horizontal, scrollable row of crumb views, one per stack
 * item, each tagged with its Item. The view registers as a stack listener when built and
 * unregisters when detached, and every notified change rebuilds the row through updateCrumbs,
 * reusing the leading views that still match. Tapping a crumb truncates the stack back to that
 * item with popBackStack, which in turn triggers the redraw. The last crumb is styled as current
 * and the row is scrolled to its right end.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;

public class CrumbView extends HorizontalScrollView implements CrumbStacks.OnStackChangedListener {
    private static final String TAG = CrumbView.class.getSimpleName();


    private Resources mRes;
    // 容器
    private LinearLayout mContainer;
    // 颜色深浅
    private int LIGHT_COLOR;
    /**
     * LIGHT_COLOR styles the last, current crumb and DARK_COLOR every earlier one.
     */
    private int DARK_COLOR;
    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels, so the constructor
     * converts the pixel dimension down first.
     */
    private float TEXT_SIZE;
    // 底层分割条
    private View mBottomDivider;

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRes = context.getResources();
        // Colours and text size come from the CrumbViewAttrs styleable with resource defaults;
        // recycling in finally releases the TypedArray even if a lookup throws.
        TypedArray a = mRes.obtainAttributes(attrs, R.styleable.CrumbViewAttrs);
        try {
            LIGHT_COLOR = a.getColor(1,
                    mRes.getColor(R.color.text_gray));
            DARK_COLOR = a.getColor(0,
                    mRes.getColor(R.color.app_primary_blue));
            TEXT_SIZE = a.getDimension(3,
                    mRes.getDimensionPixelSize(R.dimen.crumb_view_text_size));
            TEXT_SIZE = px2Dp(getContext(), TEXT_SIZE);
        } finally {
            a.recycle();
        }

        initView(context);
    }

    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds positive values
     * to nearest: 47px at density 3.0 gives 15.67 + 0.5 = 16.17, returned as 16.
     */
    public int px2Dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void initView(Context context) {
        setHorizontalScrollBarEnabled(false);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setPadding(mRes.getDimensionPixelOffset(R.dimen.crumb_view_padding), 0, mRes.getDimensionPixelOffset(R.dimen.crumb_view_padding), 0);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The scroll view holds only this container, whose children are indexed exactly like the
        // stack.
        addView(mContainer);

        // The listener is removed again in onDetachedFromWindow; the following updateCrumbs draws
        // whatever the shared stack already holds.
        CrumbStacks.getInstance().addOnStackChangedListener(this);

        updateCrumbs();
    }

    /**
     * 设置显示隐藏
     *
     * @param visiable 可见性
     */
    public void setVisibility(boolean visiable) {
        // Overloads View.setVisibility(int); the divider follows along only once setBottomDivider
        // has supplied it.
        if (visiable) {
            setVisibility(View.VISIBLE);

            if (mBottomDivider != null) {
                mBottomDivider.setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);

            if (mBottomDivider != null) {
                mBottomDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CrumbStacks.getInstance().removeOnStackChangedListener(this);
    }

    private void updateCrumbs() {
        YLog.d(TAG, "updateCrumbs");
        int stackCount = CrumbStacks.getInstance().getSize();
        int childCount = mContainer.getChildCount();

        for (int i = 0; i < stackCount; i++) {
            CrumbStacks.Item crumb = CrumbStacks.getInstance().getItemAt(i);

            // Tags are compared by reference, so an equal but newly created Item still replaces
            // its view. At the first mismatch every child from i on is removed, repeating
            // removeViewAt(i) because later children shift down, and childCount drops to i so the
            // rest are inflated fresh.
            if (i < childCount && mContainer.getChildAt(i).getTag() != crumb) {
                for (int j = i; j < childCount; j++) {
                    mContainer.removeViewAt(i);
                }
                childCount = i;
            }

            // Example: children [A,B,C] and stack [A,X]: at i = 1 the tag B differs, two views are
            // removed, and X is inflated and appended here.
            if (i >= childCount) {
                View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.crumb_item_layout, null);
                TextView itemText = (TextView) itemLayout.findViewById(R.id.crumb_name);
                itemText.setText(crumb.getName());
                itemLayout.setTag(crumb);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() instanceof CrumbStacks.Item) {
                            CrumbStacks.Item crumb = (CrumbStacks.Item) view.getTag();
                            // Uses isInform true, so every listener is told, this view included
                            // through onStackChanged.
                            CrumbStacks.getInstance().popBackStack(crumb, true);
                        }
                    }
                });
                mContainer.addView(itemLayout);
            }
        }
        childCount = mContainer.getChildCount();
        // Covers a shrunken stack whose remaining items all matched: children [A,B,C,D] with stack
        // [A,B] lose D, then C.
        while (childCount > stackCount) {
            mContainer.removeViewAt(childCount - 1);
            childCount--;
        }
        for (int i = 0; i < childCount; i++) {
            // i >= childCount - 1 holds only for the last child, which gets the light colour and a
            // hidden icon.
            highLightIndex(mContainer.getChildAt(i), i >= childCount - 1);
        }

        //设置滚动位置到最右
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the container has been laid out with the new children,
                // leaving the current crumb in view.
                fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    /**
     * 最后一层样式设置（和统一层的样式不一样）
     *
     * @param v            最后一层view
     * @param isLastPositon 是否是最后一层
     */
    public void highLightIndex(View v, boolean isLastPositon) {
        // The crumb item layout must contain both views; text size is the same in either state,
        // only colour and icon visibility differ.
        TextView itemText = (TextView) v.findViewById(R.id.crumb_name);
        ImageView iv = (ImageView) v.findViewById(R.id.crumb_icon);
        if (isLastPositon) {
            itemText.setTextColor(LIGHT_COLOR);
            itemText.setTextSize(TEXT_SIZE);
            iv.setVisibility(View.GONE);
        } else {
            itemText.setTextColor(DARK_COLOR);
            itemText.setTextSize(TEXT_SIZE);
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置底部分割线
     *
     * @param mBottomDivider 底部分割线的根节点View
     */
    public void setBottomDivider(View mBottomDivider) {
        this.mBottomDivider = mBottomDivider;
    }

    @Override
    public void onStackChanged() {
        // CrumbStacks.notifyStackChanged calls this for every notification, whether or not the
        // caller set isInform.
        updateCrumbs();
    }
}
