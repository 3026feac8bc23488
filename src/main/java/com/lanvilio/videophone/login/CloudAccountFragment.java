/*
 * Account-and-password form for cloud login, with a drop-down of saved user names and a server
 * field that can be hidden. Saved accounts come from CloudManager: choosing or loading one fills
 * the password and server fields, and deleting one from the drop-down updates the list. login()
 * validates the form, falls back to a default server and hands the credentials to CloudManager. It
 * switches the activity to the waiting screen only when CloudManager accepts the request.
 * mHideAdvance is the single flag that decides whether the server field is visible, and
 * hideOrShowOutbound() must run after each change to it.
 */
package com.lanvilio.videophone.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.YlUtils;
import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.view.DropEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudAccountFragment extends BaseLoginFragment implements View.OnClickListener {

    private static final String TAG = "CloudAccountFragment";
    private DropEditText mEtUserName;
    private EditText mEtPwd;
    private CheckBox mCkRememberPwd;
    private Button mBtnLogin;
    private EditText mEtServer;
    private TextView mBtnHideAdvance;
    /**
     * True while the server field is hidden. The toggle button flips it, and setUserName sets it
     * when the account has a saved server.
     */
    private boolean mHideAdvance = false;

    private CommonAdapter<String> mAdapter;
    /**
     * Snapshot taken once in initEdUserName, used only to decide whether the drop arrow appears at
     * start. Later refreshes read CloudManager again instead.
     */
    private List<String> mHistoryUserNameList;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_cloud_account;
    }

    @Override
    protected void initView(View view) {
        mEtUserName = (DropEditText) findViewById(R.id.et_username);
        mEtPwd = (EditText) findViewById(R.id.et_password);
        mEtServer = (EditText) findViewById(R.id.et_server);
        mCkRememberPwd = (CheckBox) findViewById(R.id.chk_remember_psw);
        mBtnLogin = (Button) findViewById(R.id.login);
        mBtnHideAdvance = (TextView) findViewById(R.id.btn_hide_outbound);

        YlUtils.initHintEditText(mEtPwd);
        mBtnLogin.setOnClickListener(this);
        mBtnHideAdvance.setOnClickListener(this);
        initEdUserName();
        // Applies the initial flag (false), so the server field starts visible with the down
        // arrow.
        hideOrShowOutbound();
        // Fills the form from the first saved account. onResume repeats this only while the user
        // name field is empty, so returning to the screen keeps whatever the user typed.
        loadLastLoginInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEtUserName != null && TextUtils.isEmpty(mEtUserName.getText())) {
            loadLastLoginInfo();
        }
    }

    /**
     * Clears the password and moves focus to it; CloudFragment forwards its own resetPwdTextView
     * here when this page is attached.
     */
    public void resetPwdTextView() {
        if (mEtPwd != null) {
            mEtPwd.setText("");
            mEtPwd.requestFocus();
        }
    }

    private void initEdUserName() {
        mHistoryUserNameList = getHistoryUserNameList();
        // The drop arrow is shown only when at least one saved user exists.
        mEtUserName.initDropImage(mHistoryUserNameList.size() != 0);
        mAdapter = new CommonAdapter<String>(getActivity(), R.layout.setting_account_item) {
            @Override
            public void convert(final ViewHolder helper, final String item) {
                helper.setText(R.id.account_text, item);
                ((ImageView) helper.getView(R.id.account_del_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the delete the list is read again from CloudManager, so the
                        // adapter never keeps the removed name.
                        CloudManager.getInstance().delHistoryUser(item, false);
                        // When the last saved user is removed, the popup closes and the drop arrow
                        // is turned off; otherwise the popup is resized to the shorter list.
                        if (getHistoryUserNameList().size() == 0) {
                            mAdapter.clearData();
                            mEtUserName.hidePopup();
                            mEtUserName.initDropImage(false);
                        } else {
                            mAdapter.setData(getHistoryUserNameList());
                            mEtUserName.setPopWindowSize();
                        }
                        // Both fields are cleared after any delete, even if the removed entry was
                        // not the name currently typed.
                        mEtUserName.setText("");
                        mEtPwd.setText("");
                    }
                });
            }
        };
        mEtUserName.setAdapter(mAdapter);
        mEtUserName.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userName = (String) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(userName)) {
                    // Fills password and server for the picked name, but unlike setUserName it
                    // does not hide the server field.
                    mEtPwd.setText(CloudManager.getInstance().getPwdByUserName(userName, false));
                    mEtServer.setText(CloudManager.getInstance().getCloudServer(userName, false));
                }
            }

            @Override
            public void onWindowShow() {
                // Reloads on every popup opening so names saved or deleted since the last opening
                // are shown.
                mAdapter.setData(getHistoryUserNameList());
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Uses the first entry of the saved history; a null or empty history leaves the form
     * unchanged.
     */
    public void loadLastLoginInfo() {
        String[] userList = CloudManager.getInstance().getHistroyUserList(false);
        if (userList != null && userList.length > 0) {
            setUserName(userList[0]);
        }
    }

    /**
     * An empty name only clears the name field; password, server and visibility stay as they are.
     */
    public void setUserName(String userName) {
        mEtUserName.setText(userName);
        if (!TextUtils.isEmpty(userName)) {
            String pwd = CloudManager.getInstance().getPwdByUserName(userName, false);
            String server = CloudManager.getInstance().getCloudServer(userName, false);
            mEtPwd.setText(pwd);
            mEtServer.setText(server);
            // A saved server hides the server field and marks the section as hidden, so the next
            // toggle tap shows it again.
            if (!TextUtils.isEmpty(server)) {
                mEtServer.setText(server);
                mEtServer.setVisibility(View.GONE);
                mHideAdvance = true;
                hideOrShowOutbound();
            }
        }
    }

    private List<String> getHistoryUserNameList() {
        // A null history yields an empty ArrayList; otherwise the result is a fixed-size list
        // backed by the returned array.
        return CloudManager.getInstance().getHistroyUserList(false) != null ? Arrays.asList(CloudManager.getInstance().getHistroyUserList(false)) : new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login:
                login();
                break;
            case R.id.btn_hide_outbound:
                // Each tap inverts the flag, then the arrow icon and field visibility are redrawn
                // to match.
                mHideAdvance = !mHideAdvance;
                hideOrShowOutbound();
                break;
        }
    }

    private void hideOrShowOutbound() {
        if (mHideAdvance) {
            // Up arrow while the server field is hidden, down arrow while it is shown.
            mBtnHideAdvance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gray_arrow_top, 0);
            mEtServer.setVisibility(View.GONE);
        } else {
            mBtnHideAdvance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gray_arrow_down, 0);
            mEtServer.setVisibility(View.VISIBLE);
        }
    }

    private void login() {

        // Returns quietly if the views have not been bound yet by initView.
        if (mEtUserName == null || mEtPwd == null) {
            return;
        }

        String name = mEtUserName.getText();
        String pwd = mEtPwd.getText().toString();
        String server = mEtServer.getText().toString();

        // A blank server field is replaced by the address from CustomConfig, so a login always
        // carries a server even with the field hidden and empty.
        if (TextUtils.isEmpty(server)) {
            server = CustomConfig.OemCloudLoginDefaultAddress;
        }

        // The remember-password choice is passed to CloudManager along with the credentials.
        boolean checked = mCkRememberPwd.isChecked();

        // Name is checked before password; the first blank field gets the toast and focus, and
        // nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(getActivity(), R.string.account_blank_error);
            mEtUserName.requestFocus();
            mEtUserName.requestFocusFromTouch();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.toast(getActivity(), R.string.password_blank_error);
            mEtPwd.requestFocus();
            mEtPwd.requestFocusFromTouch();
            return;
        }
        YLog.i("CloudAccountFragment", "account login name:" + name);
        // Login type 0 is recorded before the request is made, whether or not CloudManager accepts
        // it.
        AppCache.instance().setLastLoginType(0);

        // Only a true result moves to the waiting screen; on false the form stays as it is.
        if (CloudManager.getInstance().loginByAccount(name, pwd, checked, server)) {
            getLoginActivity().transToLoggingFragment();
        }

    }
}
