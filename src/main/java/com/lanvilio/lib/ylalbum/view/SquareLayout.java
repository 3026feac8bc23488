/*
 * Relative layout whose height is measured under its width constraint, which makes it square.
 */
package com.lanvilio.lib.ylalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec gives both directions the same rule, so a cell
		// given exactly 300 px of width is also 300 px tall.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
