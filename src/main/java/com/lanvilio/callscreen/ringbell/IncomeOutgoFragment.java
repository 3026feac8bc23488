/*
 * Shows the ringing screen for an incoming call or the dialling screen for an outgoing one, with
 * ring feedback and answer, hang-up and camera buttons. The host calls setCallType and setInfo
 * before the fragment is created, because onCreate picks the ring delegate from the direction and
 * onCreateView draws the labels from the name and number. The delegate rings from onCreateView
 * until stopFeedback, pickup or hangup, and is released in onDestroy. Each click is offered first
 * to TalkManager.onButtonClick, and only when that returns false is it handled here and forwarded
 * to the Listener.
 */
package com.lanvilio.callscreen.ringbell;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.callscreen.ID;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.view.SlideButton;

/**
* 
* This is called when receive a incoming call or bo an outgoing call but dialing
*           
*/
public class IncomeOutgoFragment extends Fragment implements View.OnClickListener,SlideButton.SlideListener{
	public static final String TAG = IncomeOutgoFragment.class.getSimpleName();

	private View mLayout;
	private FrameLayout mButnContainer;
	
	/**
	 * Direction and number are saved across recreation; the name is not.
	 */
	private static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
	private static final String KEY_NUMBER = "KEY_NUMBER";
	
	private boolean mIsIncome;
	private String mNumber;
	private String mName;
	/**
	 * Captured once in onCreate and used to choose the button layout.
	 */
	private boolean mKeyguardShowing;

	private TextView mSiteNameText;
	private TextView mCallNumberText;
	private TextView mCallTypeText;
	private View mButnSwitchCamera;
	private View mButnPickup;
	private ImageView mButnHangup;
	private ImageView mRingAnimImage;
	
	private Activity mContext;
	/**
	 * Rings and keeps the screen on; chosen in onCreate through TalkManager.getRingBellDelegate.
	 */
	private IRingBellDelegate mRingBellDelegate;
	private KeyguardManager mKeyguardManager;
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
	
	public void setCallType(boolean isIncome){
		YLog.i(TAG, "setCallType isIncome " + isIncome);
		mIsIncome = isIncome;
	}
	
	public void setInfo(String name, String number){
		YLog.i(TAG, "setNumber " + number);
		mName = name;
		mNumber = number;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		YLog.i(TAG, "onSaveInstanceState");
		outState.putString(KEY_NUMBER, mNumber);
		outState.putBoolean(KEY_CALL_TYPE, mIsIncome);
	}
	
	private void restoreInstanceState(Bundle savedInstanceState){
		if(savedInstanceState!=null){
			YLog.i(TAG, "restoreInstanceState");
			// Each key is checked, so a missing one keeps the value already set by the setters.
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
		restoreInstanceState(savedInstanceState);
		// The delegate holds the screen on from onCreate until onDestroy, so the screen stays on
		// for the whole life of this fragment. The caller side plays the ring-back tone.
		mRingBellDelegate = TalkManager.getInstance().getRingBellDelegate(this, !mIsIncome);
		mRingBellDelegate.onCreate();
		mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardShowing = mKeyguardManager.isKeyguardLocked();
		YLog.i(TAG, "keyguard is showing " + mKeyguardShowing);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		YLog.i(TAG, "onCreateView isIncome "+ mIsIncome);
		mLayout = inflater.inflate(R.layout.incoming_call_fragment, null);
		mCallTypeText = (TextView)mLayout.findViewById(R.id.callType);
		mSiteNameText = (TextView)mLayout.findViewById(R.id.siteName);
		mCallNumberText = (TextView)mLayout.findViewById(R.id.caller);
		mButnSwitchCamera = mLayout.findViewById(R.id.switchCamera);
		// The camera switch is hidden when the device reports fewer than two cameras.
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
		
		mButnPickup = mLayout.findViewById(R.id.pickup);
		// The pickup button and the slide button may each be missing from the inflated layout, so
		// both are null-checked.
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
			// An outgoing call has nothing to answer, so pickup is hidden and the hang-up button
			// uses the round image.
			mButnHangup.setImageResource(R.drawable.butn_hangup_round);
			if(mButnPickup != null)
				mButnPickup.setVisibility(View.GONE);
			mRingAnimImage.setImageResource(R.drawable.outgoing_ringing);
		}
		mCallNumberText.setText(mNumber);
		mSiteNameText.setText(mName);
		Drawable ringAnim = mRingAnimImage.getDrawable();
		// The ring animation starts only when the drawable is animatable.
		if (ringAnim instanceof Animatable) {
			((Animatable) ringAnim).start();
		}
		performFeedback();
		return mLayout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		YLog.i(TAG, "onDestroy");
		if (mRingBellDelegate != null) {
			mRingBellDelegate.onDestroy();
		}
	}

	/**
	 * Whether this screen shows an incoming call (false: an outgoing call being dialled).
	 */
	public boolean isIncome() {
		return mIsIncome;
	}

	private void performFeedback(){
		mRingBellDelegate.startRing();
	}
	
	/**
	 * Stops ringing; the host may call it when the call leaves the ringing state.
	 */
	public void stopFeedback(){
		// The host may call this before onCreate has created the delegate, hence the null check.
		if (mRingBellDelegate != null) {
			mRingBellDelegate.stopRing();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.switchCamera) {
			if (!TalkManager.getInstance().onButtonClick(ID.SWITCH_CAMERA, v, null)) {
				switchCamera();
			}
		} else if (id == R.id.hangup) {
			// For an incoming call the hang-up button is reported as REFUSE, otherwise as HANGUP.
			if (!TalkManager.getInstance().onButtonClick(mIsIncome ? ID.REFUSE : ID.HANGUP, v, null)) {
				hangup();
			}
		} else if (id == R.id.pickup) {
			if (!TalkManager.getInstance().onButtonClick(ID.PICKUP, v, null)) {
				pickup();
			}
		}
	}

	private void switchCamera() {
		if(mLsnr!=null)
			mLsnr.onSwitchCamera();
	}
	
	private void hangup(){
		YLog.i(TAG, "hangup");
		stopFeedback();
		if(mLsnr!=null)
			mLsnr.onClickHangup();
	}
	
	private void pickup(){
		YLog.i(TAG, "pickup");
		stopFeedback();
		if(mLsnr!=null)
			mLsnr.onPickup();
	}
	
	@Override
	public void onSlide() {
		YLog.i(TAG, "onSlide");
		// A completed slide answers the call directly, without passing through
		// TalkManager.onButtonClick.
		pickup();
	}
}
