package com.lanvilio.common.listener;

/**
 * Favorite (collected contacts) events from NotifyManager. Every method is a no-op, so a listener
 * overrides only what it needs. Calls may arrive on any thread.
 */
public abstract class FavoriteListener {

    /**
     * The favorite directory became usable (true, after a cloud login with an org directory) or
     * went away (false, after logout or a failed login).
     */
    public void favoriteContactAvailableChanged(boolean available) {
    }

    /**
     * A favorite group was added, edited or deleted; succeed tells whether the server took it.
     */
    public void favoriteContactUpdateResult(boolean succeed) {
    }
}
