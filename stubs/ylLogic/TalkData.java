/*
 * Replacement of the native engine's ylLogic.TalkData (the native library cannot be had).
 * Real: a plain snapshot of one call as the pure-Java engine (Calls) keeps it.
 */
package ylLogic;

/**
 * One call as LogicInterface.getCallData and the call callbacks report it. m_iCallState: 0 unplaced,
 * 1 connecting, 2 ringback, 3 talking, 4 finished, 5 ringing.
 */
public class TalkData {
    public int m_iCallID;
    public int m_iCallState;
    /** 1 H.323, 2 SIP. */
    public int m_iProtocol;
    public String m_strRemoteDisplayName;
    public String m_strRemoteUserName;
    public boolean m_isAudioTalking;
    public boolean m_isVideoTalking;
    public boolean m_isTalking;
    public boolean m_bHold;
    public boolean m_bMute;
    public boolean m_bDND;
    public boolean m_isCallEncrypt;
    public boolean m_bShutdownByLocal;

    public TalkData() {
    }
}
