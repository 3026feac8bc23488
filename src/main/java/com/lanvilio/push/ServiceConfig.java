/*
 * Parcelable settings for the foreground service notification, carried in the intent extras from
 * NotifyService.start to onStartCommand.
 */
package com.lanvilio.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 前台Service通知栏配置信息
 */
public class ServiceConfig implements Parcelable {

    /**
     * 通知栏icon
     */
    public int icon = 0;

    /**
     * 通知内容
     */
    public String contentText = "";

    /**
     * 是否显示关闭按钮
     */
    public boolean isShowCloseButton = true;

    /**
     * 是否允许自动启动Service
     */
    public boolean autoStartService = true;

    /**
     * 通知栏ID
     */
    public int notifyId;


    public ServiceConfig() {

    }

    /**
     * Fields must be read in the order writeToParcel writes them: icon, text, two booleans as
     * bytes, then notifyId. Changing one side alone shifts every later value.
     */
    protected ServiceConfig(Parcel in) {
        icon = in.readInt();
        // May come back null if a null text was written, even though the field defaults to an
        // empty string.
        contentText = in.readString();
        isShowCloseButton = in.readByte() != 0;
        autoStartService = in.readByte() != 0;
        notifyId = in.readInt();
    }

    public static final Creator<ServiceConfig> CREATOR = new Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            return new ServiceConfig(in);
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(contentText);
        // Parcel booleans are stored as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (isShowCloseButton ? 1 : 0));
        dest.writeByte((byte) (autoStartService ? 1 : 0));
        dest.writeInt(notifyId);
    }
}
