/*
 * Styles a TextView as a count badge: every constructor runs init, which sets white 11 sp bold,
 * centred, single-line text on a red rounded background. Sizes are given in dp and turned into
 * pixels with the screen density, with the fraction cut off. For example, at density 1.5 the side
 * padding is 7 px, from 7.5.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white bold text on a red pill. The text is the count; callers show and
 * hide it with setVisibility.
 */
public class BadgeView extends TextView {

    private static final int BADGE_COLOR = Color.parseColor("#E53935");

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setMinWidth((int) (18 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // 9 dp is half the 18 dp minimum width, so a badge at that width gets fully round ends
        // instead of square corners.
        background.setCornerRadius(9 * density);
        setBackground(background);
    }
}
