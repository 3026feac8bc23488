/*
 * Represents one image file by its path and byte size, the unit stored in Album file lists. It
 * reports URIIMAGE as its type and parcels only the path and size.
 */
package com.lanvilio.videophone.common.wrapper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UriImage extends MediaObject implements Parcelable{
    private String path;

    public UriImage() {
        super();
    }

    /**
     * Reads the path and then the size, matching writeToParcel, so the other MediaObject fields
     * come back at their defaults.
     */
    protected UriImage(Parcel in) {
        this.path = in.readString();
        this.size = in.readLong();
    }

    public static final Parcelable.Creator<UriImage> CREATOR = new Parcelable.Creator<UriImage>() {
        @Override
        public UriImage createFromParcel(Parcel source) {
            return new UriImage(source);
        }

        @Override
        public UriImage[] newArray(int size) {
            return new UriImage[size];
        }
    };

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public Type getType() {
        return Type.URIIMAGE;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UriImage){
            UriImage uriImage = (UriImage) o;
            // Two images are equal when both path and size match, so the same path with sizes 100
            // and 200 gives two unequal objects.
            return this.path.equals(uriImage.getPath())
                    && this.size == uriImage.getSize();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashing only the path keeps equal objects hashing alike, because equal objects always
        // share a path.
        if (!TextUtils.isEmpty(this.path)){
            return this.path.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeLong(this.size);
    }
}
