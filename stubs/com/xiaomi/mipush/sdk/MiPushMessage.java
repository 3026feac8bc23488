/*
 * Replacement (stand-in) for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushMessage, which is
 * not served by any registry. Holds the fields the app's receiver (videophone/util/YLXiMiReceiver)
 * reads; the setters let a test (or MiPushClient.deliverMessage) build a message the way the push
 * server would send it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String title;
    private String description;
    private String content;
    private HashMap<String, String> extra = new HashMap<String, String>();
    private int notifyId;
    /**
     * 1: a pass-through message handed to the app only; 0: a notification message the push
     * service shows in the status bar.
     */
    private int passThrough;

    public MiPushMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public MiPushMessage setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MiPushMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MiPushMessage setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MiPushMessage setContent(String content) {
        this.content = content;
        return this;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public MiPushMessage setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
        return this;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public MiPushMessage setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public MiPushMessage setPassThrough(int passThrough) {
        this.passThrough = passThrough;
        return this;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description=" + description
                + ", content=" + content + ", extra=" + extra + ", notifyId=" + notifyId
                + ", passThrough=" + passThrough + "}";
    }
}
