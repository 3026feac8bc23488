package com.lanvilio.videophone.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line TextView for a name followed by a count, such as "Sales (12)". When both do not fit,
 * the middle of the name gives way to an ellipsis and the count stays whole: "Sal…ment (12)".
 */
public class MiddleEllipseTextView extends TextView {

    private String mName = "";
    private String mCount = "";
    private boolean mHasParts;
    private int mFittedWidth = -1;

    public MiddleEllipseTextView(Context context) {
        super(context);
        init();
    }

    public MiddleEllipseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiddleEllipseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
    }

    /**
     * Shows {@code name} followed by {@code count}; either may be null or empty.
     */
    public void setText(String name, String count) {
        mName = name == null ? "" : name;
        mCount = count == null ? "" : count;
        mHasParts = true;
        mFittedWidth = -1;
        super.setText(mName + mCount);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    private void fit(int viewWidth) {
        if (!mHasParts || viewWidth <= 0 || viewWidth == mFittedWidth) {
            return;
        }
        mFittedWidth = viewWidth;
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        TextPaint paint = getPaint();
        String full = mName + mCount;
        if (available <= 0 || paint.measureText(full) <= available) {
            super.setText(full);
            return;
        }
        float nameSpace = available - paint.measureText(mCount);
        CharSequence name = nameSpace > 0
                ? TextUtils.ellipsize(mName, paint, nameSpace, TextUtils.TruncateAt.MIDDLE)
                : "";
        super.setText(name + mCount);
    }
}
