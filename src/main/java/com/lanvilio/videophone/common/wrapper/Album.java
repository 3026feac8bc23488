/*
 * Describes one image folder: a folder name, a cover path, a count and the list of UriImage
 * entries, and it can pass between Android components as a Parcelable. The cover path and the
 * count are filled lazily from the file list when they are unset, so an album built only by adding
 * images still reports both.
 */
package com.lanvilio.videophone.common.wrapper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Album extends MediaObject implements Parcelable {
    /**
     * Folder name used for the combined album that holds every image, whatever its directory.
     */
    public static final String ALL = "ALL";
    private String firstImagePath;
    private String folderName;
    private int counts;
    private List<UriImage> fileList;

    public Album() {
        super();
        fileList = new ArrayList<>();
    }

    public String getFirstImagePath() {
        // The first entry's path is cached on the first read, and a non-empty path that was set
        // explicitly always wins over the list.
        if (TextUtils.isEmpty(firstImagePath)
                && fileList != null
                && !fileList.isEmpty()) {
            firstImagePath = fileList.get(0).getPath();
        }
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getCounts() {
        // A zero count is treated as unset and replaced by the list size, so three added images
        // give 3; the cached number then stays even if the list changes.
        if (counts == 0
                && fileList != null
                && !fileList.isEmpty()) {
            counts = fileList.size();
        }
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public List<UriImage> getFileList() {
        return fileList;
    }

    public void setFileList(List<UriImage> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.firstImagePath);
        parcel.writeString(this.folderName);
        parcel.writeInt(this.counts);
        parcel.writeTypedList(this.fileList);
    }

    protected Album(Parcel in) {
        this.firstImagePath = in.readString();
        this.folderName = in.readString();
        this.counts = in.readInt();
        this.fileList = in.createTypedArrayList(UriImage.CREATOR);
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
