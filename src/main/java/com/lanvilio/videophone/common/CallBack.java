/*
 * Abstract callback that hands a result or an error back from the logic layer. Each instance holds
 * a Releasable with an atomic flag that callers can set to mark the callback as released. The
 * no-arg constructor makes a fresh flag, and the other constructor shares a flag that is passed
 * in.
 */
package com.lanvilio.videophone.common;

import com.lanvilio.base.util.YLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用来接受逻辑层的回调数据和错误信息
 *
 * @param <Result> 回调结果类型
 * @param <ErrorMsg> 错误信息类型
 */
public abstract class CallBack<Result, ErrorMsg>
{
    private static final String TAG = "LogicCallBack";

    public Releasable getReleasable()
    {
        return mReleasable;
    }

    private Releasable mReleasable;

    /**
     * Passing one Releasable to several callbacks lets a single setRelease(true) mark all of them
     * as released.
     */
    public CallBack(Releasable releasable)
    {
        mReleasable = releasable;
    }

    public CallBack()
    {
        mReleasable = new Releasable();
    }

    /**
     * 成功回调方法
     */
    public abstract void onSuccess(Result result);

    public void onSuccessInThread(Result result){}

    /**
     * 默认失败的回调
     */
    public void onFailure(ErrorMsg o)
    {
        // Default failure handling only logs the error. String.valueOf turns a null error into the
        // text "null" instead of throwing.
        YLog.e(TAG, String.valueOf(o));
    }

    public static class Releasable
    {

        private AtomicBoolean mIsRelease = new AtomicBoolean(false);

        public boolean isRelease()
        {
            return mIsRelease.get();
        }

        public void setRelease(boolean release)
        {
            mIsRelease.set(release);
        }
    }
}
