package com.lanvilio.utils;

import android.os.AsyncTask;

import com.lanvilio.base.util.YLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link Job}s as AsyncTasks: post() on a shared pool (or on an executor the caller
 * gives), so jobs run side by side; postSingleJob() on one worker thread, so those jobs run one after another in posting order.
 * Each call returns the task, which the caller may cancel; a cancelled job gets no finish().
 * destroy() cancels every job still pending or running (e.g. on logout); posting works again
 * afterwards.
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";

    private static final Set<JobTask<?>> sTasks = Collections.newSetFromMap(new WeakHashMap<JobTask<?>, Boolean>());
    private static volatile ExecutorService sSingleExecutor;

    private ThreadPool() {
    }

    public static <T> AsyncTask post(Job<T> job) {
        return start(job, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the job on the caller's own executor, e.g. one with a thread priority of its own.
     */
    public static <T> AsyncTask post(Job<T> job, Executor executor) {
        return start(job, executor);
    }

    public static <T> AsyncTask postSingleJob(Job<T> job) {
        return start(job, singleExecutor());
    }

    public static void destroy() {
        List<JobTask<?>> tasks;
        synchronized (sTasks) {
            tasks = new ArrayList<>(sTasks);
            sTasks.clear();
        }
        YLog.i(TAG, "destroy: cancelling " + tasks.size() + " job(s)");
        for (JobTask<?> task : tasks) {
            task.cancel(true);
        }
    }

    private static <T> AsyncTask start(Job<T> job, Executor executor) {
        JobTask<T> task = new JobTask<>(job);
        synchronized (sTasks) {
            sTasks.add(task);
        }
        task.executeOnExecutor(executor);
        return task;
    }

    private static Executor singleExecutor() {
        if (sSingleExecutor == null) {
            synchronized (ThreadPool.class) {
                if (sSingleExecutor == null) {
                    sSingleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger();

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "ThreadPool-single-" + mCount.incrementAndGet());
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return sSingleExecutor;
    }

    private static void forget(JobTask<?> task) {
        synchronized (sTasks) {
            sTasks.remove(task);
        }
    }

    private static class JobTask<T> extends AsyncTask<Void, Void, T> {
        private final Job<T> mJob;

        JobTask(Job<T> job) {
            mJob = job;
        }

        @Override
        protected T doInBackground(Void... params) {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            if (mJob.getName() != null) {
                thread.setName(mJob.getName());
            }
            try {
                return mJob.run();
            } finally {
                thread.setName(oldName);
            }
        }

        @Override
        protected void onPostExecute(T result) {
            forget(this);
            mJob.finish(result);
        }

        @Override
        protected void onCancelled(T result) {
            forget(this);
        }
    }
}
