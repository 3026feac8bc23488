package com.lanvilio.utils;

/**
 * A piece of background work for {@link ThreadPool}: run() does the work on a pool thread, and
 * finish() then gets its result on the UI thread. finish() is not called when the task was
 * cancelled. The name labels the worker thread while the job runs, for logs and traces.
 */
public abstract class Job<T> {
    private final String mName;

    public Job(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract T run();

    /**
     * Does nothing by default.
     */
    public void finish(T result) {
    }
}
