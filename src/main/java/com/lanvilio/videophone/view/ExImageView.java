/*
 * Image view that, when a scale mode is set by attribute, sizes itself from one offered dimension
 * using percentages, and otherwise measures as a normal image view. In width mode with scaleWidth
 * 100 and scaleHeight 50, an offered width of 400 px gives 400 × 200. The one-argument constructor
 * reads no attributes, so its mode stays at the default and standard measuring applies.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanvilio.videophone.R;

public class ExImageView extends AppCompatImageView {
    /**
     * Only 2 and 3 change measuring; any other value, including the default 4, falls through to
     * super.
     */
    private static final int SCALE_TYPE_RELATIVE_NULL         = 4;
    private static final int SCALE_TYPE_RELATIVE_THIS_HEIGHT  = 3;
    private static final int SCALE_TYPE_RELATIVE_THIS_WIDTH   = 2;

    private int scaleType   = SCALE_TYPE_RELATIVE_NULL;
    private int scaleWidth  = 0;
    private int scaleHeight = 0;

    public ExImageView(Context context) {
        super(context);
    }

    public ExImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs, defStyleAttr);
    }

    public ExImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initParams(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array;
        array = context.obtainStyledAttributes(attrs, R.styleable.ExImageView, defStyleAttr, 0);

        scaleType = array.getInt(1, SCALE_TYPE_RELATIVE_NULL);
        scaleHeight = array.getInt(0, 0);
        scaleWidth = array.getInt(2, 0);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (scaleType){
            case SCALE_TYPE_RELATIVE_THIS_WIDTH:{
                // The spec variables are reused to hold pixel sizes, and the mode bits of the
                // offered spec are ignored, so an unspecified spec of size 0 yields 0 × 0.
                widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = widthMeasureSpec * scaleHeight / 100;
                setMeasuredDimension(widthMeasureSpec * scaleWidth / 100, heightMeasureSpec);
                break;
            }
            case SCALE_TYPE_RELATIVE_THIS_HEIGHT:{
                heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
                // Both sides come from the offered height: the measured width is height ×
                // scaleWidth / 100 and the measured height is height × scaleHeight / 100, with
                // integer truncation; 300 px with 50 and 100 gives 150 × 300.
                widthMeasureSpec = heightMeasureSpec * scaleHeight / 100;
                setMeasuredDimension(heightMeasureSpec * scaleWidth / 100, widthMeasureSpec);
                break;
            }
            default:{
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
            }
        }
    }
}
