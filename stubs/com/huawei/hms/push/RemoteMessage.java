/*
 * Replacement (stand-in) for the Huawei HMS Push SDK's com.huawei.hms.push.RemoteMessage, which is
 * not served by any registry. Carries the fields the app's HmsMessageService subclass
 * (videophone/util/YLHWPushReceiver) reads, kept in a Bundle so it can travel in an Intent;
 * RemoteMessage.Builder lets a test build the message the push server would send.
 */
package com.huawei.hms.push;

import android.os.Bundle;

/**
 * Holds a push message's fields in a Bundle copied at construction, so keys the caller adds or
 * removes later do not reach it. The Builder fills the same keys, sets both urgencies to normal
 * until setUrgency changes them together, and stamps the sent time when build() is called. Missing
 * strings read as null, missing urgencies as unknown (0), and a missing ttl or sent time as 0.
 */
public class RemoteMessage {
    static final String KEY_COLLAPSE_KEY = "collapseKey";
    static final String KEY_DATA = "data";
    static final String KEY_FROM = "from";
    static final String KEY_TO = "to";
    static final String KEY_MESSAGE_ID = "messageId";
    static final String KEY_ORIGINAL_URGENCY = "originalUrgency";
    static final String KEY_URGENCY = "urgency";
    static final String KEY_SENT_TIME = "sentTime";
    static final String KEY_MESSAGE_TYPE = "messageType";
    static final String KEY_TTL = "ttl";

    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getCollapseKey() {
        return bundle.getString(KEY_COLLAPSE_KEY);
    }

    public String getData() {
        return bundle.getString(KEY_DATA);
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public String getTo() {
        return bundle.getString(KEY_TO);
    }

    public String getMessageId() {
        return bundle.getString(KEY_MESSAGE_ID);
    }

    public int getOriginalUrgency() {
        return bundle.getInt(KEY_ORIGINAL_URGENCY, PRIORITY_UNKNOWN);
    }

    public int getUrgency() {
        return bundle.getInt(KEY_URGENCY, PRIORITY_UNKNOWN);
    }

    public long getSentTime() {
        return bundle.getLong(KEY_SENT_TIME);
    }

    public String getMessageType() {
        return bundle.getString(KEY_MESSAGE_TYPE);
    }

    public int getTtl() {
        return bundle.getInt(KEY_TTL);
    }

    Bundle toBundle() {
        return new Bundle(bundle);
    }

    /**
     * Builds a message addressed to a token; the sent time is taken when build() is called.
     */
    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString(KEY_TO, to);
            bundle.putInt(KEY_URGENCY, PRIORITY_NORMAL);
            bundle.putInt(KEY_ORIGINAL_URGENCY, PRIORITY_NORMAL);
        }

        public Builder setData(String data) {
            bundle.putString(KEY_DATA, data);
            return this;
        }

        public Builder setFrom(String from) {
            bundle.putString(KEY_FROM, from);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString(KEY_MESSAGE_ID, messageId);
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            bundle.putString(KEY_COLLAPSE_KEY, collapseKey);
            return this;
        }

        public Builder setMessageType(String messageType) {
            bundle.putString(KEY_MESSAGE_TYPE, messageType);
            return this;
        }

        public Builder setTtl(int ttl) {
            bundle.putInt(KEY_TTL, ttl);
            return this;
        }

        public Builder setUrgency(int urgency) {
            bundle.putInt(KEY_URGENCY, urgency);
            bundle.putInt(KEY_ORIGINAL_URGENCY, urgency);
            return this;
        }

        public RemoteMessage build() {
            Bundle b = new Bundle(bundle);
            b.putLong(KEY_SENT_TIME, System.currentTimeMillis());
            return new RemoteMessage(b);
        }
    }
}
