/*
 * A ListView whose width is that of its widest child, computed once and cached in mWidth, then
 * written into every visible child's layout params so all rows share it. The height stays whatever
 * ListView measured.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapListView extends ListView {
    private int mWidth = 0;

    public WrapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = getMeasuredHeight();

        int listWidth = mWidth;
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The width is only computed while mWidth is 0, so later passes reuse the first result;
        // setListWidth(0) makes the next measure recompute from the children present then.
        if (mWidth == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                listWidth = Math.max(listWidth, getChildAt(i).getMeasuredWidth());
            }

            mWidth = listWidth;
        }

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().width = mWidth;
        }

        width = mWidth;

        setMeasuredDimension(width, height);
    }

    protected void setListWidth(int width) {
        mWidth = width;

        System.out.println("setWidth");
    }
}
