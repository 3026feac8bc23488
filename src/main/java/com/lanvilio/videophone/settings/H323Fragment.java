/*
 * Provides the H.323 account settings screen. It loads the stored H323Profile from SettingsManager
 * into text fields, switches and a DTMF label, and lets the user edit and save them. Each edit or
 * toggle recomputes one change flag by comparing the widget value with the loaded profile, and
 * isDataChange ORs the flags to decide, through toShow, whether saving is offered. saveConfig
 * checks name and extension, builds a new profile from the widgets, stores it and, on success,
 * makes it the new baseline. Registration state updates arrive through the account listener, are
 * posted to a Handler, and redraw only the status label.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.AccountUtils;
import com.lanvilio.videophone.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, switch, account-state and Handler callback, so every event source routes
 * back into this one object and shares its change flags and baseline profile.
 */
public class H323Fragment extends SettingBaseFragment implements View.OnClickListener, SettingsManager.AccountStateListener, Handler.Callback, CompoundButton.OnCheckedChangeListener {

    /**
     * Field keys passed to textChange and switched on in isTextChange. They only need to be
     * distinct from each other; their numeric values carry no other meaning here.
     */
    private static final int H323_NAME = 4;
    private static final int H323_EXTENSION = 5;
    private static final int GK_SERVER = 6;
    private static final int GK_USERNAME = 2;
    private static final int GK_PASSWORD = 3;
    private Context mContext;
    private EditText mEtH323Gka;
    private Resources mResource;

    /**
     * Change flags, one per editable setting; each is true while its widget differs from
     * mH323Profile, and reset clears them all after a successful save.
     */
    private boolean isGkUsernameChange;
    private boolean isGkPasswordChange;
    private boolean isH323NameChange;
    private boolean isH323NumberChange;
    private boolean isGkServerChange;
    private boolean isH235Change;
    private boolean isH460Change;
    private boolean isH323SwitchChange;
    private boolean isGkSwitchChange;
    private boolean isDtmfChange;
    private List<String> mDtmfList;
    private EditText mEtH323Number;
    private EditText mEtGkPassword;
    private EditText mEtGkUserName;
    private EditText mEtH323Name;
    private View mGkPasswordLayout;
    private View mGkUserNameLayout;
    private SwitchCompat mH323Switch;
    private View mH323Layout;
    private TextView mTvDtmf;
    private SwitchCompat mH460Switch;
    private SwitchCompat mH235Switch;
    private SwitchCompat mGkSwitch;
    private Handler mHandler;
    /**
     * Baseline profile that every change flag is compared against; loaded in initView and replaced
     * by the saved profile in saveConfig.
     */
    private H323Profile mH323Profile;
    private TextView mTvH323Status;

    public static final String TAG = H323Fragment.class.getSimpleName();

    private static int STATUS_CHANGE = 1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        YLog.i(TAG, "onSaveInstanceState");
        // Only the two switches that toggle layout visibility are saved; onRestore reapplies them
        // after the listeners exist, so the restore also recomputes their change flags.
        outState.putBoolean("H323Switch", mH323Switch.isChecked());
        outState.putBoolean("GkSwitch", mGkSwitch.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mResource = mContext.getResources();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mDelegate.setTitle(mResource.getString(R.string.setting_h323_account));
        mDelegate.setTitleBarOnClickListener(2, this);
        // The save action starts hidden because no flag can be set before the user edits anything.
        toShow(false);

        mH323Layout = view.findViewById(R.id.llyt_323_account_content);
        mTvH323Status = (TextView) view.findViewById(R.id.h323_status);
        mEtH323Name = (EditText) view.findViewById(R.id.h323_name);
        mEtH323Number = (EditText) view.findViewById(R.id.h323_extension);
        mEtH323Gka = (EditText) view.findViewById(R.id.h323_gka);
        mEtGkUserName = (EditText) view.findViewById(R.id.gkuser_name);
        mEtGkPassword = (EditText) view.findViewById(R.id.gk_password);
        mH323Switch = (SwitchCompat) view.findViewById(R.id.h323_switch);
        mGkSwitch = (SwitchCompat) view.findViewById(R.id.gk_switch);
        mH460Switch = (SwitchCompat) view.findViewById(R.id.h460_switch);
        mH235Switch = (SwitchCompat) view.findViewById(R.id.h235_switch);
        mTvDtmf = (TextView) view.findViewById(R.id.tv_dtmf_type);

        mGkUserNameLayout = view.findViewById(R.id.llyt_gk_username);
        mGkPasswordLayout = view.findViewById(R.id.llyt_gk_password);


        // setDefaultConfig fills the widgets before any listener is attached below, so loading the
        // stored values neither sets change flags nor fires onCheckedChanged.
        mH323Profile = SettingsManager.getInstance().getH323Profile();
        setDefaultConfig(mH323Profile);

        mH323Switch.setOnCheckedChangeListener(this);
        mGkSwitch.setOnCheckedChangeListener(this);
        mH460Switch.setOnCheckedChangeListener(this);
        mH235Switch.setOnCheckedChangeListener(this);
        view.findViewById(R.id.rllt_dtmf_type).setOnClickListener(this);

        textChange(mEtGkUserName, GK_USERNAME);
        textChange(mEtGkPassword, GK_PASSWORD);
        textChange(mEtH323Name, H323_NAME);
        textChange(mEtH323Number, H323_EXTENSION);
        textChange(mEtH323Gka, GK_SERVER);
        // Added after the GK_SERVER watcher, so on each keystroke the change flag is computed
        // first. If filtering alters the text, setText re-enters both watchers with the filtered
        // string; the nesting ends once serverStringFilter returns the text unchanged.
        mEtH323Gka.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = mEtH323Gka.getText().toString();
                String newStr = StringUtils.serverStringFilter(str);
                if (!str.equals(newStr)) {
                    mEtH323Gka.setText(newStr);
                    // setText moves the cursor, so it is placed back at the end of the filtered
                    // text.
                    mEtH323Gka.setSelection(newStr.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initList();
    }

    /**
     * Choices offered in the DTMF selector. Their order is auto then inband, which is not the
     * dtmfType numbering; matchDtmf maps the chosen text back to 0 or 1.
     */
    private void initList() {
        mDtmfList = new ArrayList<>();
        mDtmfList.add(mResource.getString(R.string.auto));
        mDtmfList.add(mResource.getString(R.string.inband));
    }


    /**
     * A null profile leaves every widget at its layout default and also leaves the status label
     * unset.
     */
    private void setDefaultConfig(H323Profile h323Profile) {
        if (h323Profile != null) {
            YLog.i(TAG, "isEnabled:" + h323Profile.isEnabled + ",gate:" + h323Profile.gatekeeperVerify);
            mH323Switch.setChecked(h323Profile.isEnabled);
            if (h323Profile.isEnabled) {
                mH323Layout.setVisibility(View.VISIBLE);

            } else {
                mH323Layout.setVisibility(View.GONE);
            }
            mGkSwitch.setChecked(h323Profile.gatekeeperVerify);
            if (h323Profile.gatekeeperVerify) {
                mGkUserNameLayout.setVisibility(View.VISIBLE);
                mGkPasswordLayout.setVisibility(View.VISIBLE);

            } else {
                mGkUserNameLayout.setVisibility(View.GONE);
                mGkPasswordLayout.setVisibility(View.GONE);
            }

            mH235Switch.setChecked(h323Profile.isH235EncryptEnabled);
            mH460Switch.setChecked(h323Profile.isH460Active);

            // dtmfType 0 shows inband and 1 shows auto; any other value leaves the label as the
            // layout sets it, which matchDtmf later reports as -1.
            if (h323Profile.dtmfType == 0) {
                mTvDtmf.setText(mResource.getText(R.string.inband));
            } else if (h323Profile.dtmfType == 1) {
                mTvDtmf.setText(mResource.getText(R.string.auto));
            }


            getStatus();
            getRegisterStatus(h323Profile);

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is created before this fragment registers as an account listener, so a state
        // callback arriving right after registration already has a handler to post to.
        mHandler = new Handler(this);
        SettingsManager.getInstance().registerAccountListener(this);
        onRestore(savedInstanceState);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_h323_layout_main;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        YLog.i(TAG, "onCheckedChanged. isChecked:" + isChecked + ", view:" + buttonView.toString());
        // Each case shows or hides the dependent rows, recomputes that switch's flag against the
        // baseline, then refreshes the save action from all flags.
        switch (buttonView.getId()) {
            case R.id.h323_switch:
                if (isChecked) {
                    mH323Layout.setVisibility(View.VISIBLE);
                } else {
                    mH323Layout.setVisibility(View.GONE);
                }
                isH323SwitchChange(isChecked);
                toShow(isDataChange());
                break;
            case R.id.gk_switch:
                if (isChecked) {
                    mGkUserNameLayout.setVisibility(View.VISIBLE);
                    mGkPasswordLayout.setVisibility(View.VISIBLE);
                } else {
                    mGkUserNameLayout.setVisibility(View.GONE);
                    mGkPasswordLayout.setVisibility(View.GONE);
                }
                isGkSwitchChange(isChecked);
                toShow(isDataChange());
                break;
            case R.id.h460_switch:
                isH460Change(isChecked);
                toShow(isDataChange());
                break;
            case R.id.h235_switch:
                isH235Change(isChecked);
                toShow(isDataChange());
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showH323Setting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void onRestore(Bundle bundle) {
        if (bundle != null) {
            boolean isChecked = bundle.getBoolean("H323Switch");
            boolean isGkChecked = bundle.getBoolean("GkSwitch");
            mH323Switch.setChecked(isChecked);
            mGkSwitch.setChecked(isGkChecked);

            YLog.i(TAG, "restore data from previous data. h323:" + isChecked + ", gk:" + isGkChecked);
            toShow(isDataChange());
        }
    }

    @Override
    public boolean isDataChange() {
        // True if any single field differs from the baseline; toggling a switch back to its stored
        // value clears only that switch's flag.
        return isGkUsernameChange || isGkPasswordChange || isH323NameChange || isH323NumberChange || isGkServerChange ||
                isH235Change || isH460Change || isH323SwitchChange || isGkSwitchChange || isDtmfChange;
    }

    private void reset() {
        isGkUsernameChange = false;
        isGkPasswordChange = false;
        isH323NameChange = false;
        isH323NumberChange = false;
        isGkServerChange = false;
        isH235Change = false;
        isH460Change = false;
        isH323SwitchChange = false;
        isGkSwitchChange = false;
        isDtmfChange = false;
    }

    /**
     * Attaches a watcher that, on every text change, recomputes the flag selected by i and
     * refreshes the save action. Values of i not handled in isTextChange change no flag.
     */
    public void textChange(EditText editText, final int i) {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();
                isTextChange(str, i);
                toShow(isDataChange());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Compares the current text with the matching baseline field. For example, if the stored
     * extension is "100" and the user types "1001", the flag becomes true, and deleting back to
     * "100" makes it false again.
     */
    private void isTextChange(String str, int i) {
        switch (i) {
            case GK_USERNAME:
                isGkUsernameChange = !str.equals(mH323Profile.gatekeeperUsername);
                break;
            case GK_PASSWORD:
                isGkPasswordChange = !str.equals(mH323Profile.gatekeeperPassword);
                break;
            case H323_NAME:
                isH323NameChange = !str.equals(mH323Profile.h323Name);
                break;
            case H323_EXTENSION:
                isH323NumberChange = !str.equals(mH323Profile.extension);
                break;
            case GK_SERVER:
                isGkServerChange = !str.equals(mH323Profile.gatekeeperServer1);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the flag exactly when isChecked differs from the stored isEnabled: checked with stored
     * true gives false, unchecked with stored false gives false||false = false, and either
     * mismatch gives true. The H.460, H.235 and gatekeeper helpers follow the same rule.
     */
    private void isH323SwitchChange(boolean isChecked) {
        if (isChecked && mH323Profile.isEnabled) {
            isH323SwitchChange = false;
        } else {
            isH323SwitchChange = isChecked || mH323Profile.isEnabled;
        }
    }

    private void isGkSwitchChange(boolean isChecked) {
        if (isChecked && mH323Profile.gatekeeperVerify) {
            isGkSwitchChange = false;
        } else {
            isGkSwitchChange = isChecked || mH323Profile.gatekeeperVerify;
        }
    }


    /**
     * Counts any label text that matchDtmf cannot map (-1) as a change. Otherwise it compares the
     * mapped value with the stored dtmfType.
     */
    private void isDtmfChange() {
        int i = matchDtmf(mTvDtmf);

        if (i != -1) {
            if (i != mH323Profile.dtmfType) {
                isDtmfChange = true;
            } else {
                isDtmfChange = false;
            }
        } else {
            isDtmfChange = true;
        }

    }

    @Override
    public boolean saveConfig() {
        // A fresh profile is filled only from widgets. Fields the screen does not edit, such as
        // state, keep whatever H323Profile initializes them to.
        H323Profile h323Profile = new H323Profile();
        String name = mEtH323Name.getText().toString();
        // Name and extension are validated first; a failure shows a toast and returns false before
        // anything is stored, so the flags and baseline stay untouched.
        if (AccountUtils.isValidAccountName(name)) {
            h323Profile.h323Name = name;
        } else {
            ToastUtil.toast(mContext, R.string.sip_illegal_hint);
            return false;
        }
        String ext = mEtH323Number.getText().toString();
        if (AccountUtils.isValidAccountName(ext)) {
            h323Profile.extension = ext;
        } else {
            ToastUtil.toast(mContext, R.string.sip_illegal_hint);
            return false;
        }
        h323Profile.gatekeeperServer1 = mEtH323Gka.getText().toString();
        h323Profile.isEnabled = mH323Switch.isChecked();
        h323Profile.gatekeeperVerify = mGkSwitch.isChecked();
        h323Profile.gatekeeperUsername = mEtGkUserName.getText().toString();
        h323Profile.gatekeeperPassword = mEtGkPassword.getText().toString();
        h323Profile.isH460Active = mH460Switch.isChecked();
        h323Profile.isH235EncryptEnabled = mH235Switch.isChecked();


        // If the label text matches neither choice, dtmfType is left at the new profile's initial
        // value rather than being set to -1.
        int dtmfCount = matchDtmf(mTvDtmf);
        YLog.i(TAG, "dtmfCount:" + dtmfCount);
        if (dtmfCount != -1) {
            h323Profile.dtmfType = dtmfCount;
        }
        // Only a successful store hides the save action, clears the flags and swaps in the saved
        // profile as baseline; on failure the edits stay marked as changed.
        if (SettingsManager.getInstance().setH323Profile(h323Profile)) {
            toShow(false);
            reset();
            mH323Profile = h323Profile;
            ToastUtil.toast(mContext, R.string.save_success);
        } else {
            ToastUtil.toast(mContext, R.string.save_fail);
            return false;
        }
        return true;
    }

    /**
     * Maps the label by comparing it with the localized strings: the inband text gives 0, the auto
     * text gives 1, and anything else gives -1.
     */
    public int matchDtmf(TextView tv) {
        String str = tv.getText().toString();
        YLog.i(TAG, "DTMF str:" + str);
        int i = -1;
        if (str.equals(mResource.getString(R.string.inband))) {
            i = 0;
        } else if (str.equals(mResource.getString(R.string.auto))) {
            i = 1;
        }
        return i;
    }

    /**
     * Copies the baseline's text fields into the edit boxes; called from setDefaultConfig before
     * the text watchers are attached.
     */
    private void getStatus() {
        YLog.i(TAG, "h323Name:" + mH323Profile.h323Name + ",isH460Active:" + mH323Profile.isH460Active + ",state:" + mH323Profile.state);
        mEtGkUserName.setText(mH323Profile.gatekeeperUsername);
        mEtGkPassword.setText(mH323Profile.gatekeeperPassword);
        mEtH323Name.setText(mH323Profile.h323Name);
        mEtH323Number.setText(mH323Profile.extension);
        mEtH323Gka.setText(mH323Profile.gatekeeperServer1);

    }

    /**
     * A disabled profile shows the plain disabled string. Otherwise the state code picks a label
     * wrapped in the R.string.state format, and codes outside -1..6 leave the current text
     * unchanged.
     */
    private void getRegisterStatus(H323Profile cfg) {
        if (!cfg.isEnabled) {
            mTvH323Status.setText(R.string.state_disabled);
        } else if (cfg.state == -1) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_unknown)));
        } else if (cfg.state == 0) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_disabled)));
        } else if (cfg.state == 1) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_reging)));
        } else if (cfg.state == 2) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_reged)));
        } else if (cfg.state == 3) {
            // State 3 reads as not registered when no gatekeeper server is configured, and as
            // registration failed when one is set.
            if (TextUtils.isEmpty(cfg.gatekeeperServer1)) {
                mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_unreged)));
            } else {
                mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_reg_failed)));
            }
        } else if (cfg.state == 4) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_unreging)));
        } else if (cfg.state == 5) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_unreged)));
        } else if (cfg.state == 6) {
            mTvH323Status.setText(mResource.getString(R.string.state, mResource.getString(R.string.state_reg_on_boot)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled. Request code 111 is the code passed to SelectorActivity in
        // onClick, and the chosen text is stored straight into the DTMF label before the flag is
        // recomputed.
        if (resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("key_result_select_item");
            switch (requestCode) {
                case 111:
                    mTvDtmf.setText(str);
                    isDtmfChange();
                    toShow(isDataChange());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllt_dtmf_type:
                // Opens the selector with the current label as the preselected item and 111 as the
                // request code that onActivityResult checks.
                SelectorActivity.start(mDelegate, new SelectParam(mDtmfList,
                        mTvDtmf.getText().toString(), mResource.getString(R.string.dtmf_type),
                        mResource.getString(R.string.h323), 111));
                break;
            // The title bar's right action saves; the boolean result is not used here.
            case R.id.title_rl_right:
                saveConfig();
                break;
            default:
                break;
        }
    }


    @Override
    public void onAccountStateChanged(int accountId, int accountType, int state) {
        YLog.i(TAG, "Current Account is Change");
        // The third argument is the protocol (SettingsManager passes account, state, protocol), so
        // every H.323 (1) state change triggers a refresh. The update is posted through mHandler
        // and runs on the looper of the thread that created the handler in onViewCreated.
        if (state == 1) {
            mHandler.sendEmptyMessage(STATUS_CHANGE);
        }
    }

    @Override
    public void onAccountNatInfoChaned(int accountId, int accountType) {

    }

    private void isH460Change(boolean isChecked) {
        if (isChecked && mH323Profile.isH460Active) {
            isH460Change = false;
        } else {
            isH460Change = isChecked || mH323Profile.isH460Active;
        }
    }

    private void isH235Change(boolean isChecked) {
        if (isChecked && mH323Profile.isH235EncryptEnabled) {
            isH235Change = false;
        } else {
            isH235Change = isChecked || mH323Profile.isH235EncryptEnabled;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Re-reads the stored profile and updates only the status label. The edit fields and the
        // baseline are left as they are, so pending user edits survive a state change.
        if (msg.what == STATUS_CHANGE) {
            H323Profile profile = SettingsManager.getInstance().getH323Profile();
            if (profile != null) {
                getRegisterStatus(profile);
            }
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onViewCreated so that state changes stop posting to
        // this fragment's handler after destruction.
        SettingsManager.getInstance().unregisterAccountListener(this);
    }

}
