/*
 * Replacement of the native engine's ylLogic.LogicInterface (the native library cannot be had).
 * Real: call state and flags, audio routing, DTMF tones, the camera list and local preview, the
 * local IP, the rpc HTTP server. Stand-in: signalling, the far end and remote media (Calls, Media),
 * and rpcCall's server side (CloudServer).
 */
package ylLogic;

import android.view.SurfaceView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Static calls into the engine. Events caused by a call (OnConnecting, OnCallEstablish,
 * OnCallFinish, ...) always come later through the Init handler, never from inside the call.
 */
public class LogicInterface {

    // ---------------------------------------------------------------- calls

    /**
     * Places a call (protocol 1 H.323, 2 SIP, 0 or 3 automatic = SIP); returns its id (> 0), 0
     * while another call is going on, -1 without a number. Then, through the handler:
     * OnConnecting, OnRingBack, and OnCallEstablish when the far end answers.
     */
    public static int makeCall(int protocol, boolean isVideo, String number) {
        return Calls.makeCall(protocol, isVideo, number);
    }

    /** Answers a ringing incoming call; OnCallEstablish follows. */
    public static boolean answer(int callId) {
        return Calls.answer(callId);
    }

    /** Refuses a ringing incoming call: OnCallFailed(callId, 2, 603) follows, and a missed-call entry. */
    public static boolean refuseCall(int callId) {
        return Calls.refuseCall(callId);
    }

    /**
     * Ends the call from this side (m_bShutdownByLocal): OnCallFinish(callId, 0, 0) when it was
     * established, else OnCallFailed (3 canceled, or 2 refused for a ringing incoming call).
     */
    public static boolean hangup(int callId) {
        return Calls.hangup(callId);
    }

    /** The call's data, also after it ended (for its finish/fail handlers); null for an unknown id. */
    public static TalkData getCallData(int callId) {
        return Calls.getCallData(callId);
    }

    /** Statistics of an established call, else null. */
    public static TalkStatistics getCallStatistics(int callId) {
        return Calls.getCallStatistics(callId);
    }

    public static boolean mute(int callId) {
        return Calls.setMute(callId, true);
    }

    public static boolean unMute(int callId) {
        return Calls.setMute(callId, false);
    }

    /** Stops sending video (the local camera closes). */
    public static boolean muteVideo(int callId) {
        return Calls.setVideoMute(callId, true);
    }

    public static boolean unMuteVideo(int callId) {
        return Calls.setVideoMute(callId, false);
    }

    /** Plays the key's DTMF tone during an established call. */
    public static boolean sendDTMF(int callId, char key) {
        return Calls.sendDTMF(callId, key);
    }

    /** 0 none, 1 handsfree, 2 handset, 3 headset, 4 Bluetooth headset (AudioManager routing). */
    public static void setAudioMode(int mode) {
        Media.setAudioMode(mode);
    }

    /** 0 silences the far end's voice, 1 restores it. */
    public static void setVolumn(int volume) {
        Media.setVolume(volume);
    }

    public static void setApplicationForeground(boolean foreground) {
        YlLog.i(Engine.TAG, "application " + (foreground ? "foreground" : "background"));
    }

    /** The engine re-reads the network; NetworkChangedEvent.OnNetworkChanged follows. */
    public static void notifyNetworkChanged() {
        Engine.networkChanged();
    }

    /** The first IPv4 address of an interface that is up (not loopback), else "". */
    public static String getLocalIP() {
        String v6 = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a.isLoopbackAddress() || a.isLinkLocalAddress()) {
                        continue;
                    }
                    if (a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                    if (v6 == null) {
                        String h = a.getHostAddress();
                        int scope = h.indexOf('%');
                        v6 = (scope >= 0 ? h.substring(0, scope) : h).toLowerCase(Locale.ROOT);
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            YlLog.w(Engine.TAG, "getLocalIP: " + e);
        }
        return v6 != null ? v6 : "";
    }

    // ---------------------------------------------------------------- camera and video

    /** The device's cameras (android.hardware.Camera): m_iType 0 back, 1 front. */
    public static cameraDevice[] getCameraList() {
        return Media.cameraList();
    }

    public static boolean switchCamera(String name) {
        return Media.switchCamera(name);
    }

    /** Closes and reopens the camera. */
    public static void resetCamera() {
        Media.resetCamera();
    }

    /** Turns the local preview with the display. */
    public static void UpdateCapturedOrientationAuto() {
        Media.updateOrientation();
    }

    /**
     * The surface of a video: type 1 local (the camera preview goes there), 2 remote, 4 share.
     */
    public static void setLayout(int type, int viewId, SurfaceView view) {
        Media.setLayout(type, view);
    }

    // ---------------------------------------------------------------- rpc

    /** Answers a JSON request (the cloud / conference server stand-in) with JSON, or null. */
    public static String rpcCall(String json) {
        if (json == null) {
            return null;
        }
        return CloudServer.call(json);
    }

    /** Starts the develop-mode HTTP server on 127.0.0.1 (POST a JSON request, get rpcCall's answer). */
    public static boolean startRpcHttpServer() {
        return RpcHttpServer.start();
    }

    public static void stopRpcHttpServer() {
        RpcHttpServer.stop();
    }
}
