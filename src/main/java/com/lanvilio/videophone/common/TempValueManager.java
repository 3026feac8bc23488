/*
 * A lazily created singleton that stores a Model under a generated string key and hands it back
 * once. getValue removes the entry as it reads it, so a second call with the same key returns
 * null. A ReentrantLock guards the HashMap during both put and take.
 */
package com.lanvilio.videophone.common;

import com.lanvilio.common.data.Model;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class TempValueManager {

    public static synchronized TempValueManager getInstance() {
        if (instance == null) {
            instance = new TempValueManager();
        }
        return instance;
    }

    private static TempValueManager instance = null;
    private ReentrantLock mLock = new ReentrantLock();
    private HashMap<String, Model> mValueMap = new HashMap<>();
    private AtomicInteger mId = new AtomicInteger(1);

    private TempValueManager() {
    }


    public Model getValue(String key) {
        mLock.lock();
        try {
            Model value = mValueMap.get(key);
            mValueMap.remove(key);
            return value;
        } finally {
            mLock.unlock();
        }
    }

    public String putValue(Model value) {
        mLock.lock();
        try {
            // The key is the current time in milliseconds plus a counter that starts at 1, added
            // as numbers. For example, time 1000 with counter 1 gives "1001".
            String key = String.valueOf(new Date().getTime() + mId.getAndIncrement());
            mValueMap.put(key, value);
            return key;
        } finally {
            mLock.unlock();
        }
    }
}
