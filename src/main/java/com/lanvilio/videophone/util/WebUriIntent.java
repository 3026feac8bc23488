/*
 * Wraps an incoming Intent and reads meeting-join parameters from its data URI. The URI is
 * captured once in the constructor, and every getter reads that cached value. When the intent
 * carried no data, the getters return null, or false for the two flags.
 */
package com.lanvilio.videophone.util;

import android.content.Intent;
import android.net.Uri;

public class WebUriIntent extends Intent {
    public static final String JOIN_CONFERENCE = "joinmeeting";
    private Uri uri;

    private String KEY_NUMBER = "number";
    private String KEY_PASSWORD = "password";
    private String KEY_SERVER_ADDRESS = "server_address";
    private String KEY_SERVER_TYPE = "server_type";
    private String KET_OPEN_CAMERA = "camera_open";
    private String KET_OPEN_MIC = "mic_open";

    public WebUriIntent(Intent intent) {
        super(intent);
        // Read after super(intent) has copied the source, so a later setData on this object does
        // not change what the getters see.
        uri = getData();
    }

    @Override
    public String getScheme() {
        if (uri == null) {
            return null;
        }
        return uri.getScheme();
    }

    public String getLastPathSegment() {
        if (uri == null) {
            return null;
        }
        return uri.getLastPathSegment();
    }

    public String getNumber() {
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter(KEY_NUMBER);
    }

    public String getPassword() {
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter(KEY_PASSWORD);
    }

    public String getServerAddress() {
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter(KEY_SERVER_ADDRESS);
    }

    public String getServerType() {
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter(KEY_SERVER_TYPE);
    }

    public boolean isOpenCamera() {
        if (uri == null) {
            return false;
        }
        // Only the exact value "1" turns this on; "true", "0" or a missing parameter all give
        // false.
        return "1".equals(uri.getQueryParameter(KET_OPEN_CAMERA));
    }

    public boolean isOpenMic() {
        if (uri == null) {
            return false;
        }
        return "1".equals(uri.getQueryParameter(KET_OPEN_MIC));
    }
}
