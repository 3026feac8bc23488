/*
 * Wraps the native call engine behind one process-wide object: it turns engine callbacks into a
 * single current CallSession, a numeric call state and far-end flags, and forwards each change to
 * registered CallListeners. A call starts either through call(), which gets an id from the engine,
 * or through OnIncomingCall. OnConnecting, OnRingBack and OnCallEstablish then move the state on,
 * and OnCallFinish or OnCallFailed report the ended session and clear it, which frees the manager
 * for the next call. While a call is established, a background thread samples engine statistics
 * every 3 seconds, caches them with a derived signal level and hands them to statistic listeners.
 * Engine callbacks and listener registration are synchronized on the instance, so listeners called
 * directly run while that lock is held.
 */
package com.lanvilio.common;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.videophone.common.wrapper.CallStatistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ylLogic.LogicInterface;
import ylLogic.TalkData;
import ylLogic.TalkListenerManager;
import ylLogic.TalkLogicEvent;
import ylLogic.TalkStatistics;
import ylLogic.cameraDevice;

/**
 * Implements the engine's event interfaces itself, so one object both issues commands and receives
 * every call, screen-share, video-size, camera, hold and far-mute event.
 */
public class CallManager implements TalkLogicEvent.CallEstablishEvent,
        TalkLogicEvent.CallFinishEvent, TalkLogicEvent.CallOutEvent,
        TalkLogicEvent.CallInEvent, TalkLogicEvent.ScreenShareEvent,
        TalkLogicEvent.VideoSizeEvent, TalkLogicEvent.CameraStateEvent,
        TalkLogicEvent.RemoteHoldChangedEvent, TalkLogicEvent.FarMuteEvent {

    private static final String TAG = CallManager.class.getSimpleName();

    /**
     * Created on the first getInstance and never replaced, so the engine keeps one registered
     * receiver for all its events.
     */
    private static CallManager sInstance;
    /**
     * Non-null from a successful call() or an accepted incoming call until OnCallFinish or
     * OnCallFailed. getCurrentSession updates this same object in place, so listeners that kept it
     * see later refreshes.
     */
    private CallSession mCurrentCallSession;
    /**
     * Holds the numeric call state listed above isIncoming. It is 0 until the first engine event
     * and stays at 4 after a call ends, until the next call's events change it.
     */
    private int mState;

    /**
     * Ratio that getVideoRatio reports for a type that OnVideoSizeChanged has not cached yet,
     * about 1.778.
     */
    private final static float DEFAULT_VIDEO_RATIO = 16f / 9;

    /**
     * Listeners in registration order; the register methods keep duplicates out.
     */
    private List<CallListener> mLsnrs = new ArrayList<CallListener>();
    /**
     * Handler for each listener registered with one. Callbacks for such listeners are posted to it
     * instead of running on the calling thread.
     */
    private Map<CallListener, Handler> mHandlerMap = new HashMap<CallListener, Handler>();

    /**
     * Video type codes passed to LogicInterface.setLayout and used as keys of the ratio cache.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;
    public static final int TYPE_SHARE = 4;

    /**
     * Local camera ids that switchCamera maps onto the engine's camera type.
     */
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Tracked only here. It starts at front and changes only when switchCamera finds a matching
     * device, so the no-argument switchCamera toggles from it.
     */
    private int mCurrentCameraId = CAMERA_FACING_FRONT;
    /**
     * Last accepted ratio for each video type, filled by OnVideoSizeChanged.
     */
    private SparseArray<Float> mVideoRatioCache = new SparseArray<Float>();

    /**
     * Audio mode codes for setAudioMode, which passes its argument to the engine unchanged.
     */
    public static final int AUDIO_MODE_NONE = 0;
    public static final int AUDIO_MODE_HANDSFREE = 1;
    public static final int AUDIO_MODE_HANDSET = 2;
    public static final int AUDIO_MODE_HEADSET = 3;
    public static final int AUDIO_MODE_BLUETOOTH_HEADSET = 4;

    /**
     * Notified only when availability flips, on the thread of OnCameraStateChanged and under the
     * instance lock; no Handler posting applies to these listeners.
     */
    private List<CameraStateListener> mCameraStateListeners = new ArrayList<>();
    /**
     * Starts false, so the first report that the camera is available does reach the listeners.
     */
    private boolean mCameraAvailable = false;

    public static interface CameraStateListener {
        public void onCameraStateChanged(boolean isAvailable);
    }

    /**
     * Speaker mute chosen through setVolumnMute, remembered so that setAudioMode can apply it
     * again after changing the mode.
     */
    private boolean mVolumnMute = false;

    /**
     * Far-end hold as last reported by OnRemoteHoldChanged or set by simulateHold.
     */
    private boolean mHoldByHim;

    /**
     * Far-end mute as last reported by OnFarMuteChanged or set by simulateMuteByHim.
     */
    private boolean mMuteByHim;

    /**
     * True between OnScreenShareReceived and OnScreenShareStop, or as set by simulateScreenShare.
     */
    private boolean mScreenShare;

    /**
     * When true, getSignalLevel reports level 1 whatever the statistics say.
     */
    public boolean mSimulateNoSignal;

    /**
     * The user's camera switch: true while local video is turned off. It outlives a call, so the
     * main screens can show it and the next call starts the same way.
     */
    private boolean mCameraMuted;

    /**
     * Names the far end of a conference presents, e.g. "Bob's Ad-hoc meeting"; the call-log rows
     * read them the same way.
     */
    private static final String[] CONFERENCE_NAME_MARKS = {"'s Ad-hoc meeting", "'s video conference"};

    /**
     * Registers this object for all nine engine event kinds. The constructor is private and
     * reached only through getInstance, so the registration happens once for the single instance.
     */
    private CallManager() {
        TalkListenerManager.setCallEstablish(this);
        TalkListenerManager.setCallFinish(this);
        TalkListenerManager.setCallOutEventListener(this);
        TalkListenerManager.setIncomingCallListener(this);
        TalkListenerManager.setScreenShareEventListener(this);
        TalkListenerManager.setVideoSizeEventListener(this);
        TalkListenerManager.setCameraStateListener(this);
        TalkListenerManager.setRemoteHoldChangeListener(this);
        TalkListenerManager.setFarMuteListener(this);
    }

    /**
     * Synchronized on the class so that two concurrent first calls cannot build two instances and
     * register the engine listeners twice.
     */
    public static synchronized CallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallManager();
        }

        return sInstance;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * True from a successful call() or an accepted OnIncomingCall until the finish or failure
     * callback clears the session. call() and OnIncomingCall use it to allow only one call at a
     * time.
     */
    public synchronized boolean isBusy() {
        return mCurrentCallSession != null;
    }

    //////////////////////////////////////////////////
    /////////method about call statistic//////////////
    //////////////////////////////////////////////////

    private CallStatistic mCachedCallStatistic;
    /**
     * Signal level from 0 to 5, taken from the last statistics sample; OnCallEstablish sets it to
     * 5.
     */
    private int mCachedSignalLevel;

    /**
     * Statistic listeners, called from the update thread while it holds the instance lock.
     */
    private List<CallStatisticUpdateListener> mCallStatisticLsnrs = new ArrayList<>();

    /**
     * Non-null only between an establish event and the finish or failure of that call; each call
     * gets a new task.
     */
    private CallStatisticUpdateTask mCallStatisticUpdateTask;

    public synchronized void registerCallStatisticListener(CallStatisticUpdateListener lsnr) {
        if (!mCallStatisticLsnrs.contains(lsnr)) {
            mCallStatisticLsnrs.add(lsnr);
        }
        YLog.i(TAG, "registerCallStatisticListener size " + mCallStatisticLsnrs.size());
    }

    public synchronized void unregisterCallStatisticListener(CallStatisticUpdateListener lsnr) {
        mCallStatisticLsnrs.remove(lsnr);
        YLog.i(TAG, "unregisterCallStatisticListener");
    }

    /**
     * Does nothing if a task is already running, so a second establish event cannot start another
     * thread.
     */
    private synchronized void startCallStatisticUpdateTask() {
        if (mCallStatisticUpdateTask == null) {
            mCallStatisticUpdateTask = new CallStatisticUpdateTask();
            mCallStatisticUpdateTask.start();
        }
    }

    /**
     * Signals the thread and drops it without waiting. It can therefore be called from the
     * synchronized finish callbacks even while the worker waits for that same lock.
     */
    private synchronized void stopCallStatisticUpdateTask() {
        if (mCallStatisticUpdateTask != null) {
            mCallStatisticUpdateTask.stop();
            mCallStatisticUpdateTask = null;
        }
    }

    /**
     * Last sample stored by the update thread. It is null before the first sample, or when the
     * engine had no statistics.
     */
    public synchronized CallStatistic getCachedCallStatistic() {
        return mCachedCallStatistic;
    }

    /**
     * Runs on the update thread. It returns null when idle or when the engine has no statistics
     * for the session, and the getCurrentSession call also refreshes the session from the engine
     * on each sample.
     */
    private CallStatistic getCallStatistic() {
        YLog.i(TAG, "getCallStatistic");
        PerformanceTrack.startTrack("getCallStatistic");

        CallStatistic to = null;

        CallSession session = getCurrentSession();
        if (session != null) {
            TalkStatistics from = LogicInterface.getCallStatistics(session.mId);
            if (from != null) {
                to = new CallStatistic();
                convertCallStatistic(from, to);
                PerformanceTrack.endTrackWithWarning("getCallStatistic");
            } else {
                PerformanceTrack.endTrackWithWarning("getCallStatistic");
            }
        } else {
            PerformanceTrack.endTrackWithWarning("getCallStatistic");
        }
        return to;
    }

    /**
     * Best signal level, and also the cap on the averaged loss.
     */
    private final static int MAX_SIGNAL_LEVEL = 5;

    /**
     * 获取视频比例
     *
     * @param videoType {@link #TYPE_LOCAL}, {@link #TYPE_REMOTE}, {@link #TYPE_SHARE}
     */
    public synchronized float getVideoRatio(int videoType) {
        // Falls back to DEFAULT_VIDEO_RATIO for a type with no cached value, for example
        // TYPE_SHARE before any share has reported a size.
        return mVideoRatioCache.get(videoType, DEFAULT_VIDEO_RATIO);
    }

    /**
     * Read without the lock; the value comes from the last sample or from the establish event.
     */
    public int getCachedSignalLevel() {
        return mCachedSignalLevel;
    }

    /**
     * Turns packet-loss percentages into 0 to 5 bars: the summed losses are halved, clamped to
     * 0..5 and subtracted from 5. Audio only, with recv "4%" and send "2%": 6, halved to 3, level
     * 2. Adding video recv "10%" gives 16, halved to 8, clamped to 5, level 0. Returns 0 when idle
     * or when the sample is null.
     */
    private int getSignalLevel(CallStatistic cs) {
        int signalLevel = 0;

        // Overrides the computation, giving 1 while the flag is set.
        if (mSimulateNoSignal) {
            signalLevel = 1;
        } else {
            CallSession session = getCurrentSession();
            if (session != null && cs != null) {
                YLog.i(TAG, "getSignalLevel " + session.isVideoTalking);
                int sum = convertPercentToInt(cs.audioLostPercentRecv) +
                        convertPercentToInt(cs.audioLostPercentSend);
                // Video losses join the sum only for a video call; the sum is halved either way.
                if (session.isVideoTalking) {
                    sum += convertPercentToInt(cs.videoLostPercentRecv) +
                            convertPercentToInt(cs.videoLostPercentSend);
                }

                int average = sum / 2;
                if (average > MAX_SIGNAL_LEVEL) {
                    average = MAX_SIGNAL_LEVEL;
                }
                // A negative loss string such as "-3%" can make the average negative; clamped to
                // 0, it gives level 5.
                if (average < 0) {
                    average = 0;
                }

                signalLevel = MAX_SIGNAL_LEVEL - average;
            }
        }
        return signalLevel;
    }

    /**
     * Strips every '%' and parses an integer, so "12%" gives 12. Null, empty or non-integer text
     * such as "1.5%" gives 0, and in the non-integer case the parse error is logged first.
     */
    private int convertPercentToInt(String percent) {
        int value = 0;
        if (!TextUtils.isEmpty(percent)) {
            String realValue = percent.replace("%", "");
            try {
                value = Integer.valueOf(realValue);
            } catch (Exception e) {
                YLog.e(TAG, "convertPercentToInt exception:" + e.getLocalizedMessage() + " percent:" + realValue);
            }
        }
        return value;
    }

    /**
     * Reads the engine data for the current id on every call and copies it into the same session
     * object, so each call costs an engine round trip. When the engine has no data, the older
     * values are returned.
     */
    public synchronized CallSession getCurrentSession() {
        if (mCurrentCallSession == null) {
            return null;
        }

        PerformanceTrack.startTrack("getCurrentSession");

        TalkData nativeData = LogicInterface.getCallData(mCurrentCallSession.mId);
        if (nativeData != null) {
            // May fire onCallUpdateToConference if the names now mark a conference.
            convertCall(nativeData, mCurrentCallSession);
        } else {
            YLog.e(TAG, "getCurrentSession nativeData is null!");
        }

        PerformanceTrack.endTrackWithWarning("getCurrentSession");

        return mCurrentCallSession;
    }


    /**
     * Returns 0 without calling the engine while a call is active. Otherwise it returns the
     * engine's id, and only an id above 0 creates the outgoing session; mState is left to the
     * engine's later callbacks.
     */
    public synchronized int call(String number, int protocol, boolean isVideoCall) {
        YLog.i(TAG, "call " + number + " protocol:" + protocol + " isVideo:" + isVideoCall);
        if (isBusy()) {
            YLog.e(TAG, "call while busy");
            return 0;
        }

        PerformanceTrack.startTrack("makeCall");
        int callId = LogicInterface.makeCall(protocol, isVideoCall, number);
        PerformanceTrack.endTrackWithWarning("makeCall");

        if (callId > 0) {
            mCurrentCallSession = new CallSession();
            mCurrentCallSession.isIncoming = false;
            mCurrentCallSession.mId = callId;
        }

        return callId;
    }

    /**
     * Binds the view to the engine under the view's own id; the view must be non-null, since its
     * id is read first.
     */
    public void setLocalVideoView(SurfaceView local) {
        YLog.i(TAG, "setLocalVideoView " + local.getId() + " " + local);
        PerformanceTrack.startTrack("setLocalVideoView");
        LogicInterface.setLayout(TYPE_LOCAL, local.getId(), local);
        PerformanceTrack.endTrackWithWarning("setLocalVideoView");
    }

    /**
     * Same as setLocalVideoView, for the far-end video.
     */
    public void setRemoteVideoView(SurfaceView remote) {
        YLog.i(TAG, "setRemoteVideoView " + remote.getId() + " " + remote);
        PerformanceTrack.startTrack("setRemoteVideoView");
        LogicInterface.setLayout(TYPE_REMOTE, remote.getId(), remote);
        PerformanceTrack.endTrackWithWarning("setRemoteVideoView");
    }

    /**
     * Same as setLocalVideoView, for the shared-screen video.
     */
    public void setScreenShareView(SurfaceView screenShare) {
        YLog.i(TAG, "setScreenShareView " + screenShare.getId() + " " + screenShare);
        PerformanceTrack.startTrack("setScreenShareView");
        LogicInterface.setLayout(TYPE_SHARE, screenShare.getId(), screenShare);
        PerformanceTrack.endTrackWithWarning("setScreenShareView");
    }

    /**
     * The preference is stored before the session check, so turning video off while idle still
     * takes effect: OnCallEstablish mutes video in the next call.
     */
    public void setLocalVideoEnabled(boolean enable) {
        synchronized (this) {
            mCameraMuted = !enable;
        }
        CallSession session = getCurrentSession();
        if (session == null) {
            YLog.e(TAG, "setLocalVideoEnabled session null!");
            return;
        }

        YLog.i(TAG, "setLocalVideoEnabled " + enable + " id:" + session.getId());
        PerformanceTrack.startTrack("setLocalVideoEnabled");
        if (enable) {
            LogicInterface.unMuteVideo(session.getId());
            // Re-enabled capture gets its orientation refreshed, as switchCamera does after a
            // switch.
            LogicInterface.UpdateCapturedOrientationAuto();
        } else {
            LogicInterface.muteVideo(session.getId());
        }
        PerformanceTrack.endTrackWithWarning("setLocalVideoEnabled");
    }

    /**
     * Does nothing, without logging, until NativeInit reports the engine ready.
     */
    public void setApplicationForeground(boolean foreground) {
        if (NativeInit.isInited()) {
            YLog.i(TAG, "setApplicationForeground " + foreground);
            LogicInterface.setApplicationForeground(foreground);
        }
    }

    public void updateCameraOrientation() {
        PerformanceTrack.startTrack("updateCameraOrientation");
        if (NativeInit.isInited()) {
            LogicInterface.UpdateCapturedOrientationAuto();
        } else {
            YLog.e(TAG, "updateCameraOrientation when native is not inited!");
        }
        PerformanceTrack.endTrackWithWarning("updateCameraOrientation");
    }

    /**
     * Resets without the init check; the orientation update that follows checks it and logs if the
     * engine is not ready.
     */
    public void resetCamera() {
        YLog.i(TAG, "resetCamera");
        PerformanceTrack.startTrack("resetCamera");
        LogicInterface.resetCamera();
        updateCameraOrientation();
        PerformanceTrack.endTrackWithWarning("resetCamera");
    }

    /**
     * Skipped without a log before the engine is initialised; networkChange relies on this.
     */
    public void notifyNetworkChanged() {
        if (NativeInit.isInited()) {
            YLog.i(TAG, "notifyNetworkChanged");
            PerformanceTrack.startTrack("notifyNetworkChanged");
            LogicInterface.notifyNetworkChanged();
            PerformanceTrack.endTrackWithWarning("notifyNetworkChanged");
        }
    }

    /**
     * Toggles from the locally tracked id. Any value other than front, including an unknown id
     * stored by switchCamera(int), toggles to front.
     */
    public void switchCamera() {
        switchCamera(mCurrentCameraId == CAMERA_FACING_FRONT
                ? CAMERA_FACING_BACK
                : CAMERA_FACING_FRONT);
    }

    /**
     * Maps the id to the engine's camera type and switches to the first listed device of that
     * type. With no devices, or none of that type, nothing changes and mCurrentCameraId keeps its
     * old value.
     */
    public void switchCamera(int id) {
        PerformanceTrack.startTrack("switchCamera");
        cameraDevice[] cameras = LogicInterface.getCameraList();
        if (cameras == null || cameras.length == 0) {
            YLog.e(TAG, "cameras == null || cameras.length == 0");
        } else {
            YLog.i(TAG, "switchCamera " + id);
            // native camera type: 0 = back, 1 = front
            int realType = 1;
            switch (id) {
                case CAMERA_FACING_BACK:
                    realType = 0;
                    break;
                case CAMERA_FACING_FRONT:
                    realType = 1;
                    break;
                // An unknown id leaves realType at 1, so a front device is chosen and that unknown
                // id is then stored as the current one.
                default:
                    YLog.e(TAG, "switchCamera error id " + id);
                    break;
            }
            for (cameraDevice camera : cameras) {
                if (camera.m_iType == realType) {
                    YLog.i(TAG, "native switch camera to " + camera.m_strName);
                    LogicInterface.switchCamera(camera.m_strName);
                    LogicInterface.UpdateCapturedOrientationAuto();
                    mCurrentCameraId = id;
                    break;
                }
            }
        }
        PerformanceTrack.endTrackWithWarning("switchCamera");
    }

    /**
     * Returns 0 when the engine lists no cameras or returns null.
     */
    public int getCameraCount() {
        int count = 0;
        PerformanceTrack.startTrack("getCameraCount");
        cameraDevice[] cameras = LogicInterface.getCameraList();
        if (cameras == null || cameras.length == 0) {
            YLog.e(TAG, "cameras == null || cameras.length == 0");
        } else {
            count = cameras.length;
        }
        PerformanceTrack.endTrackWithWarning("getCameraCount");
        return count;
    }

    /**
     * The session as last converted, without asking the engine again; null when idle.
     */
    public synchronized CallSession getCacheSession() {
        return mCurrentCallSession;
    }

    /**
     * Refreshes the current session from the engine and returns it; null when idle.
     */
    public CallSession updateSession() {
        return getCurrentSession();
    }

    /**
     * True while the local camera is switched off (see {@link #setLocalVideoEnabled(boolean)}).
     */
    public synchronized boolean getCameraMuteState() {
        return mCameraMuted;
    }

    /**
     * True while the current call is a conference (the far end presents itself as a meeting).
     */
    public synchronized boolean isMeeting() {
        // Reads the cached flag without a refresh. The flag becomes true inside convertCall and
        // stays true for that session.
        return mCurrentCallSession != null && mCurrentCallSession.isConference;
    }

    /**
     * Tells the engine the network went away or came back, so it re-registers its accounts and
     * re-routes media of a running call.
     */
    public void networkChange(boolean connected) {
        YLog.i(TAG, "networkChange connected:" + connected);
        // The engine gets the same notification whether connected is true or false, and it is
        // dropped before the engine is initialised.
        notifyNetworkChanged();
    }

    /**
     * Wakes the engine after the app comes back to the foreground: it is told it is in front again
     * and re-registers accounts whose registration lapsed in the background.
     */
    public void wakeup() {
        if (!NativeInit.isInited()) {
            YLog.e(TAG, "wakeup when native is not inited!");
            return;
        }
        YLog.i(TAG, "wakeup");
        PerformanceTrack.startTrack("wakeup");
        // Foreground state first, then the network notice, both only after the init check above.
        LogicInterface.setApplicationForeground(true);
        LogicInterface.notifyNetworkChanged();
        PerformanceTrack.endTrackWithWarning("wakeup");
    }

    public synchronized boolean isHoldByHim() {
        return mHoldByHim;
    }

    /**
     * Called directly by OnRemoteHoldChanged, and usable to fake a hold. Notifies only when the
     * value changes, and calls every listener directly on this thread, ignoring any registered
     * Handler.
     */
    public void simulateHold(boolean hold) {
        if (mHoldByHim != hold) {
            mHoldByHim = hold;
            for (CallListener lsnr : mLsnrs) {
                lsnr.onHold(hold);
            }
        }
    }

    public synchronized boolean isMuteByHim() {
        return mMuteByHim;
    }

    /**
     * Same change-only notification as simulateHold, ignoring Handlers, for far-end mute.
     */
    public void simulateMuteByHim(boolean mute) {
        if (mMuteByHim != mute) {
            mMuteByHim = mute;
            for (CallListener lsnr : mLsnrs) {
                lsnr.onMuteByHim(mute);
            }
        }
    }

    public synchronized boolean hasScreenShare() {
        return mScreenShare;
    }

    /**
     * Synchronized, unlike simulateHold; listeners are likewise called directly even when
     * registered with a Handler.
     */
    public synchronized void simulateScreenShare(boolean share) {
        if (share != mScreenShare) {
            mScreenShare = share;
            for (CallListener lsnr : mLsnrs) {
                lsnr.onScreenShare(mScreenShare);
            }
        }
    }

    // call states: 1 calling, 2 connected, 3 talking, 4 ended, 5 incoming
    public synchronized boolean isIncoming() {
        // Reads mState only, so it turns false once a finish or failure has set the state to 4.
        return mState == 5;
    }

    public synchronized boolean isTalking() {
        return mState == 3;
    }


    /**
     * Both the connecting and the ring-back states count as outgoing.
     */
    public synchronized boolean isOutgoing() {
        return mState == 1
                || mState == 2;
    }

    /**
     * Returns the engine's result. The session and state change only through the callbacks that
     * follow, such as OnCallEstablish.
     */
    public boolean answer(int callId) {
        YLog.i(TAG, "answer " + callId);
        PerformanceTrack.startTrack("answer");
        boolean r = LogicInterface.answer(callId);
        PerformanceTrack.endTrackWithWarning("answer");

        return r;
    }

    /**
     * Also used by OnIncomingCall to turn away a second call while busy.
     */
    public boolean refuse(int callId) {
        YLog.i(TAG, "refuse " + callId);
        PerformanceTrack.startTrack("refuse");
        boolean r = LogicInterface.refuseCall(callId);
        PerformanceTrack.endTrackWithWarning("refuse");

        return r;
    }

    /**
     * Marks the current session as ended locally even if callId belongs to another call. When
     * OnCallFinish later converts the engine data, the engine's m_bShutdownByLocal replaces this
     * flag.
     */
    public void hangUp(int callId) {
        YLog.i(TAG, "hangUp " + callId);
        PerformanceTrack.startTrack("hangUp");
        synchronized (CallManager.this) {
            if (mCurrentCallSession != null) {
                mCurrentCallSession.hangupByMe = true;
            }
        }
        LogicInterface.hangup(callId);
        PerformanceTrack.endTrackWithWarning("hangUp");
    }

    /**
     * Hangs up the current call, if any.
     */
    public void hangUp() {
        CallSession session;
        synchronized (this) {
            // Takes the cached session without an engine refresh, since only its id is needed.
            session = mCurrentCallSession;
        }
        if (session == null) {
            YLog.e(TAG, "hangUp failed:session == null");
            return;
        }
        hangUp(session.getId());
    }

    /**
     * Refreshes the session first and only logs when idle. No local mute flag is kept;
     * session.isMute shows the engine's value after the next refresh.
     */
    public void mute() {
        CallSession session = getCurrentSession();
        if (session == null) {
            YLog.e(TAG, "mute failed:session == null");
            return;
        }

        PerformanceTrack.startTrack("mute");
        YLog.i(TAG, "mute " + session.getId());
        LogicInterface.mute(session.getId());
        PerformanceTrack.endTrackWithWarning("mute");
    }

    public void unMute() {
        CallSession session = getCurrentSession();
        if (session == null) {
            YLog.e(TAG, "unMute failed:session == null");
            return;
        }
        PerformanceTrack.startTrack("unMute");
        YLog.i(TAG, "unMute " + session.getId());
        LogicInterface.unMute(session.getId());
        PerformanceTrack.endTrackWithWarning("unMute");
    }

    /**
     * Passes mode on unchecked, then applies the stored speaker mute again as volume 0 or 1.
     */
    public void setAudioMode(int mode) {
        PerformanceTrack.startTrack("setAudioMode");
        YLog.i(TAG, "setAudioMode " + mode);
        LogicInterface.setAudioMode(mode);
        LogicInterface.setVolumn(mVolumnMute ? 0 : 1);
        PerformanceTrack.endTrackWithWarning("setAudioMode");
    }

    /**
     * Volume is only ever 0 or 1 here; the flag is kept for setAudioMode.
     */
    public void setVolumnMute(boolean mute) {
        PerformanceTrack.startTrack("setVolumnMute");
        YLog.i(TAG, "setVolumnMute " + mute);
        mVolumnMute = mute;
        LogicInterface.setVolumn(mute ? 0 : 1);
        PerformanceTrack.endTrackWithWarning("setVolumnMute");
    }

    /**
     * Only key.charAt(0) is sent, so key must be non-empty; "12" sends just '1'.
     */
    public void sendDTMF(String key) {
        CallSession session = getCurrentSession();
        if (session == null) {
            YLog.e(TAG, "sendDTMF failed:session == null");
            return;
        }
        YLog.i(TAG, "sendDTMF " + session.getId() + " key:" + key);

        PerformanceTrack.startTrack("sendDTMF");
        LogicInterface.sendDTMF(session.getId(), key.charAt(0));
        PerformanceTrack.endTrackWithWarning("sendDTMF");
    }

    /**
     * A listener added here has no Handler, so its callbacks run on the calling thread under the
     * instance lock.
     */
    public synchronized void registerCallListener(CallListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        YLog.i(TAG, "registerCallListener size " + mLsnrs.size());
    }

    /**
     * The Handler is stored only when the listener is new; registering an existing listener again
     * neither adds nor replaces its Handler. A null handler gives direct calls.
     */
    public synchronized void registerCallListener(CallListener lsnr, Handler handler) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
            if (handler != null) {
                mHandlerMap.put(lsnr, handler);
            }
        }
        YLog.i(TAG, "registerCallListener size " + mLsnrs.size());
    }

    /**
     * Removes the Handler as well, so a later plain registration gets direct calls.
     */
    public synchronized void unregisterCallListener(CallListener lsnr) {
        mLsnrs.remove(lsnr);
        mHandlerMap.remove(lsnr);
        YLog.i(TAG, "unregisterCallListener size " + mLsnrs.size());
    }

    @Override
    public synchronized void OnCallEstablish(final TalkData data) {
        try {
            PerformanceTrack.startTrack("OnCallEstablish");
            YLog.i(TAG, "OnCallEstablish " + data.m_strRemoteDisplayName);
            mState = 3;
            mCurrentCallSession.establishTimeMills = System.currentTimeMillis();
            convertCall(data, mCurrentCallSession);
            // A camera the user switched off stays off in the new call.
            if (mCameraMuted) {
                LogicInterface.muteVideo(mCurrentCallSession.mId);
            }
            // Shows full bars until the update thread stores its first sample.
            mCachedSignalLevel = MAX_SIGNAL_LEVEL;

            startCallStatisticUpdateTask();

            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    // Captured for each listener so that the posted Runnable hands over this
                    // session object even after a later callback changes the field.
                    final CallSession lastSession = mCurrentCallSession;
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onCallEstablished(lastSession);
                        }
                    });
                } else {
                    lsnr.onCallEstablished(mCurrentCallSession);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCallEstablish " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallEstablish");
    }

    @Override
    public synchronized void OnCallFailed(final int callId, final int errorCode, final int extraCode) {
        try {
            PerformanceTrack.startTrack("OnCallFailed");
            YLog.i(TAG, "OnCallFailed " + errorCode + " exCode:" + extraCode);

            stopCallStatisticUpdateTask();

            mState = 4;
            if (mCurrentCallSession.mId != callId) {
                YLog.e(TAG, "mCurrentCallSession.mId != callId, this is bug");
            }
            // If the engine no longer has data for callId, convertCall keeps the last converted
            // values.
            convertCall(LogicInterface.getCallData(callId), mCurrentCallSession);
            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    // The local copy matters here: the field is set to null right after this loop,
                    // before the posted Runnables run.
                    final CallSession lastSession = mCurrentCallSession;
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onCallFailed(lastSession, errorCode, extraCode);
                        }
                    });
                } else {
                    lsnr.onCallFailed(mCurrentCallSession, errorCode, extraCode);
                }
            }
            mCurrentCallSession = null;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCallFailed " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallFailed");
    }

    @Override
    public synchronized void OnCallFinish(final int callId, final int errorCode, final int extraCode) {
        try {
            PerformanceTrack.startTrack("OnCallFinish");

            YLog.i(TAG, "OnCallFinish " + errorCode + " exCode:" + extraCode);
            stopCallStatisticUpdateTask();
            mState = 4;
            if (mCurrentCallSession.mId != callId) {
                YLog.e(TAG, "mCurrentCallSession.mId != callId, this is bug");
            }
            convertCall(LogicInterface.getCallData(callId), mCurrentCallSession);
            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    final CallSession lastSession = mCurrentCallSession;
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onCallFinished(lastSession, errorCode, extraCode);
                        }
                    });
                } else {
                    lsnr.onCallFinished(mCurrentCallSession, errorCode, extraCode);
                }
            }
            mCurrentCallSession = null;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCallFinish " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCallFinish");
    }

    @Override
    public synchronized void OnConnecting(TalkData talkData) {
        // Dialing: state 1, which isOutgoing reads.
        mState = 1;
    }

    @Override
    public synchronized void OnRingBack(TalkData talkData) {
        // Ring-back: state 2, which still counts as outgoing.
        mState = 2;
    }

    @Override
    public synchronized void OnAutoAnswerCall(TalkData talkData) {
    }

    @Override
    public synchronized void OnIncomingCall(final TalkData talkData) {
        try {
            PerformanceTrack.startTrack("OnIncomingCall");
            YLog.i(TAG, "OnIncomingCall displayName:" + talkData.m_strRemoteDisplayName
                    + " userName:" + talkData.m_strRemoteUserName + " id:" + talkData.m_iCallID);
            if (isBusy()) {
                YLog.e(TAG, "OnIncomingCall current busy!! from " + talkData.m_strRemoteDisplayName);
                refuse(talkData.m_iCallID);
            } else {
                mState = 5;
                mCurrentCallSession = new CallSession();
                mCurrentCallSession.isIncoming = true;
                convertCall(talkData, mCurrentCallSession);
                for (final CallListener lsnr : mLsnrs) {
                    if (mHandlerMap.containsKey(lsnr)) {
                        final CallSession lastSession = mCurrentCallSession;
                        mHandlerMap.get(lsnr).post(new Runnable() {
                            @Override
                            public void run() {
                                lsnr.onIncomingCall(lastSession);
                            }
                        });
                    } else {
                        lsnr.onIncomingCall(mCurrentCallSession);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnIncomingCall " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnIncomingCall");
    }

    @Override
    public synchronized void OnScreenShareReceived(final int sessionId) {
        try {
            PerformanceTrack.startTrack("OnScreenShareReceived");
            YLog.i(TAG, "OnScreenShareReceived " + sessionId);
            mScreenShare = true;
            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onScreenShare(true);
                        }
                    });
                } else {
                    lsnr.onScreenShare(mScreenShare);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnScreenShareReceived " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnScreenShareReceived");
    }

    @Override
    public synchronized void OnScreenShareStop(final int sessionId) {
        try {
            PerformanceTrack.startTrack("OnScreenShareStop");
            YLog.i(TAG, "OnScreenShareStop " + sessionId);
            mScreenShare = false;
            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onScreenShare(false);
                        }
                    });
                } else {
                    lsnr.onScreenShare(mScreenShare);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnScreenShareStop " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnScreenShareStop");
    }

    @Override
    public synchronized void OnVideoSizeChanged(int callId, final int videoType, final double ratio) {
        try {
            PerformanceTrack.startTrack("OnVideoSizeChanged");
            YLog.i(TAG, "OnVideoSizeChanged type:" + videoType + " ratio:" + ratio);
            // Skips a ratio within 0.0001 of the cached or default value, or one near zero or
            // negative. For example, a first remote report of 1.3333 against the default 1.7778 is
            // stored as a float and announced, and a repeat of 1.3333 is then dropped.
            if (Math.abs(getVideoRatio(videoType) - ratio) < 0.0001 || ratio < 0.0001) {
                YLog.i(TAG, "videoSize not changed");
                return;
            }
            mVideoRatioCache.put(videoType, (float) ratio);
            for (final CallListener lsnr : mLsnrs) {
                if (mHandlerMap.containsKey(lsnr)) {
                    mHandlerMap.get(lsnr).post(new Runnable() {
                        @Override
                        public void run() {
                            lsnr.onVideoSizeChanged(videoType, ratio);
                        }
                    });
                } else {
                    lsnr.onVideoSizeChanged(videoType, ratio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnVideoSizeChanged " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnVideoSizeChanged");
    }

    @Override
    public void OnMissCall(int count) {
        try {
            PerformanceTrack.startTrack("OnMissCall");
            YLog.i(TAG, "OnMissCall " + count);
            CalllogManager.getInstance().simulateUnread(count);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnMissCall " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnMissCall");
    }

    public synchronized void registerCameraStateListener(CameraStateListener lsnr) {
        if (!mCameraStateListeners.contains(lsnr)) {
            mCameraStateListeners.add(lsnr);
        }
    }

    public synchronized void unregisterCameraStateListener(CameraStateListener lsnr) {
        mCameraStateListeners.remove(lsnr);
    }

    public synchronized boolean isCameraAvailable() {
        return mCameraAvailable;
    }

    @Override
    public synchronized void OnCameraStateChanged(final int state) {
        try {
            PerformanceTrack.startTrack("OnCameraStateChanged");
            YLog.i(TAG, "OnCameraStateChanged " + state);
            // state 0 means the camera is available
            boolean available = state == 0;
            if (available == mCameraAvailable) {
                return;
            }

            mCameraAvailable = available;
            for (final CameraStateListener lsnr : mCameraStateListeners) {
                lsnr.onCameraStateChanged(mCameraAvailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCameraStateChanged " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnCameraStateChanged");
    }

    @Override
    public synchronized void OnRemoteHoldChanged(TalkData talkData) {
        try {
            PerformanceTrack.startTrack("OnRemoteHoldChanged");
            YLog.i(TAG, "OnRemoteHoldChanged " + talkData.m_bHold);
            simulateHold(talkData.m_bHold);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCameraStateChanged " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnRemoteHoldChanged");
    }

    @Override
    public synchronized void OnFarMuteChanged(TalkData talkData) {
        try {
            PerformanceTrack.startTrack("OnFarMuteChanged");
            YLog.i(TAG, "OnFarMuteChanged " + talkData.m_bMute);
            simulateMuteByHim(talkData.m_bMute);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnCameraStateChanged " + e.getLocalizedMessage());
        }
        PerformanceTrack.endTrackWithWarning("OnFarMuteChanged");
    }

    /**
     * Copies engine data field by field into the session, and a null source leaves every field as
     * it was. remoteName takes the display name, or the user name when the display name is empty.
     */
    private void convertCall(TalkData from, CallSession to) {
        if (from == null) {
            YLog.e(TAG, "convertCall TalkData is null!!");
            return;
        }

        to.isAudioTalking = from.m_isAudioTalking;
        to.isDND = from.m_bDND;
        to.isEncrypt = from.m_isCallEncrypt;
        to.isHold = from.m_bHold;
        to.protocol = from.m_iProtocol;
        to.isMute = from.m_bMute;
        to.isTalking = from.m_isTalking;
        to.isVideoTalking = from.m_isVideoTalking;
        to.mId = from.m_iCallID;
        to.remoteDisplayName = from.m_strRemoteDisplayName;
        to.remoteUserName = from.m_strRemoteUserName;
        to.state = from.m_iCallState;
        to.hangupByMe = from.m_bShutdownByLocal;
        to.remoteName = TextUtils.isEmpty(to.remoteDisplayName) ? to.remoteUserName : to.remoteDisplayName;

        // Either name can mark the call; for example, the display name "Bob's video conference"
        // sets the flag. The flag is set only here and never cleared, so each session notifies at
        // most once.
        boolean conference = isConferenceName(to.remoteDisplayName) || isConferenceName(to.remoteUserName);
        if (conference && !to.isConference) {
            to.isConference = true;
            // Only the live session announces the change; the ended one handed to finish
            // listeners stays quiet.
            if (to == mCurrentCallSession && to.state != CallSession.STATE_FINISHED) {
                notifyCallUpdateToConference();
            }
        }
    }

    /**
     * Needs the mark to come after at least one character: "Bob's Ad-hoc meeting" matches at index
     * 3, but a name that begins with the mark (index 0) does not.
     */
    private static boolean isConferenceName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String mark : CONFERENCE_NAME_MARKS) {
            if (name.indexOf(mark) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached only from convertCall, whose callers are all synchronized, so this runs under the
     * instance lock. Listeners registered with a Handler get the call posted.
     */
    private void notifyCallUpdateToConference() {
        YLog.i(TAG, "onCallUpdateToConference");
        for (final CallListener lsnr : mLsnrs) {
            if (mHandlerMap.containsKey(lsnr)) {
                mHandlerMap.get(lsnr).post(new Runnable() {
                    @Override
                    public void run() {
                        lsnr.onCallUpdateToConference();
                    }
                });
            } else {
                lsnr.onCallUpdateToConference();
            }
        }
    }

    /**
     * Copies every statistic string reference as it is. Percentages stay text such as "3%" and are
     * parsed later by convertPercentToInt.
     */
    private void convertCallStatistic(TalkStatistics from, CallStatistic to) {
        to.name = from.m_strName;
        to.number = from.m_strNumber;
        to.protocol = from.m_strProtocol;
        to.userAgent = from.m_strUserAgent;

        to.totalBandWidthRecv = from.m_strTotalBandwidthRecv;
        to.totalBandWidthSend = from.m_strTotalBandwidthSend;

        to.shareBandWidthRecv = from.m_strShareBandWidthRecv;
        to.shareCodecRecv = from.m_strShareCodecRecv;
        to.shareFrameRateRecv = from.m_strShareFrameRateRecv;
        to.shareResolutionRecv = from.m_strShareResolutionRecv;

        to.audioBandWidthRecv = from.m_strAudioBandwidthRecv;
        to.audioBandWidthSend = from.m_strAudioBandwidthSend;
        to.audioCodecRecv = from.m_strAudioCodecRecv;
        to.audioCodecSend = from.m_strAudioCodecSend;
        to.audioJitterRecv = from.m_strAudioJitterRecv;
        to.audioJitterSend = from.m_strAudioJitterSend;
        to.audioLostPercentRecv = from.m_strAudioLostPercentRecv;
        to.audioLostPercentSend = from.m_strAudioLostPercentSend;
        to.audioSampleRateRecv = from.m_strAudioSampleRateRecv;
        to.audioSampleRateSend = from.m_strAudioSampleRateSend;
        to.audioTotalLostRecv = from.m_strAudioTotalLostRecv;
        to.audioTotalLostSend = from.m_strAudioTotalLostSend;

        to.videoBandWidthRecv = from.m_strVideoBandwidthRecv;
        to.videoBandWidthSend = from.m_strVideoBandwidthSend;
        to.videoCodecRecv = from.m_strVideoCodecRecv;
        to.videoCodecSend = from.m_strVideoCodecSend;
        to.videoFrameRateRecv = from.m_strVideoFrameRateRecv;
        to.videoFrameRateSend = from.m_strVideoFrameRateSend;
        to.videoJitterRecv = from.m_strVideoJitterRecv;
        to.videoJitterSend = from.m_strVideoJitterSend;
        to.videoLostPercentRecv = from.m_strVideoLostPercentRecv;
        to.videoLostPercentSend = from.m_strVideoLostPercentSend;
        to.videoResolutionRecv = from.m_strVideoResolutionRecv;
        to.videoResolutionSend = from.m_strVideoResolutionSend;
        to.videoTotalLostRecv = from.m_strVideoTotalLostRecv;
        to.videoTotalLostSend = from.m_strVideoTotalLostSend;
    }

    /**
     * Callbacks for engine events are posted to the listener's Handler if it was registered with
     * one, and otherwise run on the calling thread under the instance lock. onHold, onMuteByHim
     * and the onScreenShare from simulateScreenShare always run directly.
     */
    public static interface CallListener {

        void onIncomingCall(CallSession session);

        void onCallEstablished(CallSession session);

        /**
         * onCallFailed and onCallFinished receive the session after its final conversion; by the
         * time posted calls run, the manager has already dropped it.
         */
        void onCallFailed(CallSession session, int reason, int extraReason);

        void onCallFinished(CallSession session, int reason, int extraReason);

        void onScreenShare(boolean isSharing);

        void onHold(boolean hold);

        void onMuteByHim(boolean mute);

        /**
         * ratio is above 0.0001 and differs from the ratio previously cached for that type.
         */
        void onVideoSizeChanged(int type, double ratio);

        /**
         * The current call became a conference; {@link #isMeeting()} is true from now on.
         */
        void onCallUpdateToConference();
    }

    /**
     * Called about every 3 seconds on the update thread while the instance lock is held. info is
     * null when no statistics were available.
     */
    public static interface CallStatisticUpdateListener {
        void onCallStatisticUpdated(CallStatistic info);
    }

    /**
     * Empty implementations, so a listener can override only the callbacks it uses.
     */
    public static abstract class CallAdapter implements CallListener {

        @Override
        public void onIncomingCall(CallSession session) {

        }

        @Override
        public void onCallEstablished(CallSession session) {

        }

        @Override
        public void onCallFailed(CallSession session, int reason, int extraReason) {

        }

        @Override
        public void onCallFinished(CallSession session, int reason, int extraReason) {

        }

        @Override
        public void onScreenShare(boolean isSharing) {

        }

        @Override
        public void onHold(boolean hold) {

        }

        @Override
        public void onMuteByHim(boolean mute) {

        }

        @Override
        public void onVideoSizeChanged(int type, double ratio) {

        }

        @Override
        public void onCallUpdateToConference() {

        }
    }


    /**
     * One thread per established call, which samples, caches, notifies and sleeps 3 seconds until
     * stop is called.
     */
    private class CallStatisticUpdateTask implements Runnable {

        private Thread mThread;
        /**
         * Set by stop and checked once per loop, so the thread ends after its current round.
         */
        private boolean mExit;

        /**
         * Starts at most one thread per task object; since mThread is never reset, a stopped task
         * cannot start again.
         */
        public void start() {
            if (mThread == null) {
                mThread = new Thread(this, "CallStatisticUpdateTask");
                mThread.start();
            }
        }

        /**
         * The interrupt cuts the 3-second sleep short, and the flag makes the loop end instead of
         * sampling again.
         */
        public void stop() {
            if (mThread != null) {
                mExit = true;
                mThread.interrupt();
            }
        }

        @Override
        public void run() {
            YLog.i(TAG, "CallStatisticUpdateTask start");

            while (!mExit) {
                // Sampling happens outside the lock block below, though getCurrentSession briefly
                // takes the lock on its own.
                CallStatistic statistic = getCallStatistic();
                int signalLevel = getSignalLevel(statistic);
                // The cache writes and the listener loop share the lock with the register methods,
                // so the list cannot change while it is being iterated.
                synchronized (CallManager.this) {
                    mCachedCallStatistic = statistic;
                    mCachedSignalLevel = signalLevel;
                    for (final CallStatisticUpdateListener lsnr : mCallStatisticLsnrs) {
                        lsnr.onCallStatisticUpdated(statistic);
                    }
                }

                try {
                    // Interval between samples. An interrupt from stop ends the wait, and the loop
                    // then checks mExit.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
            }

            YLog.i(TAG, "CallStatisticUpdateTask exit");
        }
    }
}
