/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the engine's event loop (every callback goes through the Handler given to
 * JavaInterface.Init), the work dir and the start-up of the stores.
 * Stand-in: incoming(), farEnd*() and accountState() play the network, the far end and the
 * registration server; tests reach them through reflection or a same-package helper.
 */
package ylLogic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Package-private entry points of the engine for the other stand-ins (CloudServer) and for tests.
 */
final class Engine {
    static final String TAG = "ylLogic";

    private static volatile Handler sHandler;
    private static volatile Handler sMainHandler;
    private static volatile Context sContext;
    private static volatile boolean sInited;

    private Engine() {
    }

    /** Runs r later on the Init handler (the main looper before Init); never synchronously. */
    static void post(Runnable r) {
        handler().post(r);
    }

    /** Runs r on the Init handler after delayMs (uptime, so Robolectric's clock drives it). */
    static void postDelayed(Runnable r, long delayMs) {
        handler().postDelayed(r, delayMs);
    }

    private static Handler handler() {
        Handler h = sHandler;
        if (h != null) {
            return h;
        }
        synchronized (Engine.class) {
            if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            return sMainHandler;
        }
    }

    /** The work dir set by JavaInterface.setWorkDir, or null before. */
    static String workDir() {
        return JavaInterface.sWorkDir;
    }

    /** <workDir>/sub, or null when there is no work dir yet (the stores then stay in memory). */
    static File file(String sub) {
        String dir = workDir();
        return dir == null ? null : new File(dir, sub);
    }

    static Context context() {
        return sContext;
    }

    static boolean isInited() {
        return sInited;
    }

    /** A new work dir means a new start of the engine: calls and media are dropped. */
    static void onWorkDirChanged() {
        sInited = false;
        sHandler = null;
        sContext = null;
        Calls.reset();
        YlLog.reopen();
    }

    /**
     * JavaInterface.Init: creates the work dir, loads the stores, then posts OnInitFinish (or
     * OnNativeError(1) when the work dir cannot be made), OnCameraStateChanged(0) and
     * OnNetworkChanged.
     */
    static void init(Context context, Handler handler) {
        if (workDir() == null && context != null) {
            JavaInterface.setWorkDir(new File(context.getFilesDir(), "lanvilio").getPath());
        }
        sContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        sHandler = handler;
        Calls.reset();
        String dir = workDir();
        boolean ok = true;
        if (dir != null) {
            File root = new File(dir);
            ok = root.isDirectory() || root.mkdirs();
            if (ok) {
                new File(root, "data").mkdirs();
                new File(root, "log").mkdirs();
            }
        }
        YlLog.reopen();
        if (!ok) {
            YlLog.e(TAG, "Init: cannot create work dir " + dir);
            post(new Runnable() {
                @Override
                public void run() {
                    TalkLogicEvent.NativeInitEvent l = TalkListenerManager.sNativeInit;
                    if (l != null) {
                        l.OnNativeError(1);
                    }
                }
            });
            return;
        }
        ContactStore.load();
        CallLogStore.load();
        sInited = true;
        YlLog.i(TAG, "Init: work dir " + dir + ", " + ContactStore.count() + " contacts, "
                + CallLogStore.count() + " call log entries");
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.NativeInitEvent l = TalkListenerManager.sNativeInit;
                if (l != null) {
                    l.OnInitFinish();
                }
            }
        });
        cameraState(0);
        networkChanged();
    }

    // ---------------------------------------------------------------- callbacks

    /** Delivers AccountEvent.OnAccountStateChaned(account, state, protocol) through post(). */
    static void accountState(final int account, final int state, final int protocol) {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.AccountEvent l = TalkListenerManager.sAccount;
                if (l != null) {
                    l.OnAccountStateChaned(account, state, protocol);
                }
            }
        });
    }

    static void cameraState(final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.CameraStateEvent l = TalkListenerManager.sCameraState;
                if (l != null) {
                    l.OnCameraStateChanged(state);
                }
            }
        });
    }

    static void networkChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.NetworkChangedEvent l = TalkListenerManager.sNetwork;
                if (l != null) {
                    l.OnNetworkChanged();
                }
            }
        });
    }

    static void phoneBookChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.PhoneBookEvent l = TalkListenerManager.sPhoneBook;
                if (l != null) {
                    l.OnPhoneBookChanged();
                }
            }
        });
    }

    static void missCall(final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.CallInEvent l = TalkListenerManager.sCallIn;
                if (l != null) {
                    l.OnMissCall(count);
                }
            }
        });
    }

    static void videoSize(final int callId, final int videoType, final double ratio) {
        post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.VideoSizeEvent l = TalkListenerManager.sVideoSize;
                if (l != null) {
                    l.OnVideoSizeChanged(callId, videoType, ratio);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the far end (stand-in)

    /**
     * Raises an incoming call from number (name is the caller's display name, may be null);
     * OnIncomingCall follows through the handler. Returns the call id. Whether to answer is the
     * app's business (auto-answer is its setting); unanswered, the caller gives up after
     * Calls.RING_TIMEOUT_MS.
     */
    static int incoming(String number, String name, boolean video) {
        return Calls.incoming(number, name, video);
    }

    /**
     * The far end hangs up call id: an established call finishes (REASON 0), an outgoing call
     * still ringing is declined (REASON 2), an incoming one still ringing is cancelled (REASON 3,
     * a missed call). Returns false for an unknown or ended call.
     */
    static boolean farEndHangup(int callId) {
        return Calls.farEndHangup(callId);
    }

    /** The far end answers an outgoing call that is ringing (when auto answer is off). */
    static boolean farEndAnswer(int callId) {
        return Calls.farEndAnswer(callId);
    }

    /**
     * Whether the far end answers outgoing calls by itself, Calls.ANSWER_DELAY_MS after ringback
     * (default true). Off, an outgoing call rings until farEndAnswer/farEndHangup or the
     * Calls.RING_TIMEOUT_MS timeout (REASON 4).
     */
    static void setFarEndAutoAnswer(boolean on) {
        Calls.setFarEndAutoAnswer(on);
    }

    static boolean farEndHold(int callId, boolean hold) {
        return Calls.farEndHold(callId, hold);
    }

    static boolean farEndMute(int callId, boolean mute) {
        return Calls.farEndMute(callId, mute);
    }

    static boolean farEndShare(int callId, boolean share) {
        return Calls.farEndShare(callId, share);
    }

    /** Id of the call the app currently has (0 when none). */
    static int currentCallId() {
        return Calls.currentCallId();
    }
}
