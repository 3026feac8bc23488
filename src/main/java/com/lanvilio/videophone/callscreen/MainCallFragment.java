package com.lanvilio.videophone.callscreen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.wrapper.CallManager;
import com.lanvilio.videophone.common.wrapper.CallSession;
import com.lanvilio.videophone.common.wrapper.ContactManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.util.Utils;

/**
* 
* This is the root call screen fragment, different call fragments will replace with each other 
*           
*/
public class MainCallFragment extends Fragment implements IncomeOutgoFragment.Listener, HangupFragment.Listener, TalkingFragment.Listener{
	/**
	 * Root of the call screen. The default fragment fills R.id.content, and exactly one of the
	 * incoming/outgoing, talking or hangup screens replaces another in R.id.overlay.
	 */
	private static final String TAG = MainCallFragment.class.getSimpleName();
	
	private View mLayout;
	private FragmentManager mFm;
	private Handler mHandler;
	
	private DefaultCallFragment mDefaultFragment;
	private IncomeOutgoFragment mIncomeOutgoFragment;
	private HangupFragment mHangupFragment;
	private TalkingFragment mTalkingFragment;
	
	private CallManager mCallManager;
	private TelephonyManager mTelephonyManager;
	private KeyguardManager mKeyguardManager;
	private AudioManager mAudioManager;
	
	private int mCallId;
	
	/**
	 * A cellular call going off-hook ends the current call here, using the id kept in mCallId.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(state == TelephonyManager.CALL_STATE_OFFHOOK){
				DebugLog.i(TAG, "system call has established, so hangup all lanvilio calls!");
				if(mCallManager.isBusy()){
					onClickHangup();
				}
			}
		}
		
	};
	
	private CallManager.CallAdapter mCallListener = new CallManager.CallAdapter() {
		
		@Override
		public void onIncomingCall(CallSession session){
			DebugLog.i(TAG, "onIncomingCall displayName:"+ session.remoteDisplayName+" userName:"+session.remoteUserName);
			// Kept so that answer and hangUp act on this call.
			mCallId = session.getId();
			Utils.hideInputMethod(getActivity(), mLayout);
			setHomeVisible(false);
			showIncomeOutgoFragment(true, session.getFitDisplayName(), session.remoteUserName);
		}
		
		
		@Override
		public void onCallEstablished(CallSession session){
			DebugLog.i(TAG, "onCallEstablished " + session.remoteDisplayName + 
					" isVideo:" + session.isVideoTalking);
			// Mute video when the call connects while this fragment is paused. The listener stays
			// registered until onDestroy, so events still arrive then.
			mDefaultFragment.hideVideo();
			// call type: 1 for video, 0 for audio
			showTalkingFragment(session.isVideoTalking?1:0, !isResumed());
		}
		
		@Override
		public void onCallFailed(CallSession session, int error, int reason){
			DebugLog.i(TAG, "onCallFailed " + session.remoteDisplayName + 
					" error:" + error);
			// Hangup screen types: 0 means ended by this side, 1 means a failed or ended incoming
			// call, 2 means a failed outgoing call with reason and protocol.
			if(!session.hangupByMe){
				if(session.isIncoming)
					showHangupFragment(1, 0, error);
				else
					showHangupFragment(2, 0, error, reason, session.protocol);
			} else {
				int seconds = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
				// Zero means the call never connected. Without this check the duration would be
				// the whole epoch time in seconds.
				if(session.establishTimeMills==0)
					seconds = 0;
				showHangupFragment(0, seconds, 0);
			}
		}
		
		@Override
		public void onCallFinished(CallSession session, int error, int reason){
			DebugLog.i(TAG, "onCallFinished " + session.remoteDisplayName + 
					" error:" + error);
			// Integer division truncates, so 65,900 ms after establishment gives 65 seconds.
			int seconds = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
			if(session.establishTimeMills==0)
				seconds = 0;
			if(!session.hangupByMe){
				showHangupFragment(1, seconds, error);
			} else {
				showHangupFragment(0, seconds, 0);
			}
		}
		
	}; 
	
	public void startCall(String number, int protocol, boolean asVideo){
		DebugLog.i(TAG, "startCall "+number);
		
		// The fragment manager and activity are needed below.
		if(!isAdded()){
			DebugLog.e(TAG, "startCall when fragment is not added!!");
			return;
		}
		
		if(TextUtils.isEmpty(number))
			return;
		
		if(mCallManager.isBusy()){
			DebugLog.e(TAG, "startCall failed, CallManager busy!");
			return;
		}
		
		mCallId = mCallManager.call(number, protocol, asVideo);
		Utils.hideInputMethod(getActivity(), mLayout);
		setHomeVisible(false);
		// A positive id means the call was placed. Otherwise the outgoing-failure screen is shown
		// with error -1.
		if(mCallId>0){
			String displayName = ContactManager.getInstance().getCachedName(number);
			// An empty cached name falls back to the number.
			if(displayName.isEmpty())
				displayName = number;
			showIncomeOutgoFragment(false, displayName, number);
		}else{
			showHangupFragment(2, 0, -1);
		}
	}
	
	public void restoreCallUi(){
		DebugLog.i(TAG, "restoreCallUi "+mCallManager.isBusy());
		if(mCallManager.isBusy()){
			// Only the ringing state rebuilds a screen, by replaying the incoming-call path. Other
			// busy states leave the UI as it is.
			switch (mCallManager.getState()) {
			case 5: // ringing
				CallSession s = mCallManager.getCurrentSession();
				if(s!=null){
					mCallListener.onIncomingCall(s);
				}else{
					DebugLog.e(TAG, "restoreCallUi state is ringing, but sesssion is null!");
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFm = getFragmentManager();
		mHandler = new Handler();
		mCallManager = CallManager.getInstance();
		mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
		mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// Listens from onCreate until onDestroy.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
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
		DebugLog.i(TAG, "onResume");
		mCallManager.registerCallListener(mCallListener, mHandler);
		// Runs after registration, so a call that started ringing while this fragment was not
		// resumed still gets its incoming screen.
		restoreCallUi();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.i(TAG, "onDestroy");
		mCallManager.unregisterCallListener(mCallListener);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	protected void setHomeVisible(boolean visble){
		if(visble)
			((MainActivity)getActivity()).showHomeFragment();
		else
			((MainActivity)getActivity()).hideHomeFragment();
	}
	
	private void showDefaultFragment(){
		// Looking up by tag reuses a fragment that survived activity recreation instead of
		// stacking a second one.
		Fragment f = mFm.findFragmentByTag(DefaultCallFragment.TAG);
		if(f==null){
			DebugLog.i(TAG, "create new DefaultCallFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mDefaultFragment = new DefaultCallFragment();
			ft.replace(R.id.content, mDefaultFragment, DefaultCallFragment.TAG);
			// Call events can arrive after state is saved. Allowing state loss keeps commit from
			// throwing then, at the cost of the transaction not being in the saved state.
			ft.commitAllowingStateLoss();
		} else {
			DebugLog.i(TAG, "use existing DefaultCallFragment");
			mDefaultFragment = (DefaultCallFragment) f;
		}
	}
	
	protected void showIncomeOutgoFragment(boolean isIncome, String name, String number){
		Fragment f = mFm.findFragmentByTag(IncomeOutgoFragment.TAG);
		if(f==null){
			DebugLog.i(TAG, "create new IncomeOutgoFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mIncomeOutgoFragment = new IncomeOutgoFragment();
			// replace into the shared overlay container removes whichever overlay was there
			// before.
			ft.replace(R.id.overlay, mIncomeOutgoFragment, IncomeOutgoFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			DebugLog.i(TAG, "use existing IncomeOutgoFragment");
			mIncomeOutgoFragment  = (IncomeOutgoFragment) f;
		}
		// Stops a previous hangup screen from reporting back to this fragment once a new call
		// screen is up.
		if(mHangupFragment!=null)
			mHangupFragment.setListener(null);
		// The commit above runs later, so these values reach a new fragment before its
		// onCreateView reads them.
		mIncomeOutgoFragment.setListener(this);
		mIncomeOutgoFragment.setCallType(isIncome);
		mIncomeOutgoFragment.setInfo(name, number);
		mDefaultFragment.setSwitchCameraVisible(false);
		// Lets the call screen appear over the keyguard. It is cleared in onHangupFragmentTimeout.
		setShowWhenLocked(true);
		// Matched by abandonAudioFocus(null) in showHangupFragment.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
	private void showHangupFragment(int type, int duration, int errorCode){
		showHangupFragment(type, duration, errorCode, 0, 0);
	}
	
	private void showHangupFragment(int type, int duration, int errorCode, int reason, int protocol){
		Fragment f = mFm.findFragmentByTag(HangupFragment.TAG);
		if(f==null){
			DebugLog.i(TAG, "create new HangupFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mHangupFragment = new HangupFragment();
			ft.replace(R.id.overlay, mHangupFragment, HangupFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			DebugLog.i(TAG, "use existing HangupFragment");
			mHangupFragment  = (HangupFragment) f;
		}
		mHangupFragment.setListener(this);
		mHangupFragment.setHangupType(type);
		mHangupFragment.setErrorCode(errorCode);
		mHangupFragment.setExtraCode(protocol, reason);
		mHangupFragment.setDuration(duration);
		mAudioManager.abandonAudioFocus(null);
		// switchCamera runs on its own thread, not the UI thread.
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
			DebugLog.i(TAG, "create new TalkingFragment");
			FragmentTransaction ft = mFm.beginTransaction();
			mTalkingFragment = new TalkingFragment();
			ft.replace(R.id.overlay, mTalkingFragment, TalkingFragment.TAG);
			ft.commitAllowingStateLoss();
		} else {
			DebugLog.i(TAG, "use existing TalkingFragment");
			mTalkingFragment  = (TalkingFragment) f;
		}
		mTalkingFragment.setListener(this);
		mTalkingFragment.setCallType(callType);
		if(mute){
			DebugLog.e(TAG, "call is establised but fragment is paused, so mute video!!");
			mTalkingFragment.setVideoDefaultMute();
		}
	}

	/**
	 * The fields are cleared, so the next show call finds or creates its fragment again.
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
		DebugLog.i(TAG, "onSwitchCamera");
		mDefaultFragment.switchCamera();
	}

	@Override
	public void onClickHangup() {
		DebugLog.i(TAG, "onClickHangup");
		mCallManager.hangUp(mCallId);
	}
	
	@Override
	public void onPickup() {
		DebugLog.i(TAG, "onPickup");
		mCallManager.answer(mCallId);
	}

	@Override
	public void onHangupFragmentTimeout() {
		DebugLog.i(TAG, "onHangupFragmentTimeout");
		setShowWhenLocked(false);
		// Started just for a call on a locked device: finish instead of returning to the home
		// screen.
		if(mKeyguardManager.isKeyguardLocked() && ((MainActivity)getActivity()).isStartForCall()){
			getActivity().finish();
		}else{
			removeAllOverlayFragments();
			setHomeVisible(true);
			mDefaultFragment.showOrHideVideo();
			mDefaultFragment.setSwitchCameraVisible(true);
		}
	}
	
	@Override
	public void onTalkingHangup() {
		DebugLog.i(TAG, "onTalkingHangup");
		CallSession session = mCallManager.getCurrentSession();
		if(session==null){
			DebugLog.e(TAG, "onTalkingHangup get session null!");
		}else{
			// Uses the current session's id rather than mCallId.
			mCallManager.hangUp(session.getId());
		}
	}
	
}
