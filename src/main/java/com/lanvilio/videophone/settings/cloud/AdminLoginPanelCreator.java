/*
 * Builds the admin login panel: an identity field with a drop-down of stored records from
 * CloudManager.getADHistoryList, password, server and outbound fields, a remember-password check
 * box, and a row that toggles the server and outbound fields. Picking a record fills the other
 * fields, and a row's delete icon removes that record and refreshes the drop-down. login validates
 * the input, falls back to the configured default server, and calls CloudManager.loginByAdmin.
 * initView and reset both fill the fields from the first stored record.
 */
package com.lanvilio.videophone.settings.cloud;

import android.content.Context;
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
import com.lanvilio.common.data.AdHistoryRecord;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.view.DropEditText;

import java.util.List;

public class AdminLoginPanelCreator extends BaseViewCreator implements View.OnClickListener {
    private static final String TAG = "YmsLoginPanelCreator";
    private Context mContext;

    private DropEditText mEtIdentify;
    private EditText mEtPassword;
    private EditText mEtServer;
    private EditText mEtOutbound;

    private CheckBox mChkRememberPsw;
    private TextView mTvAdvanceSetting;
    private CommonAdapter<AdHistoryRecord> mAdapter;

    @Override
    public int getTag() {
        return AccountTypePanelCreator.TAG_ACCOUNT_TYPE_ADMIN;
    }

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        return LayoutInflater.from(mContext).inflate(R.layout.setting_admin_login_port_layout, parent, false);
    }

    @Override
    public void initView() {
        mEtIdentify = getView(R.id.yms_identify);
        // The drop arrow is enabled only when at least one stored record exists.
        mEtIdentify.initDropImage(getHistoryUserNameList().size() == 0 ? false : true);
        mEtPassword = getView(R.id.yms_password);
        mEtServer = getView(R.id.yms_server);
        mChkRememberPsw = getView(R.id.chk_remember_psw);
        // Remember defaults to checked; choosing a stored record later sets it from whether that
        // record has a password.
        mChkRememberPsw.setChecked(true);
        mTvAdvanceSetting = getView(R.id.yms_advance_setting);
        mTvAdvanceSetting.setOnClickListener(this);
        // The down arrow shows that the server and outbound section is collapsed; onClick swaps
        // the icon each time it toggles the section.
        mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down), null);
        mEtOutbound = getView(R.id.yms_outbound);

        YlUtils.initHintEditText(mEtPassword);

        mAdapter = new CommonAdapter<AdHistoryRecord>(mContext, R.layout.setting_account_item) {
            @Override
            public void convert(ViewHolder holder, final AdHistoryRecord t) {
                holder.setText(R.id.account_text, t.getNumber());
                ImageView accountDel = (ImageView) holder.getView(R.id.account_del_img);
                accountDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After deleting by number, the history is read again. If it is empty, the
                        // adapter is cleared, the popup is closed and the arrow is removed;
                        // otherwise the list is refreshed and the popup resized. The identity and
                        // password fields are cleared in both cases.
                        CloudManager.getInstance().deleteADHistoryRecord(t.getNumber());

                        if(getHistoryUserNameList().size() == 0){
                            mAdapter.clearData();
                            mEtIdentify.hidePopup();
                            mEtIdentify.initDropImage(false);
                        }else{
                            mAdapter.setData(getHistoryUserNameList());
                            mEtIdentify.setPopWindowSize();
                        }
                        mEtIdentify.setText("");
                        mEtPassword.setText("");
                    }
                });
            }
        };
        mEtIdentify.setAdapter(mAdapter);

        mEtIdentify.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onWindowShow() {
                // The adapter is reloaded on each popup open, so it reflects deletions and new
                // records since the last open.
                mAdapter.setData(getHistoryUserNameList());
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdHistoryRecord item = (AdHistoryRecord) parent.getAdapter().getItem(position);
                // Only records with a non-empty number fill the password, server and outbound
                // fields.
                if(!TextUtils.isEmpty(item.getNumber())){
                    mEtPassword.setText(item.getPassword());
                    mEtServer.setText(item.getServer());
                    mEtOutbound.setText(item.getOutbound());
                    mChkRememberPsw.setChecked(!TextUtils.isEmpty(item.getPassword()));
                }
            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
            }
        });

        if (!TextUtils.isEmpty("")) {
            mEtServer.setText("");
        }

        loadLastLoginInfo();
    }

    /**
     * Reads the list from CloudManager on every call; nothing is cached here.
     */
    private List<AdHistoryRecord> getHistoryUserNameList() {
        return CloudManager.getInstance().getADHistoryList();
    }

    @Override
    public void onClick(View v) {
        YLog.i(TAG, "OnClick view:" + v.toString());
        int vId = v.getId();
        if (vId == R.id.yms_advance_setting) {
            // The toggle acts only on VISIBLE or GONE; the server field's state drives both fields
            // and the icon.
            if (mEtServer.getVisibility() == View.VISIBLE) {
                mEtOutbound.setVisibility(View.GONE);
                mEtServer.setVisibility(View.GONE);
                mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down), null);
            } else if (mEtServer.getVisibility() == View.GONE) {
                mEtOutbound.setVisibility(View.VISIBLE);
                mEtServer.setVisibility(View.VISIBLE);
                mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_up), null);
            }
        }
    }

    public boolean login() {
        // Returns false if any view is still unbound, which is the case before initView.
        if (mEtIdentify != null && mEtPassword != null && mEtServer != null && mChkRememberPsw != null && mEtOutbound != null) {
            String number = mEtIdentify.getText();
            String password = mEtPassword.getText().toString();
            String server = mEtServer.getText().toString();
            boolean isRemember = mChkRememberPsw.isChecked();
            String outbound = mEtOutbound.getText().toString();

            //若用户没有输入服务器地址
            if (TextUtils.isEmpty(server)) {
                //并且YMS服务器地址为空,则提示设置服务器地址
                if (TextUtils.isEmpty(CustomConfig.OemYMSLoginDefaultAddress)) {
                    ToastUtil.toast(mContext, R.string.server_blank_error);
                    mEtServer.requestFocus();
                    mEtServer.requestFocusFromTouch();
                    return false;
                }
                // An empty server field falls back to the default address. The server is checked
                // before number and password, so a missing server with no default is reported
                // first.
                server = CustomConfig.OemYMSLoginDefaultAddress;
            }

            if (TextUtils.isEmpty(number)) {
                ToastUtil.toast(mContext, R.string.account_blank_error);
                mEtIdentify.requestFocus();
                mEtIdentify.requestFocusFromTouch();
                return false;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtil.toast(mContext, R.string.password_blank_error);
                mEtPassword.requestFocus();
                mEtPassword.requestFocusFromTouch();
                return false;
            }

            // The log line carries number, remember flag and server, but not the password.
            YLog.i(TAG, "login number:" + number + ",isRemember:" + isRemember + ", server:" + server);
            // Last login type 2 is recorded before the login call, so it is set whatever
            // loginByAdmin returns.
            AppCache.instance().setLastLoginType(2);
            return CloudManager.getInstance().loginByAdmin(number, password, isRemember, server, outbound);
        } else {
            return false;
        }
    }

    public void resetPwdTextView() {
        if (mEtPassword != null) {
            // Only the password is cleared; identity, server and outbound keep their text.
            mEtPassword.setText("");
            mEtPassword.requestFocus();
        }
    }

    private void setUserInfo(AdHistoryRecord userInfo) {
        mEtIdentify.setText(userInfo.getNumber());
        mEtPassword.setText(userInfo.getPassword());
        String outbound = userInfo.getOutbound();
        String server = userInfo.getServer();
        // Server and outbound are overwritten only when the record has a server; then the outbound
        // value is set even if empty, and both fields are collapsed.
        if (!TextUtils.isEmpty(server)) {
            mEtOutbound.setText(outbound);
            mEtOutbound.setVisibility(View.GONE);
            mEtServer.setText(server);
            mEtServer.setVisibility(View.GONE);
        }
    }

    public void loadLastLoginInfo() {
        List<AdHistoryRecord> list = CloudManager.getInstance().getADHistoryList();

        // Uses the first record; with a null or empty list the fields keep their current text.
        if (list != null && list.size() > 0) {
            AdHistoryRecord userInfo = list.get(0);
            setUserInfo(userInfo);
        }
    }

    public void reset() {
        // A null identity field means initView has not run, so reset does nothing then; otherwise
        // it refills from the first record, refocuses and refreshes the drop arrow.
        if (mEtIdentify != null) {
            loadLastLoginInfo();
            mEtIdentify.requestFocus();
            mEtIdentify.requestFocusFromTouch();
            mEtIdentify.initDropImage(getHistoryUserNameList().size() == 0 ? false : true);
        }
    }
}
