/*
 * A Parcelable holding a title, a parent title and a request code, passed to the selector and port
 * range screens so a chosen value can be routed back by request code. writeToParcel writes the two
 * strings and then the int, and the Parcel constructor must read them back in that same order.
 */
package com.lanvilio.videophone.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class Param implements Parcelable {
    protected String mTitle;
    protected String mSuperTitle;
    protected int mRequestCode;

    /**
     * Request codes for the settings selector screens; NetworkFragment uses the static NAT, UDP
     * range and TCP range codes in onActivityResult.
     */
    public static final int REQUEST_CODE_CALL_TYPE = 100;
    public static final int REQUEST_CODE_WLAN = 101;
    public static final int REQUEST_CODE_MOBILE_DATA = 102;
    public static final int REQUEST_CODE_STATIC_NAT = 103;
    public static final int REQUEST_CODE_UDP_PORT_RANGE = 104;
    public static final int REQUEST_CODE_TCP_PORT_RANGE = 105;
    public static final int REQUEST_CODE_ACCOUNT_TYPE = 106;
    public static final int REQUEST_CODE_LOGIN_METHOD = 107;
    public static final int REQUEST_CODE_TRANSFER_TYPE = 108;
    public static final int REQUEST_CODE_NAT_TYPE = 109;
    public static final int REQUEST_CODE_SRTP = 110;
    public static final int REQUEST_CODE_DTMF_TYPE = 111;
    public static final int REQUEST_CODE_DTMF_INFO_TYPE = 112;

    public Param(String title,String superTitle,int requestCode) {
        mTitle = title;
        mSuperTitle = superTitle;
        mRequestCode = requestCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSuperTitle() {
        return mSuperTitle;
    }

    public void setSuperTitle(String superTitle) {
        mSuperTitle = superTitle;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mSuperTitle);
        dest.writeInt(mRequestCode);
    }

    /**
     * Rebuilds a Param through the protected Parcel constructor when the parcel is read.
     */
    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    protected Param(Parcel in) {
        mTitle = in.readString();
        mSuperTitle = in.readString();
        mRequestCode = in.readInt();
    }
}
