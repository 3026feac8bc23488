/*
 * Base media record with public descriptive fields and a remote-file flag. getType returns OTHER
 * unless a subclass overrides it, as UriImage does by returning URIIMAGE.
 */
package com.lanvilio.videophone.common.wrapper;

public class MediaObject {
    public String name;
    public String createTime;
    public String creator;
    public long size;
    public String overTime;
    public int iconRes;
    private boolean mIsRemoteFile = false;

    public Type getType() {
        return Type.OTHER;
    }

    public boolean isRemoteFile() {
        return mIsRemoteFile;
    }

    public void setIsRemoteFile(boolean isRemoteFile) {
        mIsRemoteFile = isRemoteFile;
    }
}
