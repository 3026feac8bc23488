/*
 * Receives the copied-image list that UploadPictureManager sends under ACTION_GET_COPY_IMAGE and
 * passes it, or null, to respGetUploadListList, an empty hook for subclasses. Other actions are
 * ignored. deliveryByManager builds its one-element array on the first call and returns that same
 * array afterwards.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.videophone.base.core.BusinessObserver;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;

import java.util.List;

public class UploadPictureObserver implements BusinessObserver {
    static final String ACTION_GET_COPY_IMAGE = "ACTION_GET_COPY_IMAGE";
    private int[] arrManagers;

    @Override
    public int[] deliveryByManager() {
        if (arrManagers == null) {
            arrManagers = new int[]{2};
        }

        return arrManagers;
    }

    @Override
    public void onResponse(boolean result, String action, Object data) {
        if (ACTION_GET_COPY_IMAGE.equals(action)) {
            List<FeedBackUploadListItem> lstCopyItem = data != null ? (List<FeedBackUploadListItem>) data : null;
            respGetUploadListList(result, lstCopyItem);
        }
    }

    public void respGetUploadListList(boolean result, List<FeedBackUploadListItem> lstPathItems) {
    }
}
