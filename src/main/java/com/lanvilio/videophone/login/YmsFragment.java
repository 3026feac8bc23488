/*
 * Shows a login form for an account on a given server, with fields for name, password, server and
 * outbound, plus a remember-password box. At start it fills the fields from the first name in
 * CloudManager's history, passing the same true flag to every history call. The name field's
 * drop-down lists that history, refreshed each time it opens, with a delete icon per entry. A
 * toggle hides or shows the server and outbound fields. login() checks the input, calls
 * premiseLoginByAccount, and on acceptance asks LoginActivity to show the logging fragment; the
 * result arrives later through LoginActivity's account listener.
 */
package com.lanvilio.videophone.login;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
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

public class YmsFragment extends BaseLoginFragment implements View.OnClickListener {
    public static final String TAG = "YmsFragment";

    private DropEditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtServer;
    private EditText mEtOutbound;
    private CheckBox mCkRememberPwd;
    private TextView mBackBtn;
    private TextView mSkipBtn;
    private Button mBtnLogin;
    private TextView mBtnHideAdvance;

    /**
     * True means the server and outbound fields are hidden; the toggle button flips it and
     * setUserInfo sets it when a stored outbound exists.
     */
    private boolean mHideAdvance = false;
    private CommonAdapter<String> mAdapter;
    /**
     * Read once to decide the initial drop arrow; the popup and delete handlers query the history
     * again instead of using this list.
     */
    private List<String> mHistoryUserNameList;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_yms_panel;
    }

    @Override
    protected void initView(View rootView) {
        mEtUserName = (DropEditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtServer = (EditText) findViewById(R.id.et_server);
        mEtOutbound = (EditText) findViewById(R.id.et_outbound);
        mCkRememberPwd = (CheckBox) findViewById(R.id.chk_remember_psw);
        mBackBtn = (TextView) findViewById(R.id.back);
        mSkipBtn = (TextView) findViewById(R.id.skip);
        mBtnLogin = (Button) findViewById(R.id.login);
        mBtnHideAdvance = (TextView) findViewById(R.id.btn_hide_outbound);
        mBackBtn.setOnClickListener(this);
        mSkipBtn.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnHideAdvance.setOnClickListener(this);
        YlUtils.initHintEditText(mEtPassword);
        if (!TextUtils.isEmpty("")) {
            mEtServer.setText("");
        }
        // Order matters: hideOrShowOutbound first applies the default shown state, and
        // loadLastLoginInfo may then collapse the fields for a stored outbound.
        initEdUserName();
        hideOrShowOutbound();
        loadLastLoginInfo();
        hideOrShowBack();
    }

    public void resetPwdTextView() {
        // LoginActivity may call this on an instance whose initView has not run yet, when the
        // fields are still null.
        if (mEtPassword != null) {
            mEtPassword.setText("");
            mEtPassword.requestFocus();
        }
    }

    public void loadLastLoginInfo() {
        String[] histroyUserList = CloudManager.getInstance().getHistroyUserList(true);
        // The first history entry is taken as the account to prefill; a null or empty history
        // leaves the form blank.
        if (histroyUserList != null && histroyUserList.length > 0) {
            this.setUserInfo(histroyUserList[0]);
        }
    }

    /**
     * hideOrShowOutbound already ran in initView, so it runs again here to follow mHideAdvance and
     * turn the arrow; the next toggle shows the fields again.
     */
    private void setUserInfo(String name) {
        mEtUserName.setText(name);
        mEtPassword.setText(CloudManager.getInstance().getPwdByUserName(name, true));
        mEtServer.setText(CloudManager.getInstance().getCloudServer(name, true));
        String outbound = CloudManager.getInstance().getCloudOutboundServer(name, true);
        String server = CloudManager.getInstance().getCloudServer(name, true);
        // The advanced fields collapse only when an outbound is stored. If it is empty,
        // mHideAdvance and the field visibility stay as they were, so the fields remain shown.
        if (!TextUtils.isEmpty(outbound)) {
            mEtOutbound.setText(outbound);
            mEtOutbound.setVisibility(View.GONE);
            mEtServer.setText(server);
            mEtServer.setVisibility(View.GONE);
            mHideAdvance = true;
            hideOrShowOutbound();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(mActivity, "showYmsLogin");
    }

    private void initEdUserName() {
        mHistoryUserNameList = getHistoryUserNameList();
        // The drop arrow appears only when there is at least one history name.
        mEtUserName.initDropImage(mHistoryUserNameList.size() != 0 ? true : false);
        //popup item
        mAdapter = new CommonAdapter<String>(getActivity(), R.layout.setting_account_item) {
            @Override
            public void convert(ViewHolder holder, final String item) {
                holder.setText(R.id.account_text, item);
                ImageView img = (ImageView) holder.getView(R.id.account_del_img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After deleting, the history is read again. If it is empty, the adapter
                        // is cleared, the popup closed and the arrow removed; otherwise the list
                        // is refreshed and the popup resized. The name and password fields are
                        // cleared either way, even if a different name was shown.
                        CloudManager.getInstance().delHistoryUser(item, true);
                        if (getHistoryUserNameList().size() == 0) {
                            mAdapter.clearData();
                            mEtUserName.hidePopup();
                            mEtUserName.initDropImage(false);
                        } else {
                            mAdapter.setData(getHistoryUserNameList());
                            mEtUserName.setPopWindowSize();
                        }
                        mEtUserName.setText("");
                        mEtPassword.setText("");
                    }
                });
            }
        };

        mEtUserName.setAdapter(mAdapter);
        mEtUserName.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onWindowShow() {
                // Reloading on every open makes deletions and newly remembered names show up.
                mAdapter.setData(getHistoryUserNameList());
            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = (String) (parent.getAdapter()).getItem(position);
                // An empty item is ignored; otherwise password, server and outbound are filled
                // from the stored values for that name.
                if (!TextUtils.isEmpty(text)) {
                    mEtPassword.setText(CloudManager.getInstance().getPwdByUserName(text, true));
                    mEtServer.setText(CloudManager.getInstance().getCloudServer(text, true));
                    mEtOutbound.setText(CloudManager.getInstance().getCloudOutboundServer(text, true));
                }
            }
        });
    }

    private List<String>  getHistoryUserNameList() {
        // A null history becomes an empty list so callers can use size() safely; Arrays.asList
        // gives a fixed-size view of the array.
        return CloudManager.getInstance().getHistroyUserList(true) != null ? Arrays.asList(CloudManager.getInstance().getHistroyUserList(true)) : new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.btn_hide_outbound:
                mHideAdvance = !mHideAdvance;
                hideOrShowOutbound();
                break;
            case R.id.skip:
                skip();
                break;
            case R.id.back:
                back();
                break;
        }
    }

    private void hideOrShowOutbound() {
        if (mHideAdvance) {
            // The arrow points up while the fields are hidden and down while they are shown.
            mBtnHideAdvance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gray_arrow_top, 0);
            mEtOutbound.setVisibility(View.GONE);
            mEtServer.setVisibility(View.GONE);
        } else {
            mBtnHideAdvance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gray_arrow_down, 0);
            mEtOutbound.setVisibility(View.VISIBLE);
            mEtServer.setVisibility(View.VISIBLE);
        }
    }

    private void hideOrShowBack() {
        // With either login kind removed, LoginActivity never adds the chooser, so there is
        // nothing to go back to; Back is hidden and Skip is centred in its place.
        if (CustomConfig.OemNeedRemoveCloudLogin || CustomConfig.OemNeedRemoveYmsLogin) {
            mBackBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSkipBtn.getLayoutParams();
            params.gravity = Gravity.CENTER;
            mSkipBtn.setLayoutParams(params);
            mSkipBtn.setGravity(Gravity.CENTER);
            mSkipBtn.setPadding(0, 0, 0, 0);
        }
    }

    private void login() {
        String userName = mEtUserName.getText();
        String pwd = mEtPassword.getText().toString();
        String server = mEtServer.getText().toString();
        String outbound = mEtOutbound.getText().toString();
        boolean isRemember = mCkRememberPwd.isChecked();
        // Checks run in this order: server, then name, then password. Each failure shows a
        // message, focuses the field and returns without logging in. An empty server falls back to
        // OemYMSLoginDefaultAddress when one is set, without writing it into the field.
        if(TextUtils.isEmpty(server)){
            if(TextUtils.isEmpty(CustomConfig.OemYMSLoginDefaultAddress)){
                ToastUtil.toast(getActivity(), R.string.server_blank_error);
                mEtServer.requestFocus();
                mEtServer.requestFocusFromTouch();
                return;
            } else {
                server = CustomConfig.OemYMSLoginDefaultAddress;
            }
        }

        if(TextUtils.isEmpty(userName)){
            ToastUtil.toast(getActivity(), R.string.account_blank_error);
            mEtUserName.requestFocus();
            mEtUserName.requestFocusFromTouch();
            return;
        }

        if(TextUtils.isEmpty(pwd)){
            ToastUtil.toast(getActivity(), R.string.password_blank_error);
            mEtPassword.requestFocus();
            mEtPassword.requestFocusFromTouch();
            return;
        }
        // The login type is recorded before the call, so it is set even when premiseLoginByAccount
        // returns false.
        AppCache.instance().setLastLoginType(1);
        YLog.i(TAG,"account login name:" + userName + ", isRemember:" + isRemember + ",server:" + server + ",outbound:" + outbound);
        boolean value = CloudManager.getInstance().premiseLoginByAccount(userName, pwd, isRemember, server, outbound);
        // On false the form simply stays; on true the logging fragment is laid over this form
        // until LoginActivity handles the next cloud state change.
        if(value){
            getLoginActivity().transToLoggingFragment();
        }
    }
}
