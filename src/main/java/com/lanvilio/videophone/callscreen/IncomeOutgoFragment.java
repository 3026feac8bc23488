package com.lanvilio.videophone.callscreen;

import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.LoopPlayer;
import com.lanvilio.videophone.common.wrapper.CallManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.view.SlideButton;

/**
* 
* This is called when receive a incoming call or bo an outgoing call but dialing
*           
*/
public class IncomeOutgoFragment extends Fragment implements View.OnClickListener,SlideButton.SlideListener{
	/**
	 * Shown over the call screen while a call rings in or is being dialled. The host passes its
	 * data through the setters, and events come back through Listener.
	 */
	public static final String TAG = IncomeOutgoFragment.class.getSimpleName();

	private View mLayout;
	private FrameLayout mButnContainer;
	
	/**
	 * Only the number and the call type survive recreation. mName is not saved, so after a restore
	 * it stays null until setInfo is called again.
	 */
	private static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
	private static final String KEY_NUMBER = "KEY_NUMBER";
	
	private boolean mIsIncome;
	private String mNumber;
	private String mName;
	private boolean mKeyguardShowing;

	private TextView mSiteNameText;
	private TextView mCallNumberText;
	private TextView mCallTypeText;
	private View mButnSwitchCamera;
	private View mButnPickup;
	private ImageView mButnHangup;
	private ImageView mRingAnimImage;
	
	private Activity mContext;
	private Vibrator mVibrator;
	private LoopPlayer mPlayer;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager mKeyguardManager;
	private PowerManager mPowerManager;
	private SlideButton mSlideVideoPickup;
	
	public interface Listener{
		void onSwitchCamera();
		void onClickHangup();
		void onPickup();
	}
	private Listener mLsnr;
	
	public void setListener(Listener l){
		mLsnr = l;
	}
	
	/**
	 * Read in onCreateView to pick the layout and texts. It only affects the screen if it is
	 * called before the view is built.
	 */
	public void setCallType(boolean isIncome){
		DebugLog.i(TAG, "setCallType isIncome " + isIncome);
		mIsIncome = isIncome;
	}
	
	public void setInfo(String name, String number){
		DebugLog.i(TAG, "setNumber " + number);
		mName = name;
		mNumber = number;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.i(TAG, "onSaveInstanceState");
		outState.putString(KEY_NUMBER, mNumber);
		outState.putBoolean(KEY_CALL_TYPE, mIsIncome);
	}
	
	/**
	 * Saved values win over anything set through the setters, but only for keys present in the
	 * bundle.
	 */
	private void restoreInstanceState(Bundle savedInstanceState){
		if(savedInstanceState!=null){
			DebugLog.i(TAG, "restoreInstanceState");
			if(savedInstanceState.containsKey(KEY_CALL_TYPE)){
				mIsIncome = savedInstanceState.getBoolean(KEY_CALL_TYPE);
			}
			if(savedInstanceState.containsKey(KEY_NUMBER)){
				mNumber = savedInstanceState.getString(KEY_NUMBER);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Held from onCreate until onDestroy, so the screen stays on for the whole life of this
		// fragment.
		acquireScreenWakelock();
		mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		// Sampled once here. If the keyguard is dismissed later, the lockscreen button layout
		// chosen in onCreateView stays.
		mKeyguardShowing = mKeyguardManager.isKeyguardLocked();
		DebugLog.i(TAG, "keyguard is showing " + mKeyguardShowing);
		restoreInstanceState(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.i(TAG, "onCreateView isIncome "+ mIsIncome);
		mLayout = inflater.inflate(R.layout.incoming_call_fragment, null);
		mCallTypeText = (TextView)mLayout.findViewById(R.id.callType);
		mSiteNameText = (TextView)mLayout.findViewById(R.id.siteName);
		mCallNumberText = (TextView)mLayout.findViewById(R.id.caller);
		mButnSwitchCamera = mLayout.findViewById(R.id.switchCamera);
		// With fewer than two cameras there is nothing to switch to.
		mButnSwitchCamera.setVisibility(CallManager.getInstance().getCameraCount()<2 ? View.GONE : View.VISIBLE);
		mButnSwitchCamera.setOnClickListener(this);

		mRingAnimImage = (ImageView)mLayout.findViewById(R.id.ringImage);
		
		mButnContainer = (FrameLayout) mLayout.findViewById(R.id.incoming_butns);
		// lock screen buttons for an incoming call while the keyguard is showing
		if(mIsIncome && mKeyguardShowing){
			inflater.inflate(R.layout.incoming_butns_lockscreen, mButnContainer);
		}else{
			inflater.inflate(R.layout.incoming_butns, mButnContainer);
		}
		
		// The two button layouts differ, so pickup and the slide button may be absent. Each is
		// null-checked before use.
		mButnPickup = mLayout.findViewById(R.id.pickup);
		if(mButnPickup != null)
			mButnPickup.setOnClickListener(this);
		mButnHangup = (ImageView)mLayout.findViewById(R.id.hangup);
		mButnHangup.setOnClickListener(this);
		mSlideVideoPickup = (SlideButton)mLayout.findViewById(R.id.slideButton);
		if(mSlideVideoPickup != null){
			mSlideVideoPickup.setOnSlideListener(this);
			mSlideVideoPickup.setSlideImage(R.drawable.butn_audio_pickup_locked);
		}
		
		if(mIsIncome){
			mCallTypeText.setText(R.string.incoming_call);
			mRingAnimImage.setImageResource(R.drawable.incoming_ringing);
		} else{
			mCallTypeText.setText(R.string.outgoing_call);
			mButnHangup.setImageResource(R.drawable.butn_hangup_round);
			if(mButnPickup != null)
				mButnPickup.setVisibility(View.GONE);
			mRingAnimImage.setImageResource(R.drawable.outgoing_ringing);
		}
		mCallNumberText.setText(mNumber);
		mSiteNameText.setText(mName);
		((Animatable)mRingAnimImage.getDrawable()).start();
		performFeedback();
		return mLayout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.i(TAG, "onDestroy");
		stopFeedback();
		releaseScreenWakelock();
	}

	private void performFeedback(){
		// The pattern repeats from index 0: vibrate 1000 ms, pause 1000 ms, and so on until
		// cancel().
		if(mVibrator!= null && mIsIncome)
			mVibrator.vibrate(new long[]{0,1000,1000}, 0);
		
		// Only one player per instance, even if onCreateView runs again. Incoming calls ring on
		// the ring stream, and outgoing ringback uses the system stream.
		if(mPlayer==null){
			if(mIsIncome)
				mPlayer = new LoopPlayer(mContext, R.raw.income, AudioManager.STREAM_RING);
			else
				mPlayer = new LoopPlayer(mContext, R.raw.ring, AudioManager.STREAM_SYSTEM);
			mPlayer.start();
		}
	}
	
	private void stopFeedback(){
		if(mVibrator!=null){
			mVibrator.cancel();
			// Clearing the field means a later performFeedback in this instance never vibrates
			// again.
			mVibrator = null;
		}
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchCamera:
			switchCamera();
			break;
		case R.id.hangup:
			hangup();
			break;
		case R.id.pickup:
			pickup();
			break;
		default:
			break;
		}
	}

	private void switchCamera() {
		if(mLsnr!=null)
			mLsnr.onSwitchCamera();
	}
	
	private void hangup(){
		DebugLog.i(TAG, "hangup");
		// Ringing stops before the listener is told, even when no listener is set.
		stopFeedback();
		if(mLsnr!=null)
			mLsnr.onClickHangup();
	}
	
	private void pickup(){
		DebugLog.i(TAG, "pickup");
		stopFeedback();
		if(mLsnr!=null)
			mLsnr.onPickup();
	}
	
	private void acquireScreenWakelock(){
		DebugLog.i(TAG, "acquireScreenWakelock");
		// The lock is reference-counted by default, so acquiring it twice would need two releases.
		if(mWakeLock==null){
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, not only keeps it
			// on.
			mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			mWakeLock.acquire();
		}
	}
	
	private void releaseScreenWakelock(){
		DebugLog.i(TAG, "releaseScreenWakelock");
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void onSlide() {
		DebugLog.i(TAG, "onSlide");
		pickup();
	}
}
