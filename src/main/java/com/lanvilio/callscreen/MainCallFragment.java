/*
 * Runs the call screen: a child fragment manager keeps a DefaultCallFragment in R.id.content and
 * swaps one overlay (ringing or dialling, talking, or the end screen) into R.id.overlay as
 * CallManager events arrive. onResume registers the call listener with mHandler and calls
 * restoreCallUi to rebuild the overlay for the current session. The overlays call back through
 * their Listener interfaces, and this fragment answers, refuses or hangs up the call whose id is
 * kept in mCallId. mCallEnded and mFinishPosted post EVENT_CALL_FINISH at most once per end
 * screen, either on its timeout or when this fragment is destroyed.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;
import com.lanvilio.videophone.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.ContactManager;
import com.lanvilio.base.util.YLog;

/**
* 
* This is the root call screen fragment, different call fragments will replace with each other 
* (hosted by CallActivity, which closes when the call's end screen times out)
*/
public class MainCallFragment extends Fragment implements IncomeOutgoFragment.Listener, HangupFragment.Listener, TalkingFragment.Listener{
	private static final String TAG = MainCallFragment.class.getSimpleName();
	
	private View mLayout;
	private FragmentManager mFm;
	private Handler mHandler;
	
	private DefaultCallFragment mDefaultFragment;
	private IncomeOutgoFragment mIncomeOutgoFragment;
	private HangupFragment mHangupFragment;
	private TalkingFragment mTalkingFragment;
	
	private CallManager mCallManager;
	private AudioManager mAudioManager;
	
	/**
	 * Id of the session that answer, refuse and hangUp act on; set by the incoming, established,
	 * restore and outgoing paths.
	 */
	private int mCallId;
	/**
	 * Set once the end screen is up, so restoreCallUi leaves it in place.
	 */
	private boolean mCallEnded;
	/**
	 * Set once EVENT_CALL_FINISH went to the host for the ended call.
	 */
	private boolean mFinishPosted;
	
	/**
	 * A cellular call going off-hook ends the current call here, using the id kept in mCallId.
	 * Call states come from callscreen.TelephoneManager, which is set up once
	 * READ_PHONE_STATE is granted.
	 */
	private TelephoneManager.PhoneStateChangeListener mPhoneStateListener = new TelephoneManager.PhoneStateChangeListener(){
		
		@Override
		public void onOffHook() {
			YLog.i(TAG, "system call has established, so hangup all lanvilio calls!");
			// Only a busy call is hung up, so a cellular call while idle changes nothing here.
			if(mCallManager.isBusy()){
				onClickHangup();
			}
		}

		@Override
		public void onIdle() {
		}
		
	};
	
	private CallManager.CallAdapter mCallListener = new CallManager.CallAdapter() {
		
		@Override
		public void onIncomingCall(CallSession session){
			YLog.i(TAG, "onIncomingCall displayName:"+ session.remoteDisplayName+" userName:"+session.remoteUserName);
			mCallId = session.getId();
			// A new call clears the ended flag so restoreCallUi treats the screen as live again.
			mCallEnded = false;
			showIncomeOutgoFragment(true, session.getFitDisplayName(), session.remoteUserName);
		}
		
		
		@Override
		public void onCallEstablished(CallSession session){
			YLog.i(TAG, "onCallEstablished " + session.remoteDisplayName + 
					" isVideo:" + session.isVideoTalking);
			mCallId = session.getId();
			if (mDefaultFragment != null) {
				mDefaultFragment.hideVideo();
			}
			// A meeting joined by id asked for its camera and microphone state, applied now.
			UiCache cache = UiCache.instance();
			if (!cache.isJoinMicOpen()) {
				mCallManager.mute();
			}
			// call type: 1 for video, 0 for audio
			showTalkingFragment(session.isVideoTalking?1:0, !isResumed());
			if (mTalkingFragment != null) {
				if (!cache.isJoinMicOpen()) {
					mTalkingFragment.setAudioDefaultMute();
				}
				if (!cache.isJoinCameraOpen()) {
					mTalkingFragment.setVideoDefaultStopped();
				}
			}
			// Resets the join flags to open, so a later call starts with microphone and camera on
			// unless they are set again before it connects.
			cache.setJoinMedia(true, true);
			TalkManager.getInstance().postTalkEvent(ExternalInterface.EVENT_CALL_ESTABLISH, null);
			// A meet-now call invites the rest of the chosen members once it is up.
			String[] pending = cache.takePendingInvite();
			if (pending != null && pending.length > 0) {
				CallUtils.inviteToCurrentCall(pending);
			}
		}
		
		@Override
		public void onCallFailed(CallSession session, int error, int reason){
			YLog.i(TAG, "onCallFailed " + session.remoteDisplayName + 
					" error:" + error);
			// Hangup type codes used here: 1 for a failed incoming call, 2 for a failed outgoing
			// call (which also passes reason and protocol), and 0 when the local side hung up.
			if(!session.hangupByMe){
				if(session.isIncoming)
					showHangupFragment(1, 0, error);
				else
					showHangupFragment(2, 0, error, reason, session.protocol);
			} else {
				// Elapsed milliseconds are truncated to whole seconds, e.g. 65 400 ms gives 65; an
				// establish time of 0 means the call never connected, so the duration is forced to
				// 0.
				int seconds = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
				if(session.establishTimeMills==0)
					seconds = 0;
				showHangupFragment(0, seconds, 0);
			}
		}
		
		@Override
		public void onCallFinished(CallSession session, int error, int reason){
			YLog.i(TAG, "onCallFinished " + session.remoteDisplayName + 
					" error:" + error);
			int seconds = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
			if(session.establishTimeMills==0)
				seconds = 0;
			// The error code reaches the end screen only when the remote side ended the call; a
			// local hangup always shows error 0.
			if(!session.hangupByMe){
				showHangupFragment(1, seconds, error);
			} else {
				showHangupFragment(0, seconds, 0);
			}
		}
		
	}; 
	
	/**
	 * The call was placed (CallUtils.startCall) before this screen opened; shows its outgoing
	 * screen with the contact name of the number, or the meeting title of a joined meeting.
	 */
	private void showOutgoing(CallSession session){
		mCallId = session.getId();
		String number = session.remoteUserName;
		// The name falls back from meeting title to cached contact name to the raw number, so a
		// number with neither a title nor a cached name is shown as the number itself.
		String displayName = UiCache.instance().getMeetingTitle();
		if (TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(number)) {
			displayName = ContactManager.getInstance().getCachedName(number);
		}
		if (TextUtils.isEmpty(displayName))
			displayName = number;
		showIncomeOutgoFragment(false, displayName, number);
	}
	
	/**
	 * Builds the screen that fits the current call: ringing, outgoing or talking. With no call
	 * and no end screen up, the call screen closes.
	 */
	public void restoreCallUi(){
		YLog.i(TAG, "restoreCallUi "+mCallManager.isBusy());
		if(mCallManager.isBusy()){
			CallSession s = mCallManager.getCurrentSession();
			// Returning here leaves whatever overlay is already shown untouched.
			if(s==null){
				YLog.e(TAG, "restoreCallUi busy, but sesssion is null!");
				return;
			}
			mCallEnded = false;
			// Ringing is checked first; reusing onIncomingCall sets mCallId and clears mCallEnded
			// exactly as a live incoming event would.
			if (mCallManager.isIncoming() || s.state == CallSession.STATE_RINGING) {
				mCallListener.onIncomingCall(s);
			} else if (mCallManager.isTalking() || s.state == CallSession.STATE_TALKING) {
				mCallId = s.getId();
				if (mDefaultFragment != null) {
					mDefaultFragment.hideVideo();
				}
				// This path never mutes video, unlike onCallEstablished while paused.
				showTalkingFragment(s.isVideoTalking ? 1 : 0, false);
			} else {
				showOutgoing(s);
			}
		} else if (!mCallEnded && getActivity() != null) {
			YLog.i(TAG, "restoreCallUi no call, close the call screen");
			getActivity().finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overlays are children of this fragment, so they live and die with its layout.
		mFm = getChildFragmentManager();
		// Created on the thread running onCreate and given to registerCallListener in onResume.
		mHandler = new Handler();
		mCallManager = CallManager.getInstance();
		TelephoneManager.getInstance().registerPhoneStateChangerListner(mPhoneStateListener);
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.callscreen_main_fragment, null);
		showDefaultFragment();
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		YLog.i(TAG, "onResume");
		mCallManager.registerCallListener(mCallListener, mHandler);
		// The listener is registered before the rebuild, so the UI reflects the session state and
		// later events arrive on the same handler.
		restoreCallUi();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		YLog.i(TAG, "onDestroy");
		mCallManager.unregisterCallListener(mCallListener);
		TelephoneManager.getInstance().unregisterPhoneStateChangerListner(mPhoneStateListener);
		// If this fragment is destroyed while an end screen is still showing, the host is still
		// told the call finished.
		if (mCallEnded) {
			postCallFinish();
		}
	}

	/**
	 * Tells the host once per ended call, when its end screen goes away, that the call is over
	 * (ExternalInterface.EVENT_CALL_FINISH).
	 */
	private void postCallFinish() {
		if (!mFinishPosted) {
			mFinishPosted = true;
			TalkManager.getInstance().postTalkEvent(ExternalInterface.EVENT_CALL_FINISH, null);
		}
	}
	
	private void showDefaultFragment(){
		Fragment f = mFm.findFragmentByTag(DefaultCallFragment.TAG);
		if(f==null){
			YLog.i(TAG, "create new DefaultCallFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mDefaultFragment = new DefaultCallFragment();
			// The default fragment sits in R.id.content beneath the overlays and is never removed
			// by removeAllOverlayFragments.
			ft.replace(R.id.content, mDefaultFragment, DefaultCallFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			YLog.i(TAG, "use existing DefaultCallFragment");
			mDefaultFragment = (DefaultCallFragment) f;
		}
	}
	
	protected void showIncomeOutgoFragment(boolean isIncome, String name, String number){
		Fragment f = mFm.findFragmentByTag(IncomeOutgoFragment.TAG);
		if(f==null){
			YLog.i(TAG, "create new IncomeOutgoFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mIncomeOutgoFragment = new IncomeOutgoFragment();
			// Every overlay is put into R.id.overlay with replace, so showing one takes the
			// previous one out of the container; its field stays set until
			// removeAllOverlayFragments clears it.
			ft.replace(R.id.overlay, mIncomeOutgoFragment, IncomeOutgoFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			YLog.i(TAG, "use existing IncomeOutgoFragment");
			mIncomeOutgoFragment  = (IncomeOutgoFragment) f;
		}
		// Detaching the end screen's listener stops its timeout from reaching this fragment once a
		// new call is shown.
		if(mHangupFragment!=null)
			mHangupFragment.setListener(null);
		mIncomeOutgoFragment.setListener(this);
		mIncomeOutgoFragment.setCallType(isIncome);
		mIncomeOutgoFragment.setInfo(name, number);
		if (mDefaultFragment != null) {
			mDefaultFragment.setSwitchCameraVisible(false);
		}
		// Lets the screen appear over the lock screen; the flag is cleared in
		// onHangupFragmentTimeout.
		setShowWhenLocked(true);
		// Transient focus is requested with no listener and given up in showHangupFragment.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
	private void showHangupFragment(int type, int duration, int errorCode){
		showHangupFragment(type, duration, errorCode, 0, 0);
	}
	
	private void showHangupFragment(int type, int duration, int errorCode, int reason, int protocol){
		mCallEnded = true;
		// Cleared so the finish event of this new end screen can be posted once.
		mFinishPosted = false;
		if (mIncomeOutgoFragment != null) {
			// Ringing stops even when the overlay is being replaced rather than clicked.
			mIncomeOutgoFragment.stopFeedback();
		}
		Fragment f = mFm.findFragmentByTag(HangupFragment.TAG);
		if(f==null){
			YLog.i(TAG, "create new HangupFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mHangupFragment = new HangupFragment();
			ft.replace(R.id.overlay, mHangupFragment, HangupFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			YLog.i(TAG, "use existing HangupFragment");
			mHangupFragment  = (HangupFragment) f;
		}
		mHangupFragment.setListener(this);
		mHangupFragment.setHangupType(type);
		mHangupFragment.setErrorCode(errorCode);
		mHangupFragment.setExtraCode(protocol, reason);
		mHangupFragment.setDuration(duration);
		mAudioManager.abandonAudioFocus(null);
		// switchCamera(1) runs on its own thread rather than the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CallManager.getInstance().switchCamera(1);
			}
		},"MainCallFragment-switch-camera").start();
	}
	
	private void showTalkingFragment(int callType, boolean mute){
		Fragment f = mFm.findFragmentByTag(TalkingFragment.TAG);
		if(f==null){
			YLog.i(TAG, "create new TalkingFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mTalkingFragment = new TalkingFragment();
			ft.replace(R.id.overlay, mTalkingFragment, TalkingFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			YLog.i(TAG, "use existing TalkingFragment");
			mTalkingFragment  = (TalkingFragment) f;
		}
		mTalkingFragment.setListener(this);
		mTalkingFragment.setCallType(callType);
		if(mute){
			YLog.e(TAG, "call is establised but fragment is paused, so mute video!!");
			mTalkingFragment.setVideoDefaultMute();
		}
	}

	/**
	 * One transaction removes all three overlays, and nulling the fields makes the later null
	 * checks treat them as gone.
	 */
	private void removeAllOverlayFragments(){
		FragmentTransaction ft = mFm.beginTransaction();
		if(mHangupFragment!=null){
			ft.remove(mHangupFragment);
			mHangupFragment=null;
		}
		if(mIncomeOutgoFragment!=null){
			ft.remove(mIncomeOutgoFragment);
			mIncomeOutgoFragment=null;
		}
		if(mTalkingFragment!=null){
			ft.remove(mTalkingFragment);
			mTalkingFragment=null;
		}
		ft.commitAllowingStateLoss();
	}
	
	private void setShowWhenLocked(boolean on) {
		if (on) {
			getActivity().getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getActivity().getWindow().clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	@Override
	public void onSwitchCamera() {
		YLog.i(TAG, "onSwitchCamera");
		// The default fragment handles the switch when present; otherwise CallManager is called
		// directly.
		if (mDefaultFragment != null) {
			mDefaultFragment.switchCamera();
		} else {
			mCallManager.switchCamera();
		}
	}

	@Override
	public void onClickHangup() {
		YLog.i(TAG, "onClickHangup");
		// A ringing incoming call is refused; anything else is hung up.
		if (mCallManager.isIncoming()) {
			// isIncoming is read at click time, so the same button refuses a ringing call and
			// hangs up any other.
			mCallManager.refuse(mCallId);
		} else {
			mCallManager.hangUp(mCallId);
		}
	}
	
	@Override
	public void onPickup() {
		YLog.i(TAG, "onPickup");
		mCallManager.answer(mCallId);
	}

	@Override
	public void onHangupFragmentTimeout() {
		YLog.i(TAG, "onHangupFragmentTimeout");
		// The timeout may fire after this fragment has left its activity, in which case nothing is
		// done.
		if (getActivity() == null) {
			return;
		}
		setShowWhenLocked(false);
		// A new call that came in while the end screen was up keeps the screen; otherwise the
		// call screen closes and the host's screens show again.
		postCallFinish();
		if (mCallManager.isBusy()) {
			mCallEnded = false;
			removeAllOverlayFragments();
			restoreCallUi();
		} else {
			getActivity().finish();
		}
	}
	
	@Override
	public void onTalkingHangup() {
		YLog.i(TAG, "onTalkingHangup");
		// Uses the current session rather than mCallId; with no session the hangup is only logged.
		CallSession session = mCallManager.getCurrentSession();
		if(session==null){
			YLog.e(TAG, "onTalkingHangup get session null!");
		}else{
			mCallManager.hangUp(session.getId());
		}
	}
	
}
