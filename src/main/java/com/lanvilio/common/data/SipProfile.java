package com.lanvilio.common.data;

/**
 * Data holder that SettingsManager fills and saves field by field. The int fields take the
 * constant groups declared below.
 */
public class SipProfile extends Profile {
    public static final int TRANSPORT_UDP = 0;     //UDP传输

    public static final int TRANSPORT_TCP = 1;     //TCP传输

    public static final int TRANSPORT_TLS = 2;     //TLS传输

    public static final int TRANSPORT_DNS_NAPTR = 3;   //DNS NAPTR 方式

    public static final int NAT_DISABLE = 0;           //NAT 穿越功能关闭

    public static final int NAT_STUN = 1;              //采用 STUN 协议的 service

    public static final int NAT_ICE = 2;               //采用 ICE 协议的 service

    public static final int NAT_STATIC = 3;            //采用 Static nat  的 service

    public static final int NAT_TURN = 4;         //采用 TURN 协议的 service

    public static final int SRTP_DISABLE = 0;      //禁用SRTP

    public static final int SRTP_ENABLE = 1;       //开启SRTP

    public static final int SRTP_LIMIT = 2;        //开启SRTP,但通信双方SRTP可以不一致

    public static final int DTMF_INBAND = 0;               //DTMF码随着语音流发送

    public static final int DTMF_RFC2833 = 1;              //DTMF码通过 RFC2833 发送。

    public static final int DTMF_SIP_INFO = 2;             //DTMF码不通过语音流，通过 sip info 发送

    /**
     * The DTMF_INFO_ values reuse numbers from the DTMF_ group but belong to dtmfInfoType, not
     * dtmfType. They run RELAY 1, DTMF 2, TELEPHONE_EVENT 3.
     */
    public static final int DTMF_INFO_RELAY = 1;           //INFO_RELAY发送DTMF

    public static final int DTMF_INFO_TELEPHONE_EVENT = 3; //INFO_TELEPHONE_EVENT发送DTMF

    public static final int DTMF_INFO_DTMF = 2;            //INFO_DTMF发送DTMF

    public String server;                                  //服务器地址

    public int port;                                       //服务器端口

    public String userName;                                //账户名

    public String registerName;                            //注册名

    public String password;                                //密码

    public String outboundServer;                          //outboundServer地址

    public int outboundPort;                               //outboundServer端口

    public boolean isEnableOutbound;                       //开启outbound

    public int state;                                      //注册状态

    public boolean isEnabled;                              //账号是否可用

    public int transPort;                            //账号的传输协议 0：UDP 1：TCP 2：TLS 3：DNS_NAPTR ,当前账号对应的传输协议

    /**
     * Accepts any NAT_ constant, 0 through 4, including static NAT and TURN.
     */
    public int natTraversalType;                           //NAT穿越类型 0：禁用NAT穿越功能  1：采用STUN协议的 NAT穿越服务 2 ：采用ICE的NAT穿越服务

    /**
     * These three come from shared settings and are not saved by setSipProfile.
     */
    public boolean isStunEnabled;                                //是否启用STUN服务

    public String stunServer;                             //STUN服务器地址

    public int stunPort;                                  //STUN服务器端口

    public int srtpType;                                  //SRTP类型

    public int dtmfType;

    public int dtmfInfoType;

    /**
     * RTP payload type of RFC 2833 DTMF events, 96 to 127 (the dynamic range).
     */
    public int dtmfPayLoad;

    /**
     * Whether requests ask for the rport parameter (RFC 3581) so replies come back to the source
     * port a NAT mapped.
     */
    public boolean isRPortEnabled;

    /**
     * A shared setting: saving any account's profile sets it for every account.
     */
    public boolean isBFCPEnabled;
}
