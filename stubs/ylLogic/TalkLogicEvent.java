/*
 * Replacement of the native engine's ylLogic.TalkLogicEvent (the native library cannot be had).
 * Real: the callback interfaces; the pure-Java engine delivers every one of them through the
 * Handler given to JavaInterface.Init, never from inside the call that caused it.
 */
package ylLogic;

/**
 * Callback interfaces of the engine; one listener of each is set on TalkListenerManager.
 */
public class TalkLogicEvent {

    public interface CallEstablishEvent {
        void OnCallEstablish(TalkData talkData);
    }

    /** A call that had been established ended. err is a CallSession.REASON_*, extra the SIP/H.323 code. */
    public interface CallFinishEvent {
        void OnCallFinish(int callId, int err, int extra);
    }

    /** Progress of an outgoing call; OnCallFailed for any call that ends before it is established. */
    public interface CallOutEvent {
        void OnConnecting(TalkData talkData);

        void OnRingBack(TalkData talkData);

        void OnCallFailed(int callId, int err, int extra);
    }

    public interface CallInEvent {
        void OnIncomingCall(TalkData talkData);

        void OnAutoAnswerCall(TalkData talkData);

        /** count is the number of missed calls since the last Contact.resetMissCallCount. */
        void OnMissCall(int count);
    }

    public interface ScreenShareEvent {
        void OnScreenShareReceived(int callId);

        void OnScreenShareStop(int callId);
    }

    /** videoType 1 local, 2 remote, 4 share; ratio width / height. */
    public interface VideoSizeEvent {
        void OnVideoSizeChanged(int callId, int videoType, double ratio);
    }

    /** 0 means the camera is available. */
    public interface CameraStateEvent {
        void OnCameraStateChanged(int state);
    }

    /** m_bHold of the data is the far end's hold. */
    public interface RemoteHoldChangedEvent {
        void OnRemoteHoldChanged(TalkData talkData);
    }

    /** m_bMute of the data is the far end's mute. */
    public interface FarMuteEvent {
        void OnFarMuteChanged(TalkData talkData);
    }

    /** state: 0 disabled, 1 registering, 2 registered, 3 failed (AccountConstant). */
    public interface AccountEvent {
        void OnAccountStateChaned(int account, int state, int protocol);
    }

    public interface NetworkChangedEvent {
        void OnNetworkChanged();
    }

    /** The contact store or the call log changed. */
    public interface PhoneBookEvent {
        void OnPhoneBookChanged();
    }

    public interface NativeInitEvent {
        void OnInitFinish();

        void OnNativeError(int error);
    }
}
