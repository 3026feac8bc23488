/*
 * Abstract source of business managers by protocol number, with shutdown hook.
 */
package com.lanvilio.videophone.base.core;

public abstract class AppRuntime {
    public abstract BusinessManager getManager(int protocol);

    /**
     * 退出Exit======================
     */
    public abstract void onDestroy();
}
