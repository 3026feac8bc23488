package com.lanvilio.common;

/**
 * Plain holder. Nothing here checks that start ports do not exceed end ports.
 */
public class NetworkSetting {
    public static final int DISABLE = 0;
    public static final int MANUAL = 1;
    public static final int AUTO = 2;
    
    public int udpStartPort;
    public int udpEndPort;
    public int tcpStartPort;
    public int tcpEndPort;
    public String realAddress;
    public String manualNatAddress;
    /**
     * Static NAT mode, one of DISABLE, MANUAL, AUTO. SettingsManager fills enable with the same
     * value for the older screens that read it under that name; setNetworkSetting stores mode.
     */
    public int mode;
    public int enable;
    /**
     * Whether network packets of calls are captured for feedback (under Constant
     * .PATH_PACKET_CAPTURE_FILE).
     */
    public boolean isNetPacketEnabled;
}
