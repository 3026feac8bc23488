/*
 * Measures elapsed wall-clock time between paired start and end calls for each string tag, logs
 * each result, and keeps the largest delay seen per tag for a sorted dump. It also logs a
 * frames-per-second figure per tag over windows of a little more than two seconds. All state lives
 * in static maps guarded by the class lock. startTrack records a start time; endTrack or
 * endTrackWithWarning consumes it and passes the delay to trackMaxDelay; dumpMaxDelayList reads
 * the stored maxima. An end call with no pending start for its tag does nothing.
 */
package com.lanvilio.base.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PerformanceTrack {

    private static final String TAG = PerformanceTrack.class.getSimpleName();

    /**
     * Pending start times by tag. Starting a tag again before ending it replaces its start time,
     * and ending removes it, so each start is measured once.
     */
    private static HashMap<String, Long> mMap = new HashMap<>();
    private static HashMap<String, FrameRate> mFrameRates = new HashMap<>();
    private static HashMap<String, MaxDelay> mMaxDelayMap = new HashMap<>();

    // 最多的跟踪函数为50个
    private static final int MAX_COUNT = 50;

    /**
     * Compile-time constant, so every method body runs; if it were false, each public method would
     * do nothing.
     */
    private static final boolean DEBUG = true;

    public static synchronized void startTrack(String tag) {
        if (DEBUG) {
            mMap.put(tag, System.currentTimeMillis());
        }
    }

    public static synchronized void endTrack(String tag) {
        if (DEBUG) {
            if (mMap.containsKey(tag)) {
                long delay = System.currentTimeMillis() - mMap.get(tag);
                YLog.i(TAG, tag + " " + delay);
                mMap.remove(tag);
                trackMaxDelay(tag, delay);
            }
        }
    }

    public static void endTrackWithWarning(String tag) {
        endTrackWithWarning(tag, 500);
    }

    /**
     * Only delays strictly greater than warningDelay are logged at error level. With the 500 ms
     * default, a 500 ms delay is still an info line and 501 ms is a warning.
     */
    public static synchronized void endTrackWithWarning(String tag, int warningDelay) {
        if (DEBUG) {
            if (mMap.containsKey(tag)) {
                long delay = System.currentTimeMillis() - mMap.get(tag);
                if (delay > warningDelay) {
                    YLog.e(TAG, "detect performance bug:" + tag + " " + delay);
                } else {
                    YLog.i(TAG, tag + " " + delay);
                }
                mMap.remove(tag);
                trackMaxDelay(tag, delay);
            }
        }
    }

    /**
     * Not synchronized itself; it is only reached from the synchronized end methods, which already
     * hold the class lock. New tags are added while the map holds at most MAX_COUNT entries, so it
     * can reach MAX_COUNT + 1 entries, after which no tag, new or existing, is updated.
     */
    private static void trackMaxDelay(String tag, long delay) {
        if (DEBUG) {
            if (mMaxDelayMap.size() <= MAX_COUNT) {
                MaxDelay item = mMaxDelayMap.get(tag);
                if (item == null) {
                    item = new MaxDelay();
                    item.tag = tag;
                    item.delay = delay;
                    mMaxDelayMap.put(tag, item);
                }
                // For a new item this comparison is false, since its delay was just set. For an
                // existing one, delays of 120, then 80, then 300 leave 300.
                if (delay > item.delay) {
                    item.delay = delay;
                }
            }
        }
    }

    public static synchronized void dumpMaxDelayList() {
        if (DEBUG) {
            YLog.i(TAG, "dumpMaxDelayList:");
            ArrayList<MaxDelay> list = new ArrayList<>(mMaxDelayMap.values());
            Collections.sort(list, new Comparator<MaxDelay>() {
                @Override
                public int compare(MaxDelay lhs, MaxDelay rhs) {
                    // Orders by delay, largest first, so the slowest tag is logged first.
                    // Comparing instead of subtracting avoids overflow when converting long to
                    // int.
                    return rhs.delay > lhs.delay ? 1 : (rhs.delay < lhs.delay ? -1 : 0);
                }
            });
            for (MaxDelay delay : list) {
                YLog.i(TAG, "maxDelay " + delay.tag + ": " + delay.delay);
            }
        }
    }

    public static synchronized void tractFrameRate(String tag) {
        if (DEBUG) {
            FrameRate rate;
            if (mFrameRates.containsKey(tag)) {
                rate = mFrameRates.get(tag);
            } else {
                rate = new FrameRate();
                rate.reset();
                mFrameRates.put(tag, rate);
            }
            // The call that creates the entry counts as the first frame, and time is measured from
            // that call's reset.
            rate.frames++;
            long time = System.currentTimeMillis() - rate.startTime;
            // Once more than 2000 ms have passed, the rate is logged and the entry is dropped so
            // the next call opens a fresh window; for example, 120 frames over 2400 ms gives 120 *
            // 1000 / 2400 = 50 fps.
            if (time > 2000) {
                float frameRate = rate.frames * 1000.f / time;
                YLog.i(TAG, tag + " frames per second:" + frameRate);
                mFrameRates.remove(tag);
            }
        }
    }

    private static class FrameRate {
        long startTime;
        int frames;

        public void reset() {
            startTime = System.currentTimeMillis();
            frames = 0;
        }
    }

    private static class MaxDelay {
        String tag;
        long delay;
    }
}
