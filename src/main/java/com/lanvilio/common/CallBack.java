/*
 * Base for result handlers: subclasses implement onSuccess, onFailure only logs by default, and a
 * Releasable flag lets an owner mark the callback released so that callers can skip delivering
 * results to it.
 */
package com.lanvilio.common;

import com.lanvilio.base.util.YLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CallBack<Result, ErrorMsg> {
    private static final String TAG = "LogicCallBack";

    private Releasable mReleasable;

    public Releasable getReleasable() {
        return mReleasable;
    }

    /**
     * Passing one Releasable to several callbacks lets a single setRelease(true) silence all of
     * them at once.
     */
    public CallBack(Releasable releasable) {
        mReleasable = releasable;
    }

    public CallBack() {
        mReleasable = new Releasable();
    }

    public abstract void onSuccess(Result result);

    public void onFailure(ErrorMsg msg) {
        YLog.e(TAG, String.valueOf(msg));
    }

    public static class Releasable {
        private AtomicBoolean mIsRelease = new AtomicBoolean(false);

        public boolean isRelease() {
            return mIsRelease.get();
        }

        public void setRelease(boolean release) {
            mIsRelease.set(release);
        }
    }
}
