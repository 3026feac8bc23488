/*
 * Holds one remembered sign-in, filled through the four-argument constructor and only read
 * afterwards, since no setters exist.
 */
package com.lanvilio.common.data;

/**
 * A remembered AD sign-in: account number, password (empty unless it was remembered), server and
 * outbound proxy.
 */
public class AdHistoryRecord {
    private String number;
    private String password;
    private String server;
    private String outbound;

    /**
     * Leaves every field null. The getters turn null into "", except getNumber and toString, which
     * can return null.
     */
    public AdHistoryRecord() {
    }

    public AdHistoryRecord(String number, String password, String server, String outbound) {
        this.number = number;
        this.password = password;
        this.server = server;
        this.outbound = outbound;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public String getServer() {
        return server != null ? server : "";
    }

    public String getOutbound() {
        return outbound != null ? outbound : "";
    }

    @Override
    public String toString() {
        // Returns only the number, so a record shown through toString displays just the account
        // number.
        return number;
    }
}
