/*
 * Hosts exactly one settings fragment, chosen by an int extra. Each static starter puts a
 * different ITEM_ code into the intent; onCreateCustom maps the code to a fragment and adds it to
 * the R.id.fragment container. The fragment is asked first on back, and results of activities
 * started through this activity are forwarded to it.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;

public class SettingActivity extends TitleBarActivity {

    private static final String TAG = "SettingActivity";
    private static final String KEY_SETTING_ITEM = "key_setting_item";
    /**
     * Codes 1 to 11 each map to one fragment in onCreateCustom; they only need to be distinct and
     * match the switch there.
     */
    private static final int ITEM_NORMAL_SETTING = 1;
    private static final int ITEM_CALL_FUNCTION = 2;
    private static final int ITEM_CLOUD_ACCOUNT = 3;
    private static final int ITEM_H323_ACCOUNT = 4;
    private static final int ITEM_SIP_ACCOUNT = 5;
    private static final int ITEM_SIP_DIRECT_DIAL = 6;
    private static final int ITEM_NETWORK = 7;
    private static final int ITEM_CODEC = 8;
    private static final int ITEM_DIAGNOSIS = 9;
    private static final int ITEM_ABOUT = 10;
    private static final int ITEM_DEVELOP = 11;
    protected FragmentManager mFragmentManager;
    protected SettingBaseFragment mCurrentFragment;

    /**
     * All starter methods differ only in the code they put under KEY_SETTING_ITEM, and each starts
     * without expecting a result.
     */
    public static void startAbout(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_ABOUT);
        activity.startActivity(intent);
    }

    public static void startDiagnosis(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_DIAGNOSIS);
        activity.startActivity(intent);
    }

    public static void startCodec(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_CODEC);
        activity.startActivity(intent);
    }

    public static void startNetwork(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_NETWORK);
        activity.startActivity(intent);
    }

    public static void startSipDirectDial(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_SIP_DIRECT_DIAL);
        activity.startActivity(intent);
    }

    public static void startSipAccount(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_SIP_ACCOUNT);
        activity.startActivity(intent);
    }

    public static void startH323Account(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_H323_ACCOUNT);
        activity.startActivity(intent);
    }

    public static void startCloudAccount(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_CLOUD_ACCOUNT);
        activity.startActivity(intent);
    }

    public static void startCallFunction(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_CALL_FUNCTION);
        activity.startActivity(intent);
    }

    public static void startNormalSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_NORMAL_SETTING);
        activity.startActivity(intent);
    }

    public static void startDevelopSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtra(KEY_SETTING_ITEM, ITEM_DEVELOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        // Before the native layer is initialized, nothing is laid out and mCurrentFragment stays
        // null, so back falls through to the default behaviour.
        if (!NativeInit.isInited()) return;
        setContentView(R.layout.activity_setting);
        mFragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // An intent without the extra opens the general settings (RegularFragment).
        int startItem = intent.getIntExtra(KEY_SETTING_ITEM, ITEM_NORMAL_SETTING);
        // A code outside 1 to 11 matches no case, leaving mCurrentFragment null so no fragment is
        // added.
        switch (startItem) {
            case ITEM_NORMAL_SETTING:
                mCurrentFragment = new RegularFragment();
                break;
            case ITEM_CALL_FUNCTION:
                mCurrentFragment = new CallFeatureFragment();
                break;
            case ITEM_CLOUD_ACCOUNT:
                mCurrentFragment = new CloudFragment();
                break;
            case ITEM_H323_ACCOUNT:
                mCurrentFragment = new H323Fragment();
                break;
            case ITEM_SIP_ACCOUNT:
                mCurrentFragment = new SipFragment();
                break;
            case ITEM_SIP_DIRECT_DIAL:
                mCurrentFragment = new SipDirectDialFragment();
                break;
            case ITEM_NETWORK:
                mCurrentFragment = new NetworkFragment();
                break;
            case ITEM_CODEC:
                mCurrentFragment = new CodecFragment();
                break;
            case ITEM_DIAGNOSIS:
                mCurrentFragment = new FeedBackFragment();
                break;
            case ITEM_ABOUT:
                mCurrentFragment = new AboutFragment();
                break;
            case ITEM_DEVELOP:
                mCurrentFragment = new DevelopFragment();
                break;
        }
        if (mCurrentFragment != null) {
            mFragmentManager.beginTransaction().add(R.id.fragment, mCurrentFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null) {
            // A true return means the fragment handled back itself; false lets the activity finish
            // normally.
            boolean ret = mCurrentFragment.onBackPressed();
            YLog.d(TAG, "onBackPressed. ret:" + ret);
            if (!ret) {
                super.onBackPressed();
            }
        } else {
            YLog.d(TAG, "onBackPressed. mCurrentFragment is null");
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the current fragment receive results such as the ones returned by
        // SelectorActivity and PortRangeActivity.
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
