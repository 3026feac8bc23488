package com.lanvilio.videophone.common.wrapper;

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
    public int enable;
}
