/*
 * A LinearLayout that calls a registered callback each time a touch gesture starts on it, then
 * dispatches the event normally without consuming or changing it.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class YLinearLayout extends LinearLayout {
    private IHandleTouchEvent mIHandleTouchEvent;

    public YLinearLayout(Context context) {
        super(context);
    }

    public YLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIHandleTouchEvent(IHandleTouchEvent iHandleTouchEvent) {
        mIHandleTouchEvent = iHandleTouchEvent;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Because this runs in dispatchTouchEvent, the callback fires before any child sees
            // the down event, even if a child goes on to consume it.
            case MotionEvent.ACTION_DOWN:
                if (mIHandleTouchEvent != null) mIHandleTouchEvent.handleTouchEventCallBack();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface IHandleTouchEvent {
        public void handleTouchEventCallBack();
    }
}
