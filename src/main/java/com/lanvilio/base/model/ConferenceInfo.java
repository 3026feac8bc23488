/*
 * Holds one meeting invitation as a plain serializable bean: each setter stores its value
 * unchecked, the matching getter returns it, and toString prints only a few of the fields.
 */
package com.lanvilio.base.model;

import java.io.Serializable;

/**
 * What a meeting invitation tells: id and password, subject and time, the server addresses to
 * dial, the live-stream (RTMP) and web links, or one ready-made text (wholeMeetInfo) that replaces
 * all of them. inYmsServer tells a meeting on an own YMS server from a cloud meeting.
 */
public class ConferenceInfo implements Serializable {
    /**
     * This is a fixed stream version, so serialized instances stay readable only while the field
     * layout stays compatible; changing the number makes older serialized data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every String field starts as null, and its getter returns null until set; setters accept
     * null or empty values as given.
     */
    private String id;
    private String passWord;
    private String subject;
    private String time;
    private String innerServerIp;
    private String outsideServerIp;
    private String rtmpUri;
    private String url;
    private String wholeMeetInfo;
    /**
     * This defaults to false, so a new instance counts as a cloud meeting until
     * setInYmsServer(true) is called.
     */
    private boolean inYmsServer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInnerServerIp() {
        return innerServerIp;
    }

    public void setInnerServerIp(String innerServerIp) {
        this.innerServerIp = innerServerIp;
    }

    public String getOutsideServerIp() {
        return outsideServerIp;
    }

    public void setOutsideServerIp(String outsideServerIp) {
        this.outsideServerIp = outsideServerIp;
    }

    public String getRtmpUri() {
        return rtmpUri;
    }

    public void setRtmpUri(String rtmpUri) {
        this.rtmpUri = rtmpUri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWholeMeetInfo() {
        return wholeMeetInfo;
    }

    public void setWholeMeetInfo(String wholeMeetInfo) {
        this.wholeMeetInfo = wholeMeetInfo;
    }

    public boolean isInYmsServer() {
        return inYmsServer;
    }

    public void setInYmsServer(boolean inYmsServer) {
        this.inYmsServer = inYmsServer;
    }

    @Override
    public String toString() {
        // The password, server addresses, links and wholeMeetInfo are left out; with id "123" and
        // nothing else set, this gives "ConferenceInfo{id=123, subject=null, time=null,
        // inYmsServer=false}".
        return "ConferenceInfo{id=" + id + ", subject=" + subject + ", time=" + time
                + ", inYmsServer=" + inYmsServer + "}";
    }
}
