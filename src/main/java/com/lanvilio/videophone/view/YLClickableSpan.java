/*
 * A clickable text span drawn without an underline, in the given color, whose click does nothing.
 */
package com.lanvilio.videophone.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class YLClickableSpan extends ClickableSpan {
    private int mColor;

    public YLClickableSpan(int color) {
        super();
        mColor = color;

    }

    @Override public void updateDrawState(TextPaint ds) {
        // A color of 0 leaves the paint's color as it was.
        if (mColor != 0x00) {
            ds.setColor(mColor);
        }
        ds.setUnderlineText(false); 
    }

    @Override
    public void onClick(View widget) {
    }
}
