/*
 * Replacement of the native engine's ylLogic.TalkListenerManager (the native library cannot be
 * had). Real: holds one listener per event kind ("last one wins"); Engine reads them when it
 * delivers a callback.
 */
package ylLogic;

/**
 * One listener per setter; setting another replaces the previous one, null removes it.
 */
public class TalkListenerManager {
    static volatile TalkLogicEvent.CallEstablishEvent sCallEstablish;
    static volatile TalkLogicEvent.CallFinishEvent sCallFinish;
    static volatile TalkLogicEvent.CallOutEvent sCallOut;
    static volatile TalkLogicEvent.CallInEvent sCallIn;
    static volatile TalkLogicEvent.ScreenShareEvent sScreenShare;
    static volatile TalkLogicEvent.VideoSizeEvent sVideoSize;
    static volatile TalkLogicEvent.CameraStateEvent sCameraState;
    static volatile TalkLogicEvent.RemoteHoldChangedEvent sRemoteHold;
    static volatile TalkLogicEvent.FarMuteEvent sFarMute;
    static volatile TalkLogicEvent.AccountEvent sAccount;
    static volatile TalkLogicEvent.NetworkChangedEvent sNetwork;
    static volatile TalkLogicEvent.PhoneBookEvent sPhoneBook;
    static volatile TalkLogicEvent.NativeInitEvent sNativeInit;

    public static void setCallEstablish(TalkLogicEvent.CallEstablishEvent l) {
        sCallEstablish = l;
    }

    public static void setCallFinish(TalkLogicEvent.CallFinishEvent l) {
        sCallFinish = l;
    }

    public static void setCallOutEventListener(TalkLogicEvent.CallOutEvent l) {
        sCallOut = l;
    }

    public static void setIncomingCallListener(TalkLogicEvent.CallInEvent l) {
        sCallIn = l;
    }

    public static void setScreenShareEventListener(TalkLogicEvent.ScreenShareEvent l) {
        sScreenShare = l;
    }

    public static void setVideoSizeEventListener(TalkLogicEvent.VideoSizeEvent l) {
        sVideoSize = l;
    }

    public static void setCameraStateListener(TalkLogicEvent.CameraStateEvent l) {
        sCameraState = l;
    }

    public static void setRemoteHoldChangeListener(TalkLogicEvent.RemoteHoldChangedEvent l) {
        sRemoteHold = l;
    }

    public static void setFarMuteListener(TalkLogicEvent.FarMuteEvent l) {
        sFarMute = l;
    }

    public static void setAccountEventListener(TalkLogicEvent.AccountEvent l) {
        sAccount = l;
    }

    public static void setNetworkChangeListener(TalkLogicEvent.NetworkChangedEvent l) {
        sNetwork = l;
    }

    public static void setPhoneBookEventListener(TalkLogicEvent.PhoneBookEvent l) {
        sPhoneBook = l;
    }

    public static void setNativeInitEventListener(TalkLogicEvent.NativeInitEvent l) {
        sNativeInit = l;
    }
}
