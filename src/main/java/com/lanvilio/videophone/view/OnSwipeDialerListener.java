package com.lanvilio.videophone.view;

/**
 * Receives the horizontal drag that a SwipeBackLayout hands on instead of moving itself.
 */
public interface OnSwipeDialerListener {
    /**
     * The finger has moved {@code dealtX} pixels horizontally since the drag began.
     */
    void onStartSwipeDialer(int dealtX);

    /**
     * The finger was lifted; the drag is over.
     */
    void onEndSwipeDialer();
}
