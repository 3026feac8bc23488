/*
 * Keeps an account avatar ImageView in step with account login state. After register,
 * SettingsManager calls onAccountStateChanged, which sorts each event by protocol and account into
 * one of four message codes and posts it to mHandler. The handler callback updates the icon for
 * cloud and YMS codes, then forwards the code and state to the optional AccountStateUiListener.
 * initFromProfile sets the starting icon from the stored CloudProfile. startAnim and reset share
 * mAnimationDrawable, so the logging-in animation is started once and is stopped before a static
 * icon is shown.
 */
package com.lanvilio.videophone.settings;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.videophone.R;

/**
 * The account status handle call back
 */

public class AccountStatusHandler implements SettingsManager.AccountStateListener {
    /**
     * Extended with the constructor's name so that log lines from different instances can be told
     * apart.
     */
    private String TAG = "AccountStatusHandler";
    /**
     * Message codes for mHandler; the same code is passed as the first argument to
     * AccountStateUiListener.
     */
    public static int CLOUD_STATUS_CHANGE = 0x01;
    public static int YMS_STATUS_CHANGE = 0x02;
    public static int SIP_STATUS_CHANGE = 0x03;
    public static int H323_STATUS_CHANGE = 0x04;
    private ImageView mHeadIcon;
    private Animatable mAnimationDrawable;
    /**
     * Built with the Handler constructor that takes no Looper, so it binds to the looper of the
     * thread that creates this object, and icon updates run there whichever thread reports the
     * state.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // obj is the boxed state int given to obtainMessage.
            int state = (int) msg.obj;
            YLog.i(TAG, "handleMessage. state:" + state + ", msg.what:" + msg.what);
            if (msg.what == CLOUD_STATUS_CHANGE || msg.what == YMS_STATUS_CHANGE) {
                // The icon follows the profile's stored state, not the state in the message; a
                // null profile returns before the UI listener is told.
                CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
                if (cloudProfile == null) {
                    return false;
                }
                YLog.i(TAG, "cloudProfile state:" + cloudProfile.state);
                // state 1: logging in, state 2: logged in
                if (cloudProfile.state == 1) {
                    startAnim(msg.what == CLOUD_STATUS_CHANGE);
                } else {
                    // Any state other than 1 stops the animation; only 2 counts as logged in, and
                    // the message code picks the cloud or YMS icon.
                    reset(cloudProfile.state == 2, msg.what == CLOUD_STATUS_CHANGE);
                }
            }
            // SIP and H.323 codes skip the icon logic and are only forwarded here.
            if (mAccountStateUiListener != null) {
                mAccountStateUiListener.onAccountStateChanged(msg.what, state);
            }
            return false;
        }
    });
    private AccountStateUiListener mAccountStateUiListener;

    public AccountStatusHandler(ImageView headIcon, String name) {
        mHeadIcon = headIcon;
        TAG += "/" + name;
    }

    public void initFromProfile() {
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        if (cloudProfile == null) {
            YLog.e(TAG, "cloudProfile is null");
            return;
        }
        // Sets the starting icon without going through mHandler: a logging-in profile always gets
        // the cloud animation, a logged-in one gets the YMS or cloud icon from isUsingYMSAccount,
        // and a disabled profile or any other state shows the logged-out icon.
        if (cloudProfile.isEnabled && cloudProfile.state == 1) {
            startAnim(true);
        } else if (cloudProfile.isEnabled && cloudProfile.state == 2) {
            if (SettingsManager.getInstance().isUsingYMSAccount()) {
                mHeadIcon.setImageResource(R.drawable.icon_user_yms_login);
            } else {
                mHeadIcon.setImageResource(R.drawable.icon_user_cloud_login);
            }
        } else {
            mHeadIcon.setImageResource(R.drawable.icon_user_unlogin);
        }
    }

    public void register() {
        YLog.i(TAG, "register");
        SettingsManager.getInstance().registerAccountListener(this);
    }

    public void unRegister() {
        YLog.i(TAG, "unRegister");
        SettingsManager.getInstance().unregisterAccountListener(this);
    }

    public boolean isRunningAnim() {
        return mAnimationDrawable != null && mAnimationDrawable.isRunning();
    }

    public void startAnim(boolean isCloud) {
        YLog.i(TAG, "startAnim. mAnimationDrawable is null:" + (mAnimationDrawable == null) + ", isCloud:" + isCloud);
        // Does nothing while an animation is already held, so repeated logging-in events keep the
        // running one instead of restarting it.
        if (mAnimationDrawable == null) {
            mHeadIcon.setBackgroundColor(Color.TRANSPARENT);
            if (isCloud) {
                mHeadIcon.setImageDrawable(ContextCompat.getDrawable(mHeadIcon.getContext(), R.drawable.anim_cloud_logging_in));
            } else {
                mHeadIcon.setImageDrawable(ContextCompat.getDrawable(mHeadIcon.getContext(), R.drawable.anim_yms_logging_in));
            }
            // Both drawable resources must be animatable, since the result of getDrawable is cast
            // to Animatable.
            mAnimationDrawable = (Animatable) mHeadIcon.getDrawable();
            mAnimationDrawable.start();
        }
    }

    public void setAccountStateUiListener(AccountStateUiListener accountStateUiListener) {
        mAccountStateUiListener = accountStateUiListener;
    }

    private void reset(boolean isLogged, boolean isCloud) {
        YLog.i(TAG, "reset mAnimationDrawable is null:" + (mAnimationDrawable == null) + ", isLogged:" + isLogged + ", isCloud:" + isCloud);
        // Clearing the field lets the next startAnim build and start a fresh animation.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        mHeadIcon.setImageDrawable(null);
        mHeadIcon.setBackgroundColor(Color.TRANSPARENT);
        if (!isLogged) {
            mHeadIcon.setImageResource(R.drawable.icon_user_unlogin);
        } else {
            if (isCloud) {
                mHeadIcon.setImageResource(R.drawable.icon_user_cloud_login);
            } else {
                mHeadIcon.setImageResource(R.drawable.icon_user_yms_login);
            }
        }
    }

    @Override
    public void onAccountStateChanged(int account, int state, int protocol){
        YLog.i(TAG, "Current Account is Change: account: " + account + " ,state: " + state +" ,protocol: "+protocol);
        // protocol 2: SIP, protocol 1: H.323; SIP account 1 is the cloud account
        if (protocol == 2 && account == 1) {
            if (SettingsManager.getInstance().isUsingYMSAccount()) {
                mHandler.obtainMessage(YMS_STATUS_CHANGE, state).sendToTarget();
            } else {
                mHandler.obtainMessage(CLOUD_STATUS_CHANGE, state).sendToTarget();
            }
        } else if (protocol == 2 && (account == 0 || account == 16)) {
            mHandler.obtainMessage(SIP_STATUS_CHANGE, state).sendToTarget();
        } else if (protocol == 1) {
            mHandler.obtainMessage(H323_STATUS_CHANGE, state).sendToTarget();
        }
    }

    @Override
    public void onAccountNatInfoChaned(int accountId, int type) {
    }

    public interface AccountStateUiListener{
        void onAccountStateChanged(int account, int state);
    }
}
