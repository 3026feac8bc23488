/*
 * Hands objects between components by a generated string key. putValue stores a value and returns
 * its key, and getValue returns that value once and removes it, so each value can be read a single
 * time. One lock guards the shared map across threads.
 */
package com.lanvilio.lib.ylalbum.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 临时键值对管理类
 */
public class TempValueManager {
    private ReentrantLock mLock = new ReentrantLock();
    private HashMap<String, Object> mValueMap = new HashMap<>();
    private AtomicInteger mId = new AtomicInteger(1);

    private static TempValueManager mInstance;

    private TempValueManager() {

    }

    public static synchronized TempValueManager getInstance() {
        if (mInstance == null) {
            mInstance = new TempValueManager();
        }
        return mInstance;
    }

    /**
     * 获取临时值
     * 获取值后，该值会从缓存中删除
     */
    public <T> T getValue(String key) {
        Object obj = null;
        mLock.lock();
        try {
            obj = mValueMap.get(key);
            mValueMap.remove(key);
        } finally {
            mLock.unlock();
        }
        // The cast is unchecked: a key that is absent or already taken yields null, and asking for
        // the wrong type fails at the caller's assignment.
        return (T) obj;
    }

    /**
     * 缓存值
     *
     * @return value对应的key，用于后续获取
     */
    public String putValue(Object value) {
        String key = null;
        mLock.lock();
        try {
            // The key is the current time in milliseconds plus a counter that starts at 1.
            key = String.valueOf(new Date().getTime() + mId.getAndIncrement());
            mValueMap.put(key, value);
        } finally {
            mLock.unlock();
        }
        return key;
    }
}
