/*
 * Lays out and paints a row of equal-width tabs under a pager. The tab count comes from the
 * strip's own adapter when set, else from the pager's adapter. Each onDraw computes one
 * icon-and-title block size shared by every tab, then per tab asks the adapter for both icons and
 * the badge and asks the pager adapter for the title. The fraction from getSelectedFraction drives
 * the icon alphas and the title colour together. Nothing is drawn until setAdapter has been
 * called.
 */
package com.lanvilio.videophone.view.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Bottom tab bar: each tab shows an icon above its page title. The normal and the selected icon
 * and colour fade into each other as the pager swipes between two tabs. A tab whose adapter
 * reports a tag shows it as a red badge at the icon's top right corner. Icons, titles and tags
 * are read from the adapters at every draw, so invalidate() shows changes.
 */
public class GradientTabStrip extends BaseTabStrip {

    private static final int NORMAL_TEXT_COLOR = 0xFF8A8A8A;
    private static final int SELECTED_TEXT_COLOR = 0xFF3F90F5;
    private static final int TAG_BG_COLOR = 0xFFF44336;

    /**
     * Source of icons and badges; while null, onDraw returns early even if the bound pager has
     * pages.
     */
    private GradientTabAdapter mAdapter;
    /**
     * The paints and the rect are reused by every tab on every draw, so the title colour is set
     * again before each drawText.
     */
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTagRect = new RectF();
    /**
     * Pixel sizes, converted once from dp in the constructor.
     */
    private final int mDefaultHeight;
    private final int mIconSize;
    private final int mTextGap;
    private final int mTagPadding;

    public GradientTabStrip(Context context) {
        this(context, null);
    }

    public GradientTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultHeight = dp(56);
        mIconSize = dp(26);
        mTextGap = dp(2);
        mTagPadding = dp(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        mTagPaint.setColor(TAG_BG_COLOR);
        mTagTextPaint.setColor(Color.WHITE);
        mTagTextPaint.setTextAlign(Paint.Align.CENTER);
        mTagTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics()));
    }

    /**
     * The result is truncated to whole pixels: at density 2.75, dp(26) = 71.5 and becomes 71.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * requestLayout is needed because the tab count may change, and invalidate redraws the icons.
     */
    public void setAdapter(GradientTabAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    @Override
    protected int getItemCount() {
        // When set, the own adapter decides the count even if a pager is bound, so the title
        // lookup must guard its index.
        if (mAdapter != null) {
            return mAdapter.getCount();
        }
        PagerAdapter pagerAdapter = getPagerAdapter();
        return pagerAdapter == null ? 0 : pagerAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding is added on top of the 56dp default. resolveSize lets an exact height spec
        // replace this value and an at-most spec cap it.
        int height = Math.max(mDefaultHeight, getSuggestedMinimumHeight())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The page title of tab {@code position}, from the bound pager's adapter. */
    private CharSequence getTitle(int position) {
        PagerAdapter pagerAdapter = getPagerAdapter();
        // With no bound pager, titles can still come from an own adapter that is also a
        // PagerAdapter.
        if (pagerAdapter == null && mAdapter instanceof PagerAdapter) {
            pagerAdapter = (PagerAdapter) mAdapter;
        }
        // The count may come from the own adapter and exceed the pager's, so such tabs draw
        // without a title instead of calling getPageTitle out of range.
        if (pagerAdapter != null && position < pagerAdapter.getCount()) {
            return pagerAdapter.getPageTitle(position);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count <= 0 || mAdapter == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Tabs split the inner width evenly: 1080px wide with no padding and 4 tabs gives 270px
        // each.
        float itemWidth = (float) (getWidth() - left - getPaddingRight()) / count;
        int contentHeight = getHeight() - top - getPaddingBottom();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // The icon shrinks so it and the title fit. With a content height of 30px, a text height
        // of 13px and a 2px gap, it is min(26dp, 15) = 15px. Below zero the size is clamped to 0.
        int iconSize = (int) Math.min(mIconSize, Math.max(0, contentHeight - textHeight - mTextGap));
        float blockHeight = iconSize + mTextGap + textHeight;
        // The icon, gap and title form one block, centred vertically in the padded area.
        float blockTop = top + (contentHeight - blockHeight) / 2f;

        for (int i = 0; i < count; i++) {
            float fraction = getSelectedFraction(i);
            float centerX = left + itemWidth * i + itemWidth / 2f;
            int iconLeft = (int) (centerX - iconSize / 2f);
            int iconTop = (int) blockTop;

            Drawable normal = mAdapter.getNormalDrawable(i, getContext());
            Drawable selected = mAdapter.getSelectedDrawable(i, getContext());
            // The alphas are complementary: at fraction 0.3 the normal icon draws at 0.7 and the
            // selected one at 0.3, both in the same square.
            drawIcon(canvas, normal, iconLeft, iconTop, iconSize, 1f - fraction);
            drawIcon(canvas, selected, iconLeft, iconTop, iconSize, fraction);

            CharSequence title = getTitle(i);
            if (!TextUtils.isEmpty(title)) {
                mTextPaint.setColor(blendColor(NORMAL_TEXT_COLOR, SELECTED_TEXT_COLOR, fraction));
                // Leaves one gap on each side so neighbouring titles don't touch.
                String text = TextUtils.ellipsize(title, mTextPaint,
                        itemWidth - mTextGap * 2, TextUtils.TruncateAt.END).toString();
                // Subtracting the negative ascent puts the text's top one gap below the icon.
                canvas.drawText(text, centerX, blockTop + iconSize + mTextGap - fm.ascent, mTextPaint);
            }

            if (mAdapter.isTagEnable(i)) {
                // The badge is centred on the icon's top right corner.
                drawTag(canvas, mAdapter.getTag(i), iconLeft + iconSize, iconTop);
            }
        }
    }

    private static void drawIcon(Canvas canvas, Drawable drawable, int left, int top, int size, float alpha) {
        if (drawable == null || alpha <= 0f) {
            return;
        }
        // mutate keeps the alpha set here from spreading to other drawables that share state with
        // one the adapter returns.
        drawable = drawable.mutate();
        drawable.setBounds(left, top, left + size, top + size);
        // Values above 1 are capped, so an alpha of 0.5 becomes 127.
        drawable.setAlpha((int) (255 * Math.min(1f, alpha)));
        drawable.draw(canvas);
    }

    /** A red pill centered on the icon's top right corner holding the tag text. */
    private void drawTag(Canvas canvas, String tag, float cornerX, float cornerY) {
        Paint.FontMetrics fm = mTagTextPaint.getFontMetrics();
        // A quarter of the padding sits above and below the text.
        float height = fm.descent - fm.ascent + mTagPadding / 2f;
        String text = tag == null ? "" : tag;
        // The width is never less than the height, so a one-character tag stays round instead of
        // narrow.
        float width = Math.max(height, mTagTextPaint.measureText(text) + mTagPadding * 2);
        if (TextUtils.isEmpty(text)) {
            // a dot only
            height = width = mTagPadding * 2;
        }
        mTagRect.set(cornerX - width / 2f, cornerY - height / 2f, cornerX + width / 2f, cornerY + height / 2f);
        canvas.drawRoundRect(mTagRect, height / 2f, height / 2f, mTagPaint);
        if (!TextUtils.isEmpty(text)) {
            // Offsetting by the middle of ascent and descent centres the glyphs vertically in the
            // pill.
            float baseline = mTagRect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, mTagRect.centerX(), baseline, mTagTextPaint);
        }
    }

    private static int blendColor(int from, int to, float fraction) {
        // The fraction is clamped to 0..1 and each channel is interpolated and truncated: halfway
        // from 0 to 255 gives 127.
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    /**
     * What the strip needs of its tabs besides the pager's titles: count, icons and badges.
     */
    public interface GradientTabAdapter {
        int getCount();

        /** True when tab {@code position} shows a badge. */
        boolean isTagEnable(int position);

        /** The badge text of tab {@code position}. */
        String getTag(int position);

        Drawable getNormalDrawable(int position, Context context);

        Drawable getSelectedDrawable(int position, Context context);
    }
}
