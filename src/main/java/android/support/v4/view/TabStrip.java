package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The app's own tab row for a ViewPager (not a support-library class; it lives in this package as
 * the app names it). Each tab is a view the adapter makes: its "selected" view for the tab of the
 * current page, its "normal" view for the others. A tap on a tab turns the pager to it, and a
 * line under the tabs follows the pager while it swipes.
 */
public class TabStrip extends LinearLayout {

    private static final int INDICATOR_COLOR = 0xFF3F90F5;

    private TabAdapter mAdapter;
    private ViewPager mViewPager;
    private boolean mSmoothScroll;
    private int mSelected = -1;
    private int mScrollPosition;
    private float mScrollOffset;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    /** Per tab: the view last made in the normal state and in the selected state, for reuse. */
    private View[] mNormalViews = new View[0];
    private View[] mSelectedViews = new View[0];

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabStrip(Context context) {
        this(context, null);
    }

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(INDICATOR_COLOR);
    }

    /**
     * Makes one tab per adapter item and follows {@code viewPager}; {@code smoothScroll} says
     * whether a tap scrolls the pager to the page or jumps there. The pager may get its own
     * adapter later.
     */
    public void setAdapter(TabAdapter adapter, ViewPager viewPager, boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mAdapter = adapter;
        mViewPager = viewPager;
        mSmoothScroll = smoothScroll;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
        }
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        mSelected = -1;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mNormalViews = new View[count];
        mSelectedViews = new View[count];
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        int current = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            showTab(i, i == current);
        }
        mSelected = count > 0 ? Math.min(current, count - 1) : -1;
        mScrollPosition = Math.max(mSelected, 0);
        mScrollOffset = 0;
    }

    private void onTabClick(int position) {
        if (mViewPager != null && mViewPager.getAdapter() != null
                && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position, mSmoothScroll);
        }
        select(position);
    }

    private void select(int position) {
        if (position == mSelected || mAdapter == null || position < 0 || position >= getChildCount()) {
            return;
        }
        if (mSelected >= 0 && mSelected < getChildCount()) {
            showTab(mSelected, false);
        }
        showTab(position, true);
        mSelected = position;
        mScrollPosition = position;
        mScrollOffset = 0;
        invalidate();
    }

    /** Puts the adapter's normal or selected view of tab {@code position} into its cell. */
    private void showTab(int position, boolean selected) {
        ViewGroup cell = (ViewGroup) getChildAt(position);
        View view;
        if (selected) {
            view = mAdapter.getSelectedView(position, mSelectedViews[position], cell);
            mSelectedViews[position] = view;
        } else {
            view = mAdapter.getNormalView(position, mNormalViews[position], cell);
            mNormalViews[position] = view;
        }
        cell.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            cell.addView(view);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0 || mSelected < 0) {
            return;
        }
        View tab = getChildAt(Math.min(mScrollPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mScrollOffset > 0f && mScrollPosition + 1 < count) {
            View next = getChildAt(mScrollPosition + 1);
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    public interface TabAdapter {
        /** The view of tab {@code position} when it is not selected; {@code convertView} is the one made before, or null. */
        View getNormalView(int position, View convertView, ViewGroup parent);

        /** The view of tab {@code position} when it is selected; {@code convertView} is the one made before, or null. */
        View getSelectedView(int position, View convertView, ViewGroup parent);

        int getCount();
    }
}
