/*
 * Drives the screen shown during an audio or video call. It inflates the layout, connects the
 * overlay menu buttons to CallManager and AudioManager, and keeps the screen, audio route and
 * system UI in step with the call type and with headset, Bluetooth and battery notifications. One
 * Handler serializes the timed work: the five-second menu auto-hide, a one-second duration tick, a
 * three-second signal refresh, and remote mute and hold updates forwarded from the call listener.
 * The call type can be set before or after the view exists; switchAudioVideo applies it to the
 * menu, wake locks and brightness, then headsetChanged picks the speaker route. Everything
 * registered or acquired in onCreate is undone in onDestroy, along with timers, popups and window
 * flags.
 */
package com.lanvilio.callscreen;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.callscreen.view.AudioVideoLayer;
import com.lanvilio.common.notifier.BatteryNotifier;
import com.lanvilio.common.notifier.BluetoothNotifier;
import com.lanvilio.common.notifier.HeadsetNotifier;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.member.ConfMemberFragment;
import com.lanvilio.base.util.OverlayWindowPermissionUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.ActionSheet;

/**
 * The fragment is its own click, Handler, headset, battery, Bluetooth and key listener, so each
 * notification lands in a method of this class. The host activity forwards keys to it through
 * registerKeyListener.
 */
public class TalkingFragment extends Fragment implements View.OnClickListener, Handler.Callback,
        HeadsetNotifier.HeadsetListener, BatteryNotifier.BatteryListener, View.OnKeyListener,
        BluetoothNotifier.BluetoothListener {
    
    /**
     * Log tag, also used as the tag of both wake locks.
     */
    public static final String TAG = TalkingFragment.class.getSimpleName();
    
    /**
     * Call type values stored in mCallType and passed on to AudioVideoLayer.setCallType.
     */
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;
    
    /**
     * Wake lock level passed to PowerManager.newWakeLock for the proximity lock taken during audio
     * calls without a headset.
     */
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    
    // hide all button 5s later no any response.
    private static final long MENU_HIDE_DELAY = 5000;;
    /**
     * Period in milliseconds between signal icon refreshes while the call has not been hung up.
     */
    private static final long REFRESH_SIGNAL_DURATION = 3000;
    
    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreInstanceState.
     */
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_REVERT_MUTE = "shouldRevertMute";
    
    /**
     * Message codes handled by handleMessage; MSG_HIDE_MENU and MSG_REFRESH_SIGNAL are removed
     * before being re-sent, so at most one of each is pending.
     */
    private static final int MSG_HIDE_MENU = 100;
    private static final int MSG_UPDATE_CALL_DURATION = 101;
    private static final int MSG_REFRESH_SIGNAL = 102;
    private static final int MSG_MUTE_BY_HIM = 103;
    private static final int MSG_HOLD_BY_HIM = 104;
    
    /**
     * Host callback for the hangup button; the fragment itself does not end the call.
     */
    public interface Listener {
        void onTalkingHangup();
    }
    
    /**
     * Both wake locks are null while not held; the acquire and release helpers test for null, so
     * repeated calls are harmless.
     */
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private AudioManager mAudioManager;
    private CallManager mCallManager;
    
    private Activity mContext;
    private Listener mLsnr;

    /**
     * Views found once in onCreateView; they are null before that, which is why the public setters
     * test mMenuMute and mMenuStopMyVideo.
     */
    private ViewGroup mLayout;
    private TextView mNameText;
    private TextView mTimeText;
    private View mEncryptIcon;
    private View mMuteByHimIcon;
    private View mHoldByHimIcon;
    private View mNameContainer;
    
    private View mSwitchCameraButn;
    private ViewGroup mMenuLayer;
    private ImageView mMenuSignal;
    private ImageView mMenuMute;
    private ImageView mMenuStopMyVideo;
    private ImageView mMenuSwitchSpeaker;
    private ImageView mMenuDtmf;
    private ImageView mMenuHideSmallVideo;
    private ImageView mMenuHangup;

    private AudioVideoLayer mAudioVideoLayer;

    private Handler mHandler;
    private PowerManager.WakeLock mProximityLock;

    private boolean mHeadsetPlugged;
    /**
     * Set in onCreate and never saved to the bundle, so the shown duration counts from this
     * instance's creation.
     */
    private long mCallStartTime;
    private int mCallType;
    private StatisticWindow mStatisticWindow;
    
    /**
     * True once the "network unstable" toast has been shown for the current run of weak signal
     * levels; it suppresses repeats until the level recovers.
     */
    private boolean mNetworkUnstable;
    /**
     * Latest menu animations; mHideAnim is checked so that the popups are not opened while the
     * menu is fading out.
     */
    private Animation mShowAnim;
    private Animation mHideAnim;
    
    /**
     * Set by the hangup button; from then on refreshSignal and scheduleRefreshSignal do nothing,
     * which ends the periodic refresh.
     */
    private boolean mHangupClicked;
    /**
     * The same builder instance is passed to every DtmfWindow this fragment creates.
     */
    private StringBuilder mDtmfString = new StringBuilder();
    private DtmfWindow mDtmfWindow;
    
    /**
     * The route the user chose with the speaker button; headsetChanged returns to it once no
     * headset is plugged.
     */
    private boolean mUserSpeakerOn;
    
    /**
     * mOrigBrightnessMode holds the system brightness mode read before this fragment switched it
     * to automatic; the flag tells restoreBrightnessMode whether there is anything to write back.
     */
    private boolean mBrightnessOverrided;
    private int mOrigBrightnessMode;
    
    /**
     * Flags recorded by the public setters or by state restore and consumed in onCreateView once
     * the menu views exist.
     */
    private boolean mVideoDefaultMute;
    private boolean mAudioDefaultMute;
    private boolean mVideoDefaultStopped;
    
    private View mMenuInvite;
    private View mMenuMembers;
    private View mMenuShare;
    private View mMenuMinimize;
    private boolean mShouldRevertMute; // my video was stopped here and must be restarted in onResume
    
    /**
     * Seeded from AudioManager.isBluetoothA2dpOn in onCreate and then updated only by
     * onBluetoothStateChanged.
     */
    private boolean mBluetoothHeadsetPlugged;
    
    public void setListener(Listener lsnr) {
        mLsnr = lsnr;
    }
    
    /**
     * Before the fragment is added, the type is only stored and onCreateView applies it;
     * afterwards the layout is switched at once. A value restored from the bundle in onCreate
     * replaces one set earlier.
     */
    public void setCallType(int callType) {
        mCallType = callType;
        if (isAdded()) {
            switchAudioVideo(callType);
        }
    }
    
    /**
     * The microphone was muted before this screen was built (a meeting joined with the
     * microphone off); the mute button starts selected.
     */
    public void setAudioDefaultMute() {
        mAudioDefaultMute = true;
        // Before onCreateView the menu is null, so only the flag is kept and onCreateView selects
        // the button. Only the button and the layer change here; CallManager.mute is not called.
        if (mMenuMute != null) {
            mMenuMute.setSelected(true);
            mAudioVideoLayer.setMute(true);
        }
    }
    
    /**
     * My video starts stopped and stays so until the user turns it on (a meeting joined with the
     * camera off), unlike setVideoDefaultMute, whose stop is undone on the next onResume.
     */
    public void setVideoDefaultStopped() {
        // With the view built, a running video call stops my video at once. When the type is audio
        // nothing happens and no flag is kept. Without the view, the flag makes onCreateView stop
        // the video.
        if (mMenuStopMyVideo != null) {
            if (mCallType == VIDEO && !mMenuStopMyVideo.isSelected()) {
                onClickStopVideo();
            }
        } else {
            mVideoDefaultStopped = true;
        }
    }
    
    /**
     * Marks my video to be stopped in onCreateView and restarted by the next onResume through
     * mShouldRevertMute.
     */
    public void setVideoDefaultMute() {
        mVideoDefaultMute = true;
    }
    
    /**
     * Acquires the screen and proximity wake locks for every call type. switchAudioVideo, run from
     * onCreateView, then releases whichever one does not fit. The host must be CallActivity, or
     * the key-listener cast throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHandler = new Handler(this);

        mCallStartTime = System.currentTimeMillis();
        mCallManager = CallManager.getInstance();
        // Remote hold and mute events from this listener reach the UI only through mHandler
        // messages.
        mCallManager.registerCallListener(mCallLsnr);
        
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The initial headset states are read directly because the notifiers report only later
        // changes.
        mHeadsetPlugged = mAudioManager.isWiredHeadsetOn();
        HeadsetNotifier.getInstance().registerListener(this);
        mBluetoothHeadsetPlugged = mAudioManager.isBluetoothA2dpOn();
        BluetoothNotifier.getInstance().registerListener(this);

        mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        acquireScreenWakelock();
        acquireProximityWakelock();
        
        BatteryNotifier.getInstance().registerListener(this);
        // Reports the current battery state at once, so a call that starts on low battery shows
        // the warning.
        onBatteryChanged(BatteryNotifier.getInstance().isBatteryLow());
        
        ((CallActivity)mContext).registerKeyListener(this);
        
        // Runs last, so a restored call type overrides any value given through setCallType before
        // creation.
        restoreInstanceState(savedInstanceState);
    }
    
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            YLog.i(TAG, "restoreInstanceState");
            if (savedInstanceState.containsKey(KEY_CALL_TYPE)) {
                mCallType = savedInstanceState.getInt(KEY_CALL_TYPE);
            }
            // A saved video stop is replayed as a default mute: onCreateView stops the video again
            // and onResume restarts it.
            if (savedInstanceState.getBoolean(KEY_REVERT_MUTE)) {
                mVideoDefaultMute = true;
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        YLog.i(TAG, "onSaveInstanceState");
        outState.putInt(KEY_CALL_TYPE, mCallType);
        
        // A running video is stopped while the state is saved, and the flag records that the stop
        // came from here, so onResume or a restored instance turns it back on. Audio calls and a
        // video the user already stopped are left as they are.
        if (mCallType == VIDEO && !mMenuStopMyVideo.isSelected()) {
            mShouldRevertMute = true;
            onClickStopVideo();
        } else {
            mShouldRevertMute = false;
        }
        outState.putBoolean(KEY_REVERT_MUTE, mShouldRevertMute);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: the top layer creates the hold and mute icons that
        // initAudioVideoLayer hands to the layer, and every later step needs the menu views.
        mLayout = (ViewGroup) inflater.inflate(R.layout.talking_fragment, null);
        initTopLayer();
        initMenuOverlay();
        initAudioVideoLayer();
        if (mAudioDefaultMute) {
            mMenuMute.setSelected(true);
            mAudioVideoLayer.setMute(true);
        }
        
        // The timers start here rather than in onCreate because their handlers touch views that
        // exist only after inflation.
        scheduleMenuAutoHide();
        startCallDurationCounter();
        refreshSignal();
        scheduleRefreshSignal();
        
        mAudioVideoLayer.setDefaultVolumn();
        // Calls start on the speaker. switchAudioVideo then runs headsetChanged, which moves the
        // audio to a plugged headset.
        mUserSpeakerOn = true;
        setSpeakerOn(true);
        
        switchAudioVideo(mCallType);
        
        // A stop from setVideoDefaultStopped is permanent; one from setVideoDefaultMute or a
        // restore also sets mShouldRevertMute so that onResume undoes it. A stopped default wins
        // when both are set.
        if (mCallType == VIDEO && mVideoDefaultStopped) {
            onClickStopVideo();
        } else if (mCallType == VIDEO && mVideoDefaultMute) {
            mShouldRevertMute = true;
            onClickStopVideo();
        }
        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        YLog.i(TAG, "onResume");
        
        // Brightness and full screen are set on each resume and undone in onPause, so the system
        // settings and bars are normal while the screen is in the background.
        overrideBrightnessMode();
        
        // Full screen applies only when the menu is hidden; setFullScreen itself does nothing for
        // audio calls.
        setFullScreen(mMenuLayer.getVisibility() != View.VISIBLE);
        
        // The flag is cleared before the toggle, so a second resume does not stop the video again.
        if (mCallType == VIDEO && mShouldRevertMute) {
            mShouldRevertMute = false;
            onClickStopVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        YLog.i(TAG, "onPause");
        
        // Undoes the automatic brightness and the hidden bars set in onResume.
        restoreBrightnessMode();
        
        setFullScreen(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YLog.i(TAG, "onDestroy");
        
        // Listeners go first, so no notification arrives while the rest is torn down.
        mCallManager.unregisterCallListener(mCallLsnr);
        HeadsetNotifier.getInstance().unregisterListener(this);
        BluetoothNotifier.getInstance().unregisterListener(this);
        
        dismissAllPopWindow();
        // Removing the pending messages stops the duration tick, the signal refresh and the
        // auto-hide from touching views after destruction.
        cancelCallDurationCount();
        cancelRefreshSignal();
        cancelMenuAutoHide();
        releaseScreenWakelock();
        releaseProximityWakelock();
        restoreBrightnessMode();
        
        BatteryNotifier.getInstance().unregisterListener(this);
        ((CallActivity)mContext).unregisterKeyListener(this);
        setFullScreen(false);
        
        // Clears the translucent bar flags that switchAudioVideo adds for video and shows the
        // system bars again, so the activity's other screens are not left in video layout.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void initTopLayer() {
        mNameContainer = mLayout.findViewById(R.id.nameContainer);
        // In video the layout extends under the status bar, so the name block and the
        // switch-camera button are pushed down by the status bar height on top of their normal
        // margin.
        if (mCallType == VIDEO) {
            int marginTop = getResources().getDimensionPixelSize(
                    R.dimen.talking_name_margin_top);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNameContainer
                    .getLayoutParams();
            params.topMargin = marginTop + Utils.getStatusBarHeight(mContext);
            mNameContainer.setLayoutParams(params);
        }
        
        mNameText = (TextView) mLayout.findViewById(R.id.name);
        mTimeText = (TextView) mLayout.findViewById(R.id.time);
        mSwitchCameraButn = mLayout.findViewById(R.id.switchCamera);
        mSwitchCameraButn.setOnClickListener(this);
        // The switch-camera button appears only in video calls on devices with more than one
        // camera.
        mSwitchCameraButn.setVisibility(mCallType == VIDEO && mCallManager.getCameraCount() > 1 ? View.VISIBLE
                : View.GONE);
        if (mCallType == VIDEO) {
            int marginTop = getResources().getDimensionPixelSize(
                    R.dimen.incoming_switchcamera_margin_top);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwitchCameraButn
                    .getLayoutParams();
            params.topMargin = marginTop + Utils.getStatusBarHeight(mContext);
            mSwitchCameraButn.setLayoutParams(params);
        }
        

        mMuteByHimIcon = mLayout.findViewById(R.id.iconMuteByHim);
        mHoldByHimIcon = mLayout.findViewById(R.id.iconHoldByHim);
        mEncryptIcon = mLayout.findViewById(R.id.iconEncrypt);

        // The name and the encryption icon come from the session current when the view is built;
        // they are not refreshed later.
        CallSession session = mCallManager.getCurrentSession();
        if (session != null) {
            mNameText.setText(session.getFitDisplayName());
            mEncryptIcon.setVisibility(session.isEncrypt ? View.VISIBLE : View.GONE);
        } else {
            YLog.e(TAG, "bug here, session is null!!");
        }
    }
    
    private void initMenuOverlay() {
        mMenuLayer = (ViewGroup) mLayout.findViewById(R.id.overlayMenu);
        // This touch listener consumes every touch on the menu layer; see onTouchMenuLayer.
        mMenuLayer.setOnTouchListener(mMenuLayerTouchLsnr);
        
        mMenuSignal = (ImageView) mLayout.findViewById(R.id.signal);
        mMenuSignal.setOnClickListener(this);
        mMenuMute = (ImageView) mLayout.findViewById(R.id.mute);
        mMenuMute.setOnClickListener(this);
        mMenuStopMyVideo = (ImageView) mLayout.findViewById(R.id.stopVideo);
        mMenuStopMyVideo.setOnClickListener(this);
        mMenuSwitchSpeaker = (ImageView) mLayout.findViewById(R.id.switchSpeaker);
        mMenuSwitchSpeaker.setOnClickListener(this);
        mMenuDtmf = (ImageView) mLayout.findViewById(R.id.dtmf);
        mMenuDtmf.setOnClickListener(this);
        mMenuHideSmallVideo = (ImageView) mLayout.findViewById(R.id.hideSmallVideo);
        mMenuHideSmallVideo.setOnClickListener(this);
        // Selected means the small video is shown; the button starts selected and
        // onClickHideSmallVideo passes the new selection to the layer.
        mMenuHideSmallVideo.setSelected(true);
        mMenuHangup = (ImageView) mLayout.findViewById(R.id.hangup);
        mMenuHangup.setOnClickListener(this);
        // The invite entry and the member list are offered only when the configuration allows
        // invites (VcmTalkConfigure.ENABLE_SFB_INVITE in this app).
        boolean inviteEnable = TalkManager.getCfg().isInviteEnable();
        mMenuInvite = mLayout.findViewById(R.id.invite);
        mMenuInvite.setOnClickListener(this);
        mMenuInvite.setVisibility(inviteEnable ? View.VISIBLE : View.GONE);
        mMenuMembers = mLayout.findViewById(R.id.members);
        mMenuMembers.setOnClickListener(this);
        mMenuMembers.setVisibility(inviteEnable ? View.VISIBLE : View.GONE);
        mMenuShare = mLayout.findViewById(R.id.share);
        mMenuShare.setOnClickListener(this);
        mMenuMinimize = mLayout.findViewById(R.id.minimize);
        mMenuMinimize.setOnClickListener(this);
        // The minimize button depends on the floating window setting in the same configuration.
        mMenuMinimize.setVisibility(TalkManager.getCfg().isFloatWindowEnable() ? View.VISIBLE : View.GONE);
    }
    
    private void initAudioVideoLayer() {
        mAudioVideoLayer = (AudioVideoLayer) mLayout.findViewById(R.id.audioVideoLayer);
        // The layer receives the two icons created in initTopLayer so that handleMessage can
        // toggle them through it.
        mAudioVideoLayer.setIcons(mMuteByHimIcon, mHoldByHimIcon);
        mAudioVideoLayer.setCallType(mCallType);
        // A click on the video or audio area reaches onClick and shows the menu.
        mAudioVideoLayer.setOnClickListener(this);
    }
    
    /**
     * Automatically hide menu after 5s later
     */
    private void scheduleMenuAutoHide() {
        YLog.i(TAG, "scheduleMenuAutoHide");
        // Removing first restarts the countdown, so each button click gives another five seconds.
        mHandler.removeMessages(MSG_HIDE_MENU);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, MENU_HIDE_DELAY);
    }
    
    /**
     * Cancel Automatically hide menu after 5s later
     */
    private void cancelMenuAutoHide() {
        YLog.i(TAG, "cancelMenuAutoHide");
        mHandler.removeMessages(MSG_HIDE_MENU);
    }
    
    private void scheduleRefreshSignal() {
        // After hangup no refresh is scheduled, which ends the loop in handleMessage.
        if (!mHangupClicked) {
            mHandler.removeMessages(MSG_REFRESH_SIGNAL);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SIGNAL, REFRESH_SIGNAL_DURATION);
        }
    }
    
    private void cancelRefreshSignal() {
        mHandler.removeMessages(MSG_REFRESH_SIGNAL);
    }
    
    private void refreshSignal() {
        if (!mHangupClicked) {
            // Levels 1 to 5 pick the matching icon; any other value, 0 or negative for instance,
            // keeps the no-signal icon.
            int resId = R.drawable.talking_status_no_signal;
            int signalLevel = mCallManager.getCachedSignalLevel();;

            switch (signalLevel) {
                case 1:
                    resId = R.drawable.talking_status_1;
                    break;
                case 2:
                    resId = R.drawable.talking_status_2;
                    break;
                case 3:
                    resId = R.drawable.talking_status_3;
                    break;
                case 4:
                    resId = R.drawable.talking_status_4;
                    break;
                case 5:
                    resId = R.drawable.talking_status_full;
                    break;
            }
            mMenuSignal.setImageResource(resId);
            
            //give a warn when the network is not good
            if (signalLevel < 3) {
                if (!mNetworkUnstable) {
                    mNetworkUnstable = true;
                    Utils.toast(mContext, R.string.network_unstable);
                }
            } else {
                mNetworkUnstable = false;
            }
        }
    }

    private void startCallDurationCounter() {
        YLog.i(TAG, "startCallDurationCount");
        // The first tick comes after one second; the text keeps its layout value until then.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
    }

    private void cancelCallDurationCount() {
        YLog.i(TAG, "cancelCallDurationCount");
        mHandler.removeMessages(MSG_UPDATE_CALL_DURATION);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_MENU:
                hideOverlayMenu();
                break;
            case MSG_UPDATE_CALL_DURATION:
                // The elapsed whole seconds since onCreate are formatted; 65,400 ms after the
                // start gives 65. Each tick schedules the next, so the counter runs until
                // cancelCallDurationCount.
                mTimeText.setText(Utils.toDurationString(
                        (int) ((System.currentTimeMillis() - mCallStartTime) / 1000)));
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
                break;
            case MSG_REFRESH_SIGNAL:
                refreshSignal();
                scheduleRefreshSignal();
                break;
            case MSG_MUTE_BY_HIM:
                // The boolean from the callback is ignored; the current state is read again from
                // CallManager when the message is handled.
                mAudioVideoLayer.onMuteByHim(mCallManager.isMuteByHim());
                break;
            case MSG_HOLD_BY_HIM:
                mAudioVideoLayer.onHoldByHim(mCallManager.isHoldByHim());
                break;
        }
        // Every message counts as handled, unknown codes included.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the auto-hide countdown and closes the open popups. The popup
        // belonging to the clicked button is kept, so its own handler can toggle it off.
        scheduleMenuAutoHide();
        dismissAllPopWindowExcept(v.getId());
        // The host may take over any button (ExternalInterface.onTrafficButtonClick).
        ID id = toButtonId(v.getId());
        // When the host handles the click, the default action is skipped. The audio/video layer
        // and the share button have no ID, so they are always handled here.
        if (id != null && TalkManager.getInstance().onButtonClick(id, v, null)) {
            return;
        }
        switch (v.getId()) {
            case R.id.switchCamera:
                onClickSwitchCamera();
                break;
            case R.id.hangup:
                onClickHangup();
                break;
            case R.id.audioVideoLayer:
                onClickAudioVideoLayer();
                break;
            case R.id.signal:
                onClickSignal();
                break;
            case R.id.mute:
                onClickMute();
                break;
            case R.id.stopVideo:
                onClickStopVideo();
                break;
            case R.id.switchSpeaker:
                onClickSwitchSpeaker();
                break;
            case R.id.dtmf:
                onClickDtmf();
                break;
            case R.id.hideSmallVideo:
                onClickHideSmallVideo();
                break;
            case R.id.invite:
                onClickInvite();
                break;
            case R.id.members:
                onClickMembers();
                break;
            case R.id.minimize:
                onClickMinimize();
                break;
            case R.id.share:
                onClickShare();
                break;
        }
    }

    /**
     * Offers the share targets for the meeting of this call; the chosen one gets the meeting's
     * text through TalkManager.sendShareMessage.
     */
    private void onClickShare() {
        // The menu is hidden before the sheet opens. The conference info is taken at click time
        // and reused for whichever target is chosen.
        hideOverlayMenu();
        final ConferenceInfo info = CallUtils.getConferenceInfo();
        final String[] targets = {getString(R.string.bs_share_third_app_wechat), getString(R.string.bs_share_third_app_qq),
                getString(R.string.bs_share_third_app_whats), getString(R.string.bs_share_third_app_skype),
                getString(R.string.bs_share_third_app_mail), getString(R.string.bs_share_third_copy_link),
                getString(R.string.bs_share_third_more)};
        ActionSheet.createBuilder(mContext).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(targets)
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // The index counts only the other buttons, so it maps straight into targets;
                // cancel is not part of the array.
                TalkManager.getInstance().sendShareMessage(getActivity(), targets[index], info);
            }
        }).create().show(getFragmentManager());
    }

    /**
     * Maps menu view ids to the IDs offered to the host for interception; null means the click is
     * always handled locally.
     */
    private static ID toButtonId(int viewId) {
        switch (viewId) {
            case R.id.switchCamera:
                return ID.SWITCH_CAMERA;
            case R.id.hangup:
                return ID.HANGUP;
            case R.id.signal:
                return ID.SIGNAL;
            case R.id.mute:
                return ID.MUTE;
            case R.id.stopVideo:
                return ID.STOP_VIDEO;
            case R.id.switchSpeaker:
                return ID.SPEAKER;
            case R.id.dtmf:
                return ID.DTMF;
            case R.id.hideSmallVideo:
                return ID.HIDE_SMALL_VIDEO;
            case R.id.invite:
                return ID.INVITE;
            case R.id.members:
                return ID.MEMBERS;
            case R.id.minimize:
                return ID.FLOAT_WINDOW;
            default:
                return null;
        }
    }

    /**
     * Opens the host's invite screen (ExternalInterface.inviteMember) over the call screen; the
     * chosen numbers come back through mInviteListener.
     */
    private void onClickInvite() {
        YLog.i(TAG, "onClickInvite");
        hideOverlayMenu();
        TalkManager.getInstance().inviteMember(getActivity().getSupportFragmentManager(), mInviteListener);
    }

    /**
     * Shows the members of the conference (ConfMemberFragment) over the call screen; back closes
     * it.
     */
    private void onClickMembers() {
        YLog.i(TAG, "onClickMembers");
        hideOverlayMenu();
        // The tag lookup keeps a second member list from being stacked when the button is pressed
        // again. commitAllowingStateLoss lets the commit go through even after the activity state
        // was saved.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(ConfMemberFragment.TAG) == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConfMemberFragment(), ConfMemberFragment.TAG)
                    .addToBackStack(ConfMemberFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Leaves the call screen while the call goes on; CallActivity.onStop leaves the floating
     * window that brings it back. Without the overlay permission its settings page opens first.
     */
    private void onClickMinimize() {
        YLog.i(TAG, "onClickMinimize");
        // Overlay permission is requested only on Android 6.0 and later. If the settings page
        // opens, the screen stays put. If starting it throws, the code falls through and moves the
        // task back anyway.
        if (!OverlayWindowPermissionUtils.canOverlay(mContext)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startActivity(new android.content.Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:" + mContext.getPackageName())));
                return;
            } catch (Exception e) {
                YLog.e(TAG, "overlay permission page: " + e.getLocalizedMessage());
            }
        }
        // The argument true moves the whole task to the background even when this activity is not
        // the task's root.
        getActivity().moveTaskToBack(true);
    }

    private final OnInviteListener mInviteListener = new OnInviteListener() {
        @Override
        public boolean inviteMembers(String[] numbers) {
            // The return value of inviteToCurrentCall is passed straight back to the caller.
            return CallUtils.inviteToCurrentCall(numbers);
        }

        @Override
        public void onInviteSuccess() {
            // The result may arrive after the fragment was removed; the isAdded check keeps a
            // toast from using a detached screen.
            if (isAdded()) {
                Utils.toast(mContext, R.string.cs_invite_success);
            }
        }

        @Override
        public void onInviteError() {
            if (isAdded()) {
                Utils.toast(mContext, R.string.cs_invite_failed);
            }
        }

        @Override
        public void onInviteCancel() {
            YLog.i(TAG, "onInviteCancel");
        }
    };

    /**
     * Hide the small window or small window video
     */
    private void onClickHideSmallVideo() {
        YLog.i(TAG, "onClickHideSmallVideo");
        // The new selection is passed to the layer; selected means the small video is visible.
        mMenuHideSmallVideo.setSelected(!mMenuHideSmallVideo.isSelected());
        mAudioVideoLayer.setSmallVideoVisible(mMenuHideSmallVideo.isSelected());
    }

    /**
     * Switch camera between front camera and back camera
     */
    private void onClickSwitchCamera() {
        YLog.i(TAG, "onClickSwitchCamera");
        mCallManager.switchCamera();
    }

    private void onClickHangup() {
        YLog.i(TAG, "onClickHangup");
        // Set before the callback so the signal refresh stops even if the host tears the screen
        // down later.
        mHangupClicked = true;
        if (mLsnr != null) {
            mLsnr.onTalkingHangup();
        }
    }

    private void onClickDtmf() {
        YLog.i(TAG, "onClickDtmf");
        // The button's selected state mirrors whether the keypad popup is open. The popup's
        // dismiss listener also clears it when the popup closes by itself.
        if (mMenuDtmf.isSelected()) {
            mMenuDtmf.setSelected(false);
            dismissDtmfWindow();
        } else {
            // While the fade-out from hideOverlayMenu runs, the menu holding the anchor button is
            // about to become GONE, so no popup is opened.
            if (mHideAnim != null && !mHideAnim.hasEnded()) {
                YLog.e(TAG, "menu hiding, skip show dtmf window");
                return;
            }
            mMenuDtmf.setSelected(true);
            createDtmfWindow();
        }
    }

    private void onClickSwitchSpeaker() {
        YLog.i(TAG, "onClickSwitchSpeaker");
        // Selected means the earpiece is in use, so reading it before the change flips the route:
        // selected (earpiece) gives speaker, unselected gives earpiece.
        mUserSpeakerOn = mMenuSwitchSpeaker.isSelected();
        setSpeakerOn(mUserSpeakerOn);
    }

    private void setSpeakerOn(boolean isOutterSpeaker) {
        YLog.i(TAG, "setSpeakerOn " + isOutterSpeaker);
        // The button is selected for the earpiece and unselected for the speaker. CallManager gets
        // mode 1 with the speaker and 2 otherwise.
        mMenuSwitchSpeaker.setSelected(!isOutterSpeaker);
        mAudioManager.setSpeakerphoneOn(isOutterSpeaker);
        mCallManager.setAudioMode(isOutterSpeaker ? 1 : 2);
    }
    
    private void switchAudioVideo(int callType) {
        mCallType = callType;
        if (mCallType == VIDEO) {
            // Translucent bars are used only from KitKat on; onDestroy clears them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        mAudioVideoLayer.setCallType(mCallType);
        
        // Audio calls release the screen lock and restore brightness. The proximity lock is taken
        // in headsetChanged, and only without a headset. Video does the opposite: screen lock and
        // automatic brightness, no proximity lock.
        if (mCallType == AUDIO) {
            mMenuSwitchSpeaker.setVisibility(View.VISIBLE);
            mMenuStopMyVideo.setVisibility(View.GONE);
            mMenuHideSmallVideo.setVisibility(View.GONE);
            restoreBrightnessMode();
            releaseScreenWakelock();
        } else {
            mMenuSwitchSpeaker.setVisibility(View.GONE);
            mMenuStopMyVideo.setVisibility(View.VISIBLE);
            mMenuHideSmallVideo.setVisibility(View.VISIBLE);
            overrideBrightnessMode();
            acquireScreenWakelock();
            releaseProximityWakelock();
        }
        // Runs last so the speaker route and the speaker button match the new call type.
        headsetChanged();
    }

    private void onClickStopVideo() {
        YLog.i(TAG, "onClickStopVideo");
        // The button's selected state is the single record of whether my video is stopped; each
        // call toggles it and sends the new state to the layer and the engine.
        boolean stopVideo = !mMenuStopMyVideo.isSelected();
        mMenuStopMyVideo.setSelected(stopVideo);
        mAudioVideoLayer.setStopMyVideo(stopVideo);
        CallManager.getInstance().setLocalVideoEnabled(!stopVideo);
    }

    private void onClickMute() {
        YLog.i(TAG, "onClickMute");
        // Toggles the same way as the video stop: the selected state of the button decides whether
        // CallManager is muted or unmuted.
        boolean doMute = !mMenuMute.isSelected();
        mMenuMute.setSelected(doMute);
        mAudioVideoLayer.setMute(doMute);
        
        if (doMute) {
            mCallManager.mute();
        } else {
            mCallManager.unMute();
        }
    }

    private void onClickSignal() {
        YLog.i(TAG, "onClickSignal");
        // Works like onClickDtmf, for the statistics popup anchored at the signal button.
        if (mMenuSignal.isSelected()) {
            mMenuSignal.setSelected(false);
            dismissStatisticWindow();
        } else {
            if (mHideAnim != null && !mHideAnim.hasEnded()) {
                YLog.e(TAG, "menu hiding, skip show statistic window");
                return;
            }
            mMenuSignal.setSelected(true);
            createStatisticWindow();
        }
    }

    private void onClickAudioVideoLayer() {
        YLog.i(TAG, "onClickAudioVideoLayer");
        // A tap on the call area shows the menu even if it is already visible, and restarts its
        // five-second countdown.
        showMenuLayer();
        scheduleMenuAutoHide();
    }
    
    private View.OnTouchListener mMenuLayerTouchLsnr = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return onTouchMenuLayer(event);
        }
    };
    
    private boolean onTouchMenuLayer(MotionEvent event) {
        // Only the finger-up event acts. The first tap closes any open popup; a tap with no popup
        // open hides the menu. Returning true for every event keeps touches from reaching the
        // views underneath.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            YLog.i(TAG, "onTouchMenuLayer");
            
            if (isAnyPopWindowShowing()) {
                dismissAllPopWindow();
            } else {
                hideOverlayMenu();
            }
        }
        return true;
    }

    private void showMenuLayer() {
        // setAnimation leaves the fade-in to run at the next draw of the now-visible menu.
        mShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mMenuLayer.setAnimation(mShowAnim);
        mMenuLayer.setVisibility(View.VISIBLE);
        // Sharing is offered only during a meeting call.
        mMenuShare.setVisibility(CallUtils.isMeetingCall() ? View.VISIBLE : View.GONE);
        setFullScreen(false);
        if (mCallType == VIDEO) {
            mNameContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            mNameContainer.setVisibility(View.VISIBLE);
            mSwitchCameraButn.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            // The camera count is read again here, so a second camera that becomes available
            // during the call shows the button.
            mSwitchCameraButn.setVisibility(mCallManager.getCameraCount() > 1 ? View.VISIBLE : View.GONE);
        }
        // The icon is refreshed at once so the menu never opens with a stale level.
        refreshSignal();
        scheduleRefreshSignal();
    }

    private void hideOverlayMenu() {
        mHideAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        mHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are hidden only when the fade-out ends, so they stay visible while
                // they fade. In video the name and camera button become INVISIBLE and keep their
                // space in the layout.
                mMenuLayer.setVisibility(View.GONE);
                if (mCallType == VIDEO) {
                    mNameContainer.setVisibility(View.INVISIBLE);
                    mSwitchCameraButn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMenuLayer.startAnimation(mHideAnim);
        // Full screen starts right away, not when the animation ends.
        setFullScreen(true);
        if (mCallType == TalkingFragment.VIDEO) {
            mNameContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
            mSwitchCameraButn.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_out));
        }
        // The statistics popup closes with the menu, but the DTMF popup is left alone here.
        dismissStatisticWindow();
        mMenuSignal.setSelected(false);
        // The menu is already hiding, so any pending hide message is dropped.
        cancelMenuAutoHide();
    }

    private void setFullScreen(boolean fullScreen) {
        // Only video calls change the system UI; audio calls keep the normal bars.
        if (mCallType == TalkingFragment.VIDEO) {
            int visibility = 0;

            boolean hasNavigation = Utils.hasNavigationBar(mContext);
            YLog.i(TAG, "hasNavigation " + hasNavigation);

            // Full screen hides the status bar, and the navigation bar when the device has one,
            // with immersive mode on KitKat and later. Otherwise the content stays laid out under
            // the bars but they are visible, so the layout does not jump between the two states.
            if (fullScreen) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (hasNavigation) {
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
            } else {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (hasNavigation) {
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
            }
            // Errors from the decor view are logged and ignored, because this also runs in onPause
            // and onDestroy.
            try {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(visibility);
            } catch (Exception e) {
                YLog.e(TAG, "setFullScreen exception " + e.getLocalizedMessage());
            }
        }
    }

    private void createStatisticWindow() {
        // The menu stays visible while a popup is open; the popup's dismiss listener schedules the
        // auto-hide again.
        cancelMenuAutoHide();
        // A new popup is created only when none is showing, so a second call does not stack
        // windows.
        if (mStatisticWindow == null || !mStatisticWindow.isShowing()) {
            mStatisticWindow = new StatisticWindow(mContext);
            mStatisticWindow.setOnDismissListener(mSignalWindowDismissLsnr);
            mStatisticWindow.showUpOf(mMenuSignal, 0);
        }
    }
    
    private void dismissStatisticWindow() {
        // Dismissing triggers mSignalWindowDismissLsnr, which clears the button and schedules the
        // auto-hide again; the reference is then dropped so the next open makes a fresh popup.
        if (mStatisticWindow != null) {
            mStatisticWindow.dismiss();
            mStatisticWindow = null;
        }
    }

    private void createDtmfWindow() {
        cancelMenuAutoHide();
        // Works like createStatisticWindow but anchors at the DTMF button and shares mDtmfString.
        if (mDtmfWindow == null || !mDtmfWindow.isShowing()) {
            mDtmfWindow = new DtmfWindow(mContext, mDtmfString);
            mDtmfWindow.setOnDismissListener(mDtmfWindowDismissLsnr);
            mDtmfWindow.showUpOf(mMenuDtmf, 0);
        }
    }

    private void dismissDtmfWindow() {
        if (mDtmfWindow != null) {
            mDtmfWindow.dismiss();
            mDtmfWindow = null;
        }
    }
    
    private boolean isAnyPopWindowShowing() {
        return (mStatisticWindow != null && mStatisticWindow.isShowing()) 
                || (mDtmfWindow != null && mDtmfWindow.isShowing());
    }
    
    private void dismissAllPopWindow() {
        // No view id equals 0, so every popup is dismissed.
        dismissAllPopWindowExcept(0);
    }
    
    private void dismissAllPopWindowExcept(int exceptId) {
        // A popup is spared when its own button was clicked, so that button's handler can close
        // it.
        if (R.id.signal != exceptId) {
            dismissStatisticWindow();
        }
        if (R.id.dtmf != exceptId) {
            dismissDtmfWindow();
        }
    }
    
    /**
     * Clears the signal button whichever way the popup closes, and restarts the refresh and the
     * auto-hide.
     */
    private PopupWindow.OnDismissListener mSignalWindowDismissLsnr = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuSignal.setSelected(false);
                scheduleRefreshSignal();
                scheduleMenuAutoHide();
            }
        };
        
    private PopupWindow.OnDismissListener mDtmfWindowDismissLsnr = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuDtmf.setSelected(false);
                scheduleMenuAutoHide();
            }
        };
    
    /**
     * These callbacks only post messages, so the views are updated on the thread that created
     * mHandler in onCreate.
     */
    private CallManager.CallListener mCallLsnr = new CallManager.CallAdapter() {
        @Override
        public void onHold(boolean hold) {
            mHandler.sendEmptyMessage(MSG_HOLD_BY_HIM);
        }
        
        @Override
        public void onMuteByHim(boolean mute) {
            mHandler.sendEmptyMessage(MSG_MUTE_BY_HIM);
        }
    };
    
    @Override
    public void onHeadsetChanged(boolean plugged) {
        YLog.i(TAG, "onHeadsetChanged plugged " + plugged);
        // The wired state is stored and the route rechecked; Bluetooth goes through
        // setBluetoothHeadsetState.
        mHeadsetPlugged = plugged;
        headsetChanged();
    }
    
    private void headsetChanged() {
        YLog.i(TAG, "headsetChanged mHeadsetPlugged:" + mHeadsetPlugged + " mBluetoothHeadsetPlugged:" + mBluetoothHeadsetPlugged);
        // Any plugged headset forces the earpiece route. Without one, video always uses the
        // speaker and audio returns to the user's last choice. For example, an audio call on the
        // earpiece goes back to the earpiece after a headset is unplugged.
        boolean plugged = mHeadsetPlugged || mBluetoothHeadsetPlugged;
        // when headset plugged, switch to headset
        if (plugged) {
            setSpeakerOn(false);
        } else {
            setSpeakerOn(mUserSpeakerOn || mCallType == TalkingFragment.VIDEO);
        }
        
        if (mCallType == TalkingFragment.AUDIO) {
            mMenuSwitchSpeaker.setVisibility(View.VISIBLE);
            // During audio calls the proximity lock is held only without a headset, and the
            // speaker button shows the headset icon while one is plugged.
            if (plugged) {
                releaseProximityWakelock();
                mMenuSwitchSpeaker.setImageResource(R.drawable.butn_switch_speaker_headset);
            } else {
                acquireProximityWakelock();
                mMenuSwitchSpeaker.setImageResource(R.drawable.butn_switch_speaker);
            }
        } else {
            // no proximity screen off wake lock should be held during video
            releaseProximityWakelock();
            mMenuSwitchSpeaker.setVisibility(View.GONE);
        }
    }
    
    private void acquireScreenWakelock() {
        if (mWakeLock == null) {
            YLog.i(TAG, "acquireScreenWakelock");
            // FULL_WAKE_LOCK keeps the screen on at full brightness for the length of a video
            // call.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
    }
    
    private void acquireProximityWakelock() {
        if (mProximityLock == null) {
            YLog.i(TAG, "acquireProximityWakelock");
            // With a headset plugged the lock stays null, so a later call after unplugging can
            // still acquire it.
            if (!isAnyHeadsetPlugged()) {
                mProximityLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
                mProximityLock.acquire();
            } else {
                YLog.e(TAG, "headset plugged, won't active proximity!");
            }
        }
    }
    
    private boolean isAnyHeadsetPlugged() {
        return mHeadsetPlugged || mBluetoothHeadsetPlugged;
    }
    
    private void releaseScreenWakelock() {
        if (mWakeLock != null) {
            YLog.i(TAG, "releaseScreenWakelock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
    private void releaseProximityWakelock() {
        if (mProximityLock != null) {
            YLog.i(TAG, "releaseProximityWakelock");
            mProximityLock.release();
            mProximityLock = null;
        }
    }

    private void overrideBrightnessMode() {
        try {
            // The original mode is read only on the first override. Without the flag, a second
            // call would save the automatic mode just set and the real setting would be lost.
            if (mCallType == VIDEO && !mBrightnessOverrided) {
                YLog.i(TAG, "overrideBrightnessMode");
                mBrightnessOverrided = true;
                mOrigBrightnessMode = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
                Settings.System.putInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }

        } catch (Settings.SettingNotFoundException e) {
            YLog.e(TAG, "setAutoBrightnessMode exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void restoreBrightnessMode() {
        // Writes back only what overrideBrightnessMode saved, so an audio call never changes the
        // system setting.
        if (mBrightnessOverrided) {
            YLog.i(TAG, "restoreBrightnessMode");
            mBrightnessOverrided = false;
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mOrigBrightnessMode);
        }
    }
    
    @Override
    public void onBatteryChanged(boolean low) {
        // Only the low state gives a toast; a change back to normal is silent.
        if (low) {
            Utils.toast(mContext, R.string.battery_low);
        }
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        YLog.i(TAG, "onKey " + keyCode);
        
        boolean isKeyCatched = true;
        
        // Volume keys go to the layer: each down or repeated event steps it by +1 or -1, and the
        // key release ends the adjustment. Any other key returns false so the host processes it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    mAudioVideoLayer.adjustVolumn(1);
                } else {
                    mAudioVideoLayer.adjustVolumn(-1);
                }
            } else {
                mAudioVideoLayer.adjustVolumnFinish();
            }
        } else {
            isKeyCatched = false;
        }
        
        return isKeyCatched;
    }

    @Override
    public void onBluetoothStateChanged(int state) {
        YLog.i(TAG, "onBluetoothStateChanged " + state + " isBluetoothA2dpOn:" + mAudioManager.isBluetoothA2dpOn());
        // only state 2 (connected) counts as a plugged bluetooth headset
        switch (state) {
            // States 0, 1 and 3 count as unplugged; other values leave the stored state unchanged.
            case 2:
                setBluetoothHeadsetState(true);
                break;
            case 0:
            case 1:
            case 3:
                setBluetoothHeadsetState(false);
                break;
            default:
                break;
        }
        
    }
    
    private void setBluetoothHeadsetState(boolean plugged) {
        // Only a real change reruns headsetChanged, so repeated state reports do not reset the
        // audio route.
        if (mBluetoothHeadsetPlugged != plugged) {
            mBluetoothHeadsetPlugged = plugged;
            headsetChanged();
        }
    }
    
}
