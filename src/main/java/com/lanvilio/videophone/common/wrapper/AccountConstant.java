/*
 * Codes for account protocol (PROTOCOL_MAX is one past SIP) and registration state; -1 marks an
 * unknown state.
 */
package com.lanvilio.videophone.common.wrapper;

public interface AccountConstant {
    int PROTOCOL_AUTO = 0;
    int PROTOCOL_H323 = 1;
    int PROTOCOL_SIP = 2;
    int PROTOCOL_MAX = 3;

    int STATE_UNKNOWN = -1;
    int STATE_DISABLED = 0; //接入未开启
    int STATE_REGING = 1;
    int STATE_REGED = 2; //注册成功
    int STATE_REG_FAILED = 3;
    int STATE_UNREGING = 4;
    int STATE_UNREGED = 5;
    int STATE_REG_ON_BOOT = 6;
}
