package com.lanvilio.videophone.common.wrapper;

public class Calllog {

    /**
     * These protocol numbers differ from AccountConstant: AUTO is 3 here but 0 there.
     */
    public static final int PROTOCOL_H323 = 1;
    public static final int PROTOCOL_SIP = 2;
    public static final int PROTOCOL_AUTO = 3;

    /**
     * Types are bit flags that can be combined; TYPE_ALL 0x0f = 1|2|4|8 covers all four.
     */
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_OUTGOING = 1;
    public static final int TYPE_INCOMING = 1 << 1;
    public static final int TYPE_MISSCALL = 1 << 2;
    public static final int TYPE_CONFERENCE = 1 << 3;
    public static final int TYPE_ALL = 0x0f;

    protected long mId;

    protected String name;
    public String number;
    public long createTime;
    public int duration;
    public int type;
    public boolean isVideoTalk;
    public int protocol;

    public long getId() {
        return mId;
    }

    /**
     * A cached contact name for the number wins over the stored name. An empty cache result falls
     * back to the stored name.
     */
    public String getName() {
        String name = ContactManager.getInstance().getCachedName(number);
        if (name.isEmpty()) {
            name = this.name;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        String log = "";
        log += " mId:" + mId;
        log += " name:" + name;
        log += " number:" + number;
        log += " duration:" + duration;
        log += " type:" + type;
        return log;
    }
}
