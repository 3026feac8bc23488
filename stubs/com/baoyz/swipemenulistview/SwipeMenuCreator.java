/*
 * Replacement (stand-in) for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView
 * library, not served by any registry). Written from the app's caller
 * (videophone/calllog/CalllogFragment): fills the menu a list row reveals when swiped.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
