/*
 * Replacement (stand-in) for the Xiaomi MiPush SDK's logger interface
 * (com.xiaomi.channel.commonutils.logger.LoggerInterface), which is not served by any registry.
 * Written from the app's caller (videophone/util/PushHelper): the app hands one to
 * com.xiaomi.mipush.sdk.Logger.setLogger and receives the push stand-in's log lines through it.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
