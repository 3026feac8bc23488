/*
 * Replacement of the native engine's ylLogic.dataCallLog (the native library cannot be had).
 * Real: a copy of one entry of <workDir>/data/calllog-list.xml (CallLogStore).
 */
package ylLogic;

/**
 * m_iType bit flags: 1 outgoing, 2 incoming, 4 missed, 8 conference. m_tickBorn in epoch seconds,
 * m_nDuration in seconds, m_iStreamType 2 video (else audio), m_uProtocol 1 H.323, 2 SIP.
 */
public class dataCallLog {
    public long m_nativeData;
    public int m_iType;
    public int m_tickBorn;
    public int m_nDuration;
    public String m_strName;
    public String m_strNumber;
    public int m_iStreamType;
    public int m_uProtocol;

    public dataCallLog() {
    }
}
