/*
 * Settings for placing a call: uplink and downlink bandwidth for normal and 3G links, a site name,
 * a call type and a video quality mode. The BW_ values are the bandwidth choices, with 0 meaning
 * automatic, and the TYPE_ strings are the call-type choices.
 */
package com.lanvilio.common.data;

public class CallSetting {

    public static final int BW_AUTO = 0;
    public static final int BW_256 = 256;
    public static final int BW_384 = 384;
    public static final int BW_512 = 512;
    public static final int BW_640 = 640;
    public static final int BW_768 = 768;
    public static final int BW_1024 = 1024;
    public static final int BW_1280 = 1280;


    public static final String TYPE_AUTO = "Auto";
    public static final String TYPE_SIP = "SIP";
    public static final String TYPE_H323 = "H.323";

    public int uplinkBandwidth;
    public int downlinkBandwidth;

    public int uplinkBandwidth3G;
    public int downlinkBandwidth3G;
    public String siteName;
    public String callType;

    /**
     * Video quality on Wi-Fi: 0 smooth, 1 standard, 2 HD.
     */
    public int videoQualityMode;
}
