/*
 * Login form for the admin account type: a user name with a drop-down of saved accounts, a
 * password, a server, an outbound address and a remember-password box. Saved records come from
 * CloudManager. They are read again each time the list opens and after a deletion, and when the
 * form loads the first record fills every field. The server and outbound fields fold away behind a
 * toggle driven by mHideAdvance, and a record that has a server folds them. Login checks the
 * server, then the user name, then the password, falls back to a configured default server, and
 * passes the values to CloudManager, moving to the logging screen only when that call returns
 * true.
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
import com.lanvilio.common.data.AdHistoryRecord;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.view.DropEditText;

import java.util.List;

public class AdminFragment extends BaseLoginFragment implements View.OnClickListener {
    public static final String TAG = "AdminFragment";

    private DropEditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtServer;
    private EditText mEtOutbound;
    private CheckBox mCkRememberPwd;
    private Button mBtnLogin;
    private TextView mBackBtn, mSkipBtn;
    private TextView mBtnHideAdvance;

    /**
     * True keeps the server and outbound fields hidden. It starts false, so both are shown until a
     * saved record with a server, or the toggle button, folds them.
     */
    private boolean mHideAdvance = false;

    /**
     * Adapter for the user name drop-down; its data is replaced from CloudManager whenever the
     * list opens or an entry is deleted.
     */
    private CommonAdapter<AdHistoryRecord> mAdapter;
    /**
     * Read once in initEdUserName to decide whether the drop arrow is shown; later refreshes read
     * CloudManager directly, not this field.
     */
    private List<AdHistoryRecord> mHistoryUserNameList;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_admin_panel;
    }

    @Override
    protected void initView(View view) {
        mEtUserName = (DropEditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtServer = (EditText) findViewById(R.id.et_server);
        mEtOutbound = (EditText) findViewById(R.id.et_outbound);
        mCkRememberPwd = (CheckBox) findViewById(R.id.chk_remember_psw);
        mBackBtn = (TextView) findViewById(R.id.back);
        mSkipBtn = (TextView) findViewById(R.id.skip);
        mBtnLogin = (Button) findViewById(R.id.login);
        mBtnHideAdvance = (TextView)findViewById(R.id.btn_hide_outbound);

        mBackBtn.setOnClickListener(this);
        mSkipBtn.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnHideAdvance.setOnClickListener(this);

        YlUtils.initHintEditText(mEtPassword);
        initEdUserName();
        // The advanced fields are applied from mHideAdvance before loadLastLoginInfo runs, so a
        // prefilled record with a server can still fold them afterwards.
        hideOrShowOutbound();
        loadLastLoginInfo();
        hideOrShowBack();
    }

    /**
     * Clears the password field and focuses it; the null check covers calls made before initView
     * has looked up the field.
     */
    public void resetPwdTextView() {
        if (null != mEtPassword) {
            mEtPassword.setText("");
            mEtPassword.requestFocus();
        }
    }

    /**
     * Fills the form from the first history record only; a null or empty list leaves the fields as
     * they are.
     */
    public void loadLastLoginInfo() {
        List<AdHistoryRecord> lastLoginList = CloudManager.getInstance().getADHistoryList();
        if (lastLoginList != null && lastLoginList.size() > 0) {
            setUserInfo(lastLoginList.get(0));
        }
    }

    /**
     * Outbound text is written only when the record has a server, so a record without one keeps
     * any earlier outbound text and leaves the advanced fields as they were.
     */
    private void setUserInfo(AdHistoryRecord item) {
        mEtUserName.setText(item.getNumber());
        mEtPassword.setText(item.getPassword());
        mEtServer.setText(item.getServer());
        String outbound = item.getOutbound();
        String server = item.getServer();
        // initView has already called hideOrShowOutbound, so it runs again here to follow
        // mHideAdvance and turn the arrow.
        if (!TextUtils.isEmpty(server)) {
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
        // Sends the analytics event on every resume, not only when the fragment is first created.
        MobclickAgent.onEvent(mActivity,"showYmsLogin");
    }

    private void initEdUserName() {
        mHistoryUserNameList = getHistoryUserNameList();
        // The drop arrow is shown only when at least one saved account exists.
        mEtUserName.initDropImage(mHistoryUserNameList.size() != 0);
        mAdapter = new CommonAdapter<AdHistoryRecord>(getActivity(), R.layout.setting_account_item) {
            @Override
            public void convert(ViewHolder holder, final AdHistoryRecord t) {
                holder.setText(R.id.account_text, t.getNumber());
                ImageView mDelView = (ImageView) holder.getView(R.id.account_del_img);
                mDelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the saved account by its number, then reads the list again. An
                        // empty list clears and hides the drop-down and removes its arrow;
                        // otherwise the list is reloaded and the popup is resized to fit.
                        CloudManager.getInstance().delHistoryUser(t.getNumber(), true);
                        if (getHistoryUserNameList().size() == 0) {
                            mAdapter.clearData();
                            mEtUserName.hidePopup();
                            mEtUserName.initDropImage(false);
                        } else {
                            mAdapter.setData(getHistoryUserNameList());
                            mEtUserName.setPopWindowSize();
                        }
                        // Both fields are cleared after any deletion, even when the account
                        // removed is not the one being shown.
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
                // Reloads from CloudManager on every open, so the list reflects logins and
                // deletions made since it was last shown.
                mAdapter.setData(getHistoryUserNameList());
            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike setUserInfo, picking an account fills the password, server and outbound
                // fields but leaves mHideAdvance and field visibility unchanged; entries with an
                // empty number are ignored.
                AdHistoryRecord item = (AdHistoryRecord) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(item.getNumber())) {
                    mEtPassword.setText(item.getPassword());
                    mEtServer.setText(item.getServer());
                    mEtOutbound.setText(item.getOutbound());
                }
            }
        });
    }

    private List<AdHistoryRecord> getHistoryUserNameList() {
        return CloudManager.getInstance().getADHistoryList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                back();
                break;
            case R.id.login:
                login();
                break;
            case R.id.skip:
                skip();
                break;
            case R.id.btn_hide_outbound:
                // Flips the advanced state. For example, true after a prefilled server becomes
                // false, which shows both fields and turns the arrow down.
                mHideAdvance = !mHideAdvance;
                hideOrShowOutbound();
                break;
            default:
                break;
        }
    }

    /**
     * The server and outbound fields always share one visibility; the arrow icon points up while
     * they are hidden and down while they are shown.
     */
    private void hideOrShowOutbound() {
        if (mHideAdvance) {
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
        // With either OEM flag set, the back button is removed and skip is centred with zero
        // padding. The cast needs the skip view's layout params to be LinearLayout params.
        if (CustomConfig.OemNeedRemoveCloudLogin || CustomConfig.OemNeedRemoveYmsLogin) {
            mBackBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSkipBtn.getLayoutParams();
            params.gravity = Gravity.CENTER;
            mSkipBtn.setLayoutParams(params);
            mSkipBtn.setGravity(Gravity.CENTER);
            mSkipBtn.setPadding(0,0,0,0);
        }
    }

    private void login() {
        String number = mEtUserName.getText();
        String password = mEtPassword.getText().toString();
        String server = mEtServer.getText().toString();
        String outbound = mEtOutbound.getText().toString();
        boolean isRemember = mCkRememberPwd.isChecked();

        // A blank server falls back to the configured default address; validation stops here only
        // when that address is also blank.
        if (TextUtils.isEmpty(server)) {
            if(!TextUtils.isEmpty(CustomConfig.OemYMSLoginDefaultAddress)){
                server = CustomConfig.OemYMSLoginDefaultAddress;
            }else {
                ToastUtil.toast(getActivity(), R.string.server_blank_error);
                mEtServer.requestFocus();
                mEtServer.requestFocusFromTouch();
                return;
            }

        }

        // The checks run server, user name, then password, so only the first empty field gets the
        // toast and the focus.
        if (TextUtils.isEmpty(number)) {
            ToastUtil.toast(getActivity(), R.string.account_blank_error);
            mEtUserName.requestFocus();
            mEtUserName.requestFocusFromTouch();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(getActivity(), R.string.password_blank_error);
            mEtPassword.requestFocus();
            mEtPassword.requestFocusFromTouch();
            return;
        }

        // The login type is stored before the login call, so it is set even when loginByAdmin
        // returns false.
        AppCache.instance().setLastLoginType(2);
        YLog.i(TAG, "account ADlogin name:" + number + ", isRemember:" + isRemember + ",server:" + server + ",outbound:" + outbound);
        // Moves to the logging screen only when loginByAdmin returns true; on false the form stays
        // as filled.
        if (CloudManager.getInstance().loginByAdmin(number, password, isRemember, server, outbound)) {
            getLoginActivity().transToLoggingFragment();
        }
    }
}
