/*
 * Holds one image folder for the album: its name, its image list, and a cover path and file count
 * that fall back to values derived from the list when unset. All four travel through a Parcel so
 * an instance can pass between components.
 */
package com.lanvilio.lib.ylalbum.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：Album文件夹
 */
public class Album implements Parcelable {

    /**
     * 全部的值
     */
    public final static String ALL = "ALL";
    /**
     * 当前文件夹文件数量
     */
    private int counts;

    /**
     * 文件夹第一张图片的path
     */
    private String firstImagePath;

    /**
     * 文件夹名
     */
    private String folderName;

    /**
     * 文件夹内文件列表
     */
    private List<UriImage> fileList;

    public Album() {
        fileList = new ArrayList<>();
    }

    /**
     * An empty or null path is filled from the first file's path and stored, so later calls keep
     * returning it even if the list changes.
     */
    public String getFirstImagePath() {
        if (TextUtils.isEmpty(firstImagePath) && fileList != null && !fileList.isEmpty()) {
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

    /**
     * Zero counts as unset: with counts 0 and three files, the first call stores and returns 3.
     */
    public int getCounts() {
        if (counts == 0 && fileList != null && !fileList.isEmpty()) {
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
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them, so both must
        // change together.
        dest.writeString(this.firstImagePath);
        dest.writeString(this.folderName);
        dest.writeInt(this.counts);
        dest.writeTypedList(this.fileList);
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
