/*
 * Builds the cloud login panel, which holds an account form and a nine-digit PIN form inside a
 * view switcher and passes login, reset and password-clear calls to the right form. createView
 * must run before initView, because it captures the Context and Resources the panel uses. Each
 * form is a BaseLoginViewCreator registered in a CommonFactory by tag, and login() looks a form up
 * by the switcher's current index, so a form's tag has to equal its position. Each form checks its
 * input, shows a toast and focuses the bad field on failure, and otherwise returns CloudManager's
 * login result.
 */
package com.lanvilio.videophone.settings.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.YlUtils;
import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.view.DropEditText;
import com.lanvilio.videophone.view.ExViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudLoginPanelCreator extends BaseViewCreator {
    private static final String TAG = CloudLoginPanelCreator.class.getSimpleName();

    /**
     * Contract shared by both forms so the outer panel can drive either one without knowing which
     * is shown; login returns false when the input is rejected.
     */
    public abstract class BaseLoginViewCreator extends BaseViewCreator {
        public abstract boolean login();

        public abstract void reset();

        public abstract void resetPwdTextView();
    }

    /**
     * Account form with a user name field that has a drop-down of remembered users, a password
     * field, a remember-password box, and a server field that the advanced-setting label shows or
     * hides.
     */
    private class AccountPanelCreator extends BaseLoginViewCreator implements View.OnClickListener {
        private DropEditText ssp;
        private EditText pwdText;
        private EditText server;
        private CommonAdapter<String> mAdapter;
        private CheckBox checkBox;
        /**
         * Remembered user names from CloudManager, reloaded in initView and reset, used to decide
         * whether the drop arrow appears.
         */
        private List<String> historyUserName = new ArrayList();
        private TextView mTvAdvanceSetting;

        @Override
        public View createView(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            return layoutInflater.inflate(R.layout.setting_cloud_login_account_layout_main, parent, false);
        }

        @Override
        public void initView() {

            ssp = (DropEditText) getView(R.id.cloud_email);
            pwdText = (EditText) getView(R.id.cloud_password);
            server = (EditText) getView(R.id.cloud_server);
            checkBox = (CheckBox) getView(R.id.chk_remember_psw);
            mTvAdvanceSetting = (TextView) getView(R.id.yms_advance_setting);
            mTvAdvanceSetting.setOnClickListener(this);
            // The down arrow is the icon for the collapsed state; onClick switches between it and
            // the up arrow as the server field is hidden or shown.
            Drawable arrowDown = ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down);
            mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
            YlUtils.initHintEditText(pwdText);
            // Remember-password defaults to on; picking a history entry later sets it from whether
            // a password was stored.
            checkBox.setChecked(true);
            historyUserName = getHistoryUserNameList();
            // The drop arrow is shown only when at least one user is remembered.
            ssp.initDropImage(historyUserName.size() != 0);

            mAdapter = new CommonAdapter<String>(mContext, R.layout.setting_account_item) {
                @Override
                public void convert(ViewHolder holder, final String t) {
                    holder.setText(R.id.account_text, t);
                    ImageView imageView = (ImageView) holder.getView(R.id.account_del_img);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes this entry from the stored history, then either empties and
                            // closes the popup when nothing is left, or reloads the list and
                            // resizes the popup. Name and password are cleared afterwards in both
                            // cases.
                            CloudManager.getInstance().delHistoryUser(t, false);
                            if (getHistoryUserNameList().size() == 0) {
                                mAdapter.clearData();
                                ssp.hidePopup();
                                ssp.initDropImage(false);
                            } else {
                                mAdapter.setData(getHistoryUserNameList());
                                ssp.setPopWindowSize();
                            }
                            ssp.setText("");
                            pwdText.setText("");
                        }
                    });
                }
            };
            ssp.setAdapter(mAdapter);
            ssp.setDropEditListener(new DropEditText.DropEditListener() {
                @Override
                public void onWindowShow() {
                    // Rebuilds the list each time the popup opens, so deletions and new logins
                    // appear.
                    mAdapter.setData(getHistoryUserNameList());
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String account = (String) parent.getAdapter().getItem(position);
                    if (!TextUtils.isEmpty(account)) {
                        // Fills password and server from what was stored for the chosen user. The
                        // box is ticked only when a password was stored, so a user saved without
                        // one leaves the box cleared and the field empty.
                        String pwd = CloudManager.getInstance().getPwdByUserName(account, false);
                        pwdText.setText(pwd);
                        String serverStr = CloudManager.getInstance().getCloudServer(account, false);
                        server.setText(serverStr);
                        checkBox.setChecked(!TextUtils.isEmpty(pwd));
                    }
                }

                @Override
                public void onTextChange(CharSequence s, int start, int before, int count) {

                }
            });
            // Prefills the form from the first history entry, after the adapter and listener are
            // in place.
            loadLastLoginInfo();
        }

        @Override
        public boolean login() {
            // The fields are null until initView has run, so a login before the form is built is
            // refused.
            if (ssp == null || pwdText == null) {
                return false;
            }
            String name = ssp.getText();
            String pwd = pwdText.getText().toString();
            String serverIp = server.getText().toString();

            // An empty server falls back to the text of account_server_hint, so the server field
            // may be left blank.
            if (TextUtils.isEmpty(serverIp)) {
                serverIp = mContext.getString(R.string.account_server_hint);
            }

            // Name is checked before password, so only one toast appears and focus goes to the
            // first empty field.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.toast(mContext, R.string.account_blank_error);
                ssp.requestFocus();
                ssp.requestFocusFromTouch();
                return false;
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtil.toast(mContext, R.string.password_blank_error);
                pwdText.requestFocus();
                pwdText.requestFocusFromTouch();
                return false;
            }
            // The log records name, remember flag and server, but not the password.
            YLog.i(TAG, "account login name:" + name + ",isRemember:" + checkBox.isChecked() + ", server:" + serverIp);
            // Both forms record 0 as the last login type.
            AppCache.instance().setLastLoginType(0);
            // The form's result is whatever CloudManager returns for these credentials and the
            // remember flag.
            return CloudManager.getInstance().loginByAccount(name, pwd, checkBox.isChecked(), serverIp);
        }

        /**
         * Returns an empty list when CloudManager has no history; otherwise it returns a
         * fixed-size list over the returned array, so callers must not add or remove items.
         */
        private List<String> getHistoryUserNameList() {
            List<String> userList = new ArrayList();
            if (CloudManager.getInstance().getHistroyUserList(false) != null) {
                userList = Arrays.asList(CloudManager.getInstance().getHistroyUserList(false));
            }
            return userList;
        }

        /**
         * Shows userName and, when it is not empty, loads its stored password. The server field is
         * overwritten and collapsed only when a server was stored; if none was stored, the field
         * keeps its previous text and visibility.
         */
        public void setUserName(String userName) {
            ssp.setText(userName);
            if (!TextUtils.isEmpty(userName)) {
                String pwd = CloudManager.getInstance().getPwdByUserName(userName, false);
                String serverIp = CloudManager.getInstance().getCloudServer(userName, false);
                pwdText.setText(pwd);
                if (!TextUtils.isEmpty(serverIp)) {
                    server.setText(serverIp);
                    server.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void reset() {
            // Reloads the stored password and server for the name currently typed, then updates
            // the drop arrow from the latest history.
            if (ssp != null) {
                setUserName(ssp.getText());
                ssp.requestFocus();
                ssp.requestFocusFromTouch();
                historyUserName = getHistoryUserNameList();
                ssp.initDropImage(historyUserName.size() != 0);
            }
        }

        @Override
        public void resetPwdTextView() {
            // Clears only the password, so the user name stays for another attempt.
            if (pwdText != null) {
                pwdText.setText("");
                pwdText.requestFocus();
            }
        }

        /**
         * Uses the first history entry; nothing changes when the history is null or empty.
         */
        public void loadLastLoginInfo() {
            String[] strs = CloudManager.getInstance().getHistroyUserList(false);
            if (strs != null && strs.length > 0) {
                setUserName(strs[0]);
            }
        }

        @Override
        public void onClick(View v) {
            YLog.i(TAG, "OnClick view:" + v.toString());
            if (v.getId() == R.id.yms_advance_setting) {
                // Toggles the server field between VISIBLE and GONE and sets the matching arrow;
                // an INVISIBLE field is left as it is.
                if (server.getVisibility() == View.VISIBLE) {
                    server.setVisibility(View.GONE);
                    Drawable arrowDown = ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down);
                    mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                } else if (server.getVisibility() == View.GONE) {
                    server.setVisibility(View.VISIBLE);
                    Drawable arrowUp = ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_up);
                    mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                }
            }
        }

        @Override
        public int getTag() {
            // Must equal this form's position in the switcher, because login() looks creators up
            // by the switcher's current index.
            return TAG_LOGIN_ACCOUNT;
        }
    }

    /**
     * PIN form with a single code field plus a server field; it keeps no remembered state, so
     * reset only clears the code.
     */
    private class PinCodePanelCreator extends BaseLoginViewCreator {
        private EditText pincodeET;
        private EditText server;

        @Override
        public void initView() {
            pincodeET = (EditText) getView(R.id.cloud_pincode);
            server = (EditText) getView(R.id.cloud_server);
        }

        @Override
        public View createView(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            return layoutInflater.inflate(R.layout.setting_cloud_login_pincode_layout_main, parent, false);
        }

        @Override
        public boolean login() {
            if (pincodeET == null) {
                return false;
            }
            String pincode = pincodeET.getText().toString();
            if (TextUtils.isEmpty(pincode)) {
                ToastUtil.toast(mContext, R.string.pincode_blank_error);
                pincodeET.requestFocus();
                pincodeET.requestFocusFromTouch();
                return false;
            } else if (pincode.length() != 9) {
                ToastUtil.toast(mContext, R.string.pincode_length_error);
                pincodeET.requestFocus();
                pincodeET.requestFocusFromTouch();
                return false;
            } else if (!pincode.matches("[0-9]+")) {
                ToastUtil.toast(mContext, R.string.pincode_not_number_error);
                pincodeET.requestFocus();
                pincodeET.requestFocusFromTouch();
                return false;
            }
            String serverIp = server.getText().toString();
            if (TextUtils.isEmpty(serverIp)) {
                serverIp = mContext.getString(R.string.account_server_hint);
            }
            // Same last-login type as the account form.
            AppCache.instance().setLastLoginType(0);
            return CloudManager.getInstance().loginByPinCode(pincode, serverIp);
        }

        @Override
        public void reset() {
            if (pincodeET != null) {
                pincodeET.setText("");
                pincodeET.requestFocus();
                pincodeET.requestFocusFromTouch();
                // Opens the soft keyboard on the cleared field so a code can be typed right away.
                Utils.showInputMethod(mContext, pincodeET);
            }
        }

        /**
         * This form has no password field, so there is nothing to clear.
         */
        @Override
        public void resetPwdTextView() {

        }

        @Override
        public int getTag() {
            return TAG_LOGIN_PINCODE;
        }
    }

    /**
     * Set in createView from the parent's context and null until then.
     */
    private Context mContext;
    private Resources mResources;
    private ExViewSwitcher mViewSwitcher;
    private CommonFactory<IViewCreator> mFactory;
    /**
     * Tags of the two forms; their values 0 and 1 also serve as switcher indexes in login() and
     * updateLoginMethod().
     */
    private final int TAG_LOGIN_ACCOUNT;
    private final int TAG_LOGIN_PINCODE;

    public CloudLoginPanelCreator() {
        this.TAG_LOGIN_ACCOUNT = 0;
        this.TAG_LOGIN_PINCODE = 1;
    }

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        mResources = mContext.getResources();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return layoutInflater.inflate(R.layout.setting_cloud_login_layout_main, parent, false);
    }

    @Override
    public void initView() {
        mViewSwitcher = (ExViewSwitcher) this.getView(R.id.login_content_switcher);
        // Array order matches the tags, with account at 0 and PIN at 1. The switcher gets each
        // form's view through the factory's makeView by tag.
        mFactory = new CommonFactory(new IViewCreator[]{new AccountPanelCreator(), new PinCodePanelCreator()});
        mViewSwitcher.setFactory(mFactory);
    }

    public boolean login() {
        // Treats the switcher's current index as a tag, so index 1 selects the PIN form.
        return ((BaseLoginViewCreator) mFactory.getCreatorByTag(mViewSwitcher.getCurrentIndex())).login();
    }

    public void reset() {
        // The account reset reloads the password for the typed name, then loadLastLoginInfo
        // overwrites the form with the first history entry. The PIN form is then cleared and gets
        // focus and the keyboard.
        BaseLoginViewCreator viewCreator = mFactory.getCreatorByTag(TAG_LOGIN_ACCOUNT);
        viewCreator.reset();
        ((AccountPanelCreator) viewCreator).loadLastLoginInfo();
        ((BaseLoginViewCreator) mFactory.getCreatorByTag(TAG_LOGIN_PINCODE)).reset();
    }

    /**
     * Only the account form has a password to clear.
     */
    public void resetPwdTextView() {
        ((BaseLoginViewCreator) mFactory.getCreatorByTag(TAG_LOGIN_ACCOUNT)).resetPwdTextView();
    }

    public void updateLoginMethod(String method) {
        // Compares the method name with localized strings; any other text leaves the current form
        // shown.
        if (mResources.getString(R.string.pincode).equals(method)) {
            mViewSwitcher.showViewByIndex(1);
        } else if (mResources.getString(R.string.account).equals(method)) {
            mViewSwitcher.showViewByIndex(0);
        }
    }

    @Override
    public int getTag() {
        return 0;
    }
}
