package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvilio.common.ContactManager;

public class Calllog implements Parcelable {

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

    public long mId;

    public String name;
    public String number;
    public long createTime;
    public int duration;
    public int type;
    public boolean isVideoTalk;
    public int protocol;
    /**
     * The engine's stream type: 2 video, anything else audio.
     */
    public int streamType;
    /**
     * True when the far end is a cloud contact (types 1 to 8), so the row shows the cloud icons.
     */
    public boolean cloudCallLog;
    /**
     * The contact the number belongs to when the log was read (a local one first, else a cloud
     * one); null for a stranger.
     */
    public Contact mContact;

    public Calllog() {
    }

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

    /**
     * The name to show for this log: the matched contact's name (a cloud contact only while the
     * cloud is enabled), else the local contact name for the number, else the stored name.
     */
    public String getDisplayName(boolean cloudEnabled) {
        if (mContact != null && !TextUtils.isEmpty(mContact.getName())
                && (mContact.getType() == Contact.TYPE_LOCAL || cloudEnabled)) {
            return mContact.getName();
        }
        return getName();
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

    protected Calllog(Parcel in) {
        mId = in.readLong();
        name = in.readString();
        number = in.readString();
        createTime = in.readLong();
        duration = in.readInt();
        type = in.readInt();
        isVideoTalk = in.readByte() != 0;
        protocol = in.readInt();
        streamType = in.readInt();
        cloudCallLog = in.readByte() != 0;
        mContact = in.readParcelable(Contact.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeLong(createTime);
        dest.writeInt(duration);
        dest.writeInt(type);
        dest.writeByte((byte) (isVideoTalk ? 1 : 0));
        dest.writeInt(protocol);
        dest.writeInt(streamType);
        dest.writeByte((byte) (cloudCallLog ? 1 : 0));
        dest.writeParcelable(mContact, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Calllog> CREATOR = new Creator<Calllog>() {
        @Override
        public Calllog createFromParcel(Parcel in) {
            return new Calllog(in);
        }

        @Override
        public Calllog[] newArray(int size) {
            return new Calllog[size];
        }
    };
}
