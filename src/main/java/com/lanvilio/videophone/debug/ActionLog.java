/*
 * Writes a debug log line naming the touch action of a motion event under the given tag.
 */
package com.lanvilio.videophone.debug;

import android.view.MotionEvent;

import com.lanvilio.base.util.YLog;

public class ActionLog {
    public static void logAction(MotionEvent event, String tag) {

        // getAction keeps the pointer index bits, so multi-touch pointer events and any other
        // action fall through to the unknown-action line.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                YLog.d(tag, "action move");
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                YLog.d(tag, "action cancel");
                break;
            }
            case MotionEvent.ACTION_UP: {
                YLog.d(tag, "action up");
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                YLog.d(tag, "action down");
                break;
            }
            default: {
                YLog.d(tag, "unknow action");
            }
        }
    }
}
