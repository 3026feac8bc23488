package com.lanvilio.videophone.common;

/**
 * Told when the home screen switches its tab, so a page can drop the panes it opened.
 */
public interface onTabChangedListener {
    void onTabChanged();
}
