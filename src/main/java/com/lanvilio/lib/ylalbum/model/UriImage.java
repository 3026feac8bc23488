package com.lanvilio.lib.ylalbum.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One image of the media store as the album lists it: its file path, size, media-store id, pixel
 * size and the orientation the store records.
 */
public class UriImage implements Parcelable {
    private String path;
    private long size;
    /**
     * MediaStore.Images.Media._ID, the key of the store's thumbnails.
     */
    private long id;
    private int width;
    private int height;
    /**
     * Clockwise rotation recorded in the store (0, 90, 180 or 270).
     */
    private int degrees;

    public UriImage() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UriImage(Parcel in) {
        this.path = in.readString();
        this.size = in.readLong();
        this.id = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.degrees = in.readInt();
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDegrees() {
        return degrees;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Two images are the same when path and size match, so a copy that came back through a
     * Parcel is still found in the checked list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof UriImage) {
            UriImage uriImage = (UriImage) o;
            return TextUtils.equals(this.path, uriImage.getPath())
                    && this.size == uriImage.getSize();
        }
        return false;
    }

    /**
     * The hash uses only the path, so equal images hash alike.
     */
    @Override
    public int hashCode() {
        return this.path == null ? 0 : this.path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeLong(this.size);
        parcel.writeLong(this.id);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.degrees);
    }
}
