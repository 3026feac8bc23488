/*
 * Holds one picture entry: a type constant, an int resource value, an image path and a boolean
 * flag, and it can pass between Android components as a Parcelable.
 */
package com.lanvilio.videophone.common.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadPictureItem implements Parcelable {

    /**
     * Type constants for mPictureType: ADD is 0, which is also what a newly constructed item
     * holds, while LOCAL is 1.
     */
    public final static int UPLOADPICTUREITEM_TYPE_ADD = 0;

    public final static int UPLOADPICTUREITEM_TYPE_LOCAL = 1;

    int mPictureType;
    int mImageRes;
    String mImagePath;
    boolean mOriginal;

    public int getmPictureType() {
        return mPictureType;
    }

    public void setmPictureType(int mPictureType) {
        this.mPictureType = mPictureType;
    }

    public int getmImageRes() {
        return mImageRes;
    }

    public void setmImageRes(int mImageRes) {
        this.mImageRes = mImageRes;
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public void setmImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public boolean getmOriginal() {
        return mOriginal;
    }

    public void setmOriginal(boolean mOriginal) {
        this.mOriginal = mOriginal;
    }

    public UploadPictureItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, resource, path, flag, and the Parcel constructor mirrors it, so
        // a new field must be added at the same position in both.
        dest.writeInt(this.mPictureType);
        dest.writeInt(this.mImageRes);
        dest.writeString(this.mImagePath);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.mOriginal ? (byte) 1 : (byte) 0);
    }

    protected UploadPictureItem(Parcel in) {
        this.mPictureType = in.readInt();
        this.mImageRes = in.readInt();
        this.mImagePath = in.readString();
        this.mOriginal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UploadPictureItem> CREATOR = new Parcelable.Creator<UploadPictureItem>() {
        @Override
        public UploadPictureItem createFromParcel(Parcel source) {
            return new UploadPictureItem(source);
        }

        @Override
        public UploadPictureItem[] newArray(int size) {
            return new UploadPictureItem[size];
        }
    };
}
