/*
 * Bundles a type number, an optional UploadPictureItem and a title into one list entry, and it can
 * pass between Android components as a Parcelable.
 */
package com.lanvilio.videophone.common.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedBackUploadListItem implements Parcelable{

    private int mType;
    private UploadPictureItem mData;
    private String mTitle;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public UploadPictureItem getmData() {
        return mData;
    }

    public void setmData(UploadPictureItem mData) {
        this.mData = mData;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public FeedBackUploadListItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order type, data, title, and the Parcel constructor must read
        // them back in exactly that order or the values shift.
        dest.writeInt(this.mType);
        dest.writeParcelable(this.mData, flags);
        dest.writeString(this.mTitle);
    }

    protected FeedBackUploadListItem(Parcel in) {
        this.mType = in.readInt();
        // The class loader of UploadPictureItem lets the nested parcelable be rebuilt, and a null
        // mData is written and read back as null.
        this.mData = in.readParcelable(UploadPictureItem.class.getClassLoader());
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<FeedBackUploadListItem> CREATOR = new Parcelable.Creator<FeedBackUploadListItem>() {
        @Override
        public FeedBackUploadListItem createFromParcel(Parcel source) {
            return new FeedBackUploadListItem(source);
        }

        @Override
        public FeedBackUploadListItem[] newArray(int size) {
            return new FeedBackUploadListItem[size];
        }
    };
}
