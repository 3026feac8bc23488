/*
 * Owns one lazily created business manager per protocol number, 0 to 2, and routes observers to
 * them. getManager builds a manager on first request using double-checked locking, publishing a
 * fresh copy of the volatile array so readers outside the lock see either the old array or a fully
 * filled new one. addObserver and removeObserver ask each observer for its protocols through
 * deliveryByManager and forward it to the matching managers. onDestroy calls onDestroy on every
 * manager created so far.
 */
package com.lanvilio.videophone.base.core;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.core.imp.EventManager;
import com.lanvilio.videophone.base.core.imp.LogicManager;
import com.lanvilio.videophone.base.core.imp.UploadPictureManager;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public class LanvilioRuntime extends AppRuntime {
    /**
     * Static, so one lock is shared by all instances.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    private static final int MANAGER_START = -1;
    public static final int PROTOCOL_LOGIC = 0;
    public static final int PROTOCOL_EVENT = 1;
    public static final int PROTOCOL_UPLOAD_PICTURE = 2;
    private static final int MANAGER_END = 3;
    private volatile BusinessManager[] arrManagers;

    /**
     * 退出Exit======================
     */
    @Override
    public void onDestroy() {
        if (arrManagers == null) {
            return;
        }
        for (int start = 0; start < MANAGER_END; start++) {
            BusinessManager manager = arrManagers[start];
            if (manager != null) {
                // A failure in one manager is logged and the loop continues, so the remaining
                // managers are still destroyed.
                try {
                    manager.onDestroy();
                } catch (Throwable e) {
                    YLog.e("ElnRuntime", "", e);
                }
            }
        }
    }

    /**
     * Manager 操作=====================begin
     */
    @Override
    public BusinessManager getManager(int protocol) {


        // Valid ids run from 0 to MANAGER_END - 1; e.g. protocol 3 throws with a message ending in
        // [0,2].
        if (protocol <= MANAGER_START || protocol >= MANAGER_END) {
            throw new IllegalArgumentException("manager id=" + protocol + " isn't valid[0," + (MANAGER_END - 1) + "].");
        }

        if (arrManagers == null) {
            lock.lock();
            try {
                if (arrManagers == null) {
                    arrManagers = new BusinessManager[MANAGER_END];
                }
            } finally {
                lock.unlock();
            }
        }

        BusinessManager businessManager = arrManagers[protocol];
        if (businessManager == null) {

            lock.lock();
            try {
                // Read again under the lock because another thread may have created the manager
                // between the unlocked check and lock().
                businessManager = arrManagers[protocol];

                if (businessManager == null) {
                    try {
                        businessManager = createManager(protocol);
                    } catch (Throwable e) {
                        YLog.e("ElnRuntime", "getManager()", e);
                    }

                    // The new array is filled before it is assigned to the volatile field, so no
                    // reader sees a half-updated array.
                    BusinessManager[] copy = Arrays.copyOf(arrManagers, MANAGER_END);
                    copy[protocol] = businessManager;
                    arrManagers = copy;
                }

            } finally {
                lock.unlock();
            }
        }

        return businessManager;
    }

    private BusinessManager createManager(int protocol) {
        switch (protocol) {
            case PROTOCOL_LOGIC:
                return new LogicManager();
            case PROTOCOL_EVENT:
                return new EventManager();
            case PROTOCOL_UPLOAD_PICTURE:
                return new UploadPictureManager();
            default:
                return null;
        }
    }

    /**
     * Manager 操作=====================end
     */
    public void addObserver(BusinessObserver observer) {
        if (observer == null) {
            return;
        }
        int[] protocols = observer.deliveryByManager();

        if (protocols == null || protocols.length == 0) {
            return;
        }

        for (int protocol : protocols) {

            if (protocol <= MANAGER_START || protocol >= MANAGER_END) {
                return;
            }

            // The manager is created here on the first subscription for its protocol.
            BusinessManager manager = getManager(protocol);

            if (manager == null) {
                return;
            }

            manager.addObserver(observer);
        }

    }

    public void removeObserver(BusinessObserver observer) {
        if (observer == null) {
            return;
        }
        int[] protocols = observer.deliveryByManager();

        if (protocols == null || protocols.length == 0) {
            return;
        }

        for (int protocol : protocols) {

            if (protocol <= MANAGER_START || protocol >= MANAGER_END) {
                return;
            }

            // getManager also creates a manager here if none exists yet.
            BusinessManager manager = getManager(protocol);

            if (manager == null) {
                return;
            }

            manager.removeObserver(observer);

        }
    }
}
