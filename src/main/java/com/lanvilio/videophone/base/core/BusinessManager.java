/*
 * Base class for managers that keep a list of observers and deliver results to them on the main
 * thread. Observers are added and removed through package-private methods, which LanvilioRuntime
 * calls; subclasses report results with notifyObserver.
 */
package com.lanvilio.videophone.base.core;

import android.os.Looper;
import android.util.AndroidRuntimeException;

import java.util.LinkedList;

public abstract class BusinessManager {
    private LinkedList<BusinessObserver> listObserver;

    /**
     * Delivers a response to all observers, last added first; must be called on the main thread.
     */
    protected void notifyObserver(boolean success, String error, Object data) {
        // Compares thread ids with the main looper's thread, so a call from any other thread
        // throws instead of delivering.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            throw new AndroidRuntimeException("Observer must run UI Thread");
        }
        if (listObserver == null || listObserver.size() == 0) {
            return;
        }
        // Walking from the end means an observer that removes itself in onResponse does not shift
        // the ones not yet visited.
        for (int i = listObserver.size() - 1; i >= 0; i--) {
            BusinessObserver observer = listObserver.get(i);
            if (observer != null) {
                observer.onResponse(success, error, data);
            }
        }
    }

    public void onDestroy() {

    }

    void addObserver(BusinessObserver observer) {
        if (listObserver == null) {
            this.listObserver = new LinkedList<BusinessObserver>();
        }

        // An observer already in the list is not added again, so it gets each response once per
        // manager.
        if (listObserver.contains(observer)) {
            return;
        }


        if (listObserver.contains(observer)) {
            return;
        }
        listObserver.add(observer);
    }

    void removeObserver(BusinessObserver observer) {
        if (listObserver == null || !listObserver.contains(observer)) {
            return;
        }

        if (!listObserver.contains(observer)) {
            return;
        }
        listObserver.remove(observer);
    }
}
