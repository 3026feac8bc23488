package com.lanvilio.common.listener;

/**
 * Organisation directory events from NotifyManager. Every method is a no-op, so a listener
 * overrides only what it needs. Calls may arrive on any thread.
 */
public abstract class OrgListener {

    /**
     * The cloud directory became usable (true) or went away (false).
     */
    public void orgCloudContactEnableStatusChanged(boolean enable) {
    }

    /**
     * Nodes of the tree (names, members) changed.
     */
    public void orgNodeChanged() {
    }

    /**
     * The directory finished loading after a login.
     */
    public void orgUpdateFinish() {
    }
}
