package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The input field of SearchViewLayout. Its right compound drawable is a clear button: shown only
 * while the field holds text, and a tap on it empties the field.
 */
public class SearchView extends EditText {

    private Drawable mClearDrawable;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isTextEmpty() {
        CharSequence text = getText();
        return text == null || text.length() == 0;
    }

    /**
     * Keeps the right drawable as the clear button and shows it only when there is text.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mClearDrawable = right;
        super.setCompoundDrawables(left, top, isTextEmpty() ? null : right, bottom);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = isTextEmpty() ? null : mClearDrawable;
        if (drawables[2] != right) {
            super.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            int clearLeft = getWidth() - getPaddingRight() - right.getBounds().width()
                    - getCompoundDrawablePadding();
            if (event.getX() >= clearLeft) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
