package com.lanvilio.common.data;

/**
 * A conference joined by ID, kept for the join screen's drop-down: the ID, its password, the
 * server, the server type ("cloud" or "yms") and the camera and microphone choice.
 */
public class ConferenceHistory {
    private String confId;
    private String password;
    private String server;
    private String type;
    private boolean openCamera;
    private boolean openMic;

    public ConferenceHistory() {
    }

    public ConferenceHistory(String confId, String password, String server, String type,
                             boolean openCamera, boolean openMic) {
        this.confId = confId;
        this.password = password;
        this.server = server;
        this.type = type;
        this.openCamera = openCamera;
        this.openMic = openMic;
    }

    public String getConfId() {
        return confId;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public String getServer() {
        return server != null ? server : "";
    }

    public String getType() {
        return type != null ? type : "cloud";
    }

    public boolean isOpenCamera() {
        return openCamera;
    }

    public boolean isOpenMic() {
        return openMic;
    }
}
