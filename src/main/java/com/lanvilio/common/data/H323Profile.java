/*
 * Holds the H.323 account settings added to Profile's enabled flag: name, extension, gatekeeper
 * address, port and login, H.460 and H.235 switches, and DTMF mode.
 */
package com.lanvilio.common.data;

public class H323Profile extends Profile {
    public static final int GT_DISABLE = 0;
    public static final int GT_AUTO = 1;
    public static final int GT_MANUAL = 2;

    public String h323Name;
    public String extension;
    public int state;
    public boolean gatekeeperVerify;
    public String gatekeeperServer1;
    public int gatekeeperServer1Port;
    public String gatekeeperUsername;
    public String gatekeeperPassword;
    public boolean isH460Active;
    public boolean isH235EncryptEnabled;
    /**
     * How DTMF digits are sent: 0 inband, 1 auto.
     */
    public int dtmfType;
}
