/*
 * An AppCompatEditText that only loads an eye drawable. It is taken from the first PwdEditText
 * styleable attribute when the view is inflated with attributes, or else from a default selector
 * resource.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lanvilio.videophone.R;

public class PwdEditText extends AppCompatEditText {
    private static final String TAG = PwdEditText.class.getSimpleName();

    public PwdEditText(Context context) {
        super(context);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearDrawable(context, attrs, 0);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearDrawable(context, attrs, defStyleAttr);
        init();
    }

    private void initClearDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads index 0 with the given default style attribute and recycles the TypedArray right
        // after. The result is null when the attribute is unset, which init then fills.
        TypedArray attrArray = context.obtainStyledAttributes(attrs,
                R.styleable.PwdEditText,
                defStyleAttr, 0);
        mEyeDrawable = attrArray.getDrawable(0);
        attrArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private Drawable mEyeDrawable;

    /**
     * Must run after initClearDrawable so that a drawable from attributes is not replaced by the
     * default.
     */
    public void init() {

        if (mEyeDrawable == null) {
            mEyeDrawable = getResources().getDrawable(R.drawable.icon_clear_red_selector);
        }

    }
}
