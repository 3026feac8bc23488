/*
 * Builds the account login panel for a premise server and collects its sign-in data. createView
 * inflates the layout and keeps the Context; initView then binds the fields, wires a drop-down of
 * stored user names from CloudManager, and fills the form from the first stored name. Choosing a
 * stored name copies its password, server and outbound address into the form, and deleting one
 * removes it from storage and clears both credential fields. login validates the form, falls back
 * to a configured default server, and passes the values to CloudManager. createView must run
 * before initView, because initView and the arrow toggling use the saved Context.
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
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.view.DropEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YmsLoginPanelCreator extends BaseViewCreator implements View.OnClickListener {
    private final static String TAG = "YmsLoginPanelCreator";

    private DropEditText mEtIdentify;
    private EditText mEtPassword;
    private EditText mEtServer;
    private CheckBox mChkRememberPsw;
    private TextView mTvAdvanceSetting;
    private EditText mEtOutbound;
    /**
     * Set only in createView, so it stays null until the view has been inflated.
     */
    private Context mContext;
    private CommonAdapter<String> mAdapter;

    @Override
    public View createView(ViewGroup parent) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.setting_yms_login_layout_main, parent, false);
        return rootView;
    }

    @Override
    public void initView() {
        mEtIdentify = getView(R.id.yms_identify);
        // The drop arrow is enabled only when at least one stored user name exists, so an empty
        // list cannot be opened.
        mEtIdentify.initDropImage(getHistoryUserNameList().size() != 0 );
        mEtPassword = getView(R.id.yms_password);
        mEtServer = getView(R.id.yms_server);
        mChkRememberPsw = getView(R.id.chk_remember_psw);
        // Starts checked; picking a stored user later sets it from whether that user has a saved
        // password.
        mChkRememberPsw.setChecked(true);
        mTvAdvanceSetting = getView(R.id.yms_advance_setting);
        mTvAdvanceSetting.setOnClickListener(this);
        // The down arrow matches the start state, where onClick treats the server fields as
        // collapsed.
        mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down), null);
        mEtOutbound = getView(R.id.yms_outbound);
        YlUtils.initHintEditText(mEtPassword);
        mAdapter = new CommonAdapter<String>(mContext, R.layout.setting_account_item) {
            @Override
            public void convert(ViewHolder holder, final String userName) {
                holder.setText(R.id.account_text, userName);
                ((ImageView) holder.getView(R.id.account_del_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloudManager.getInstance().delHistoryUser(userName, true);
                        // The list is read again after the delete. If it is now empty, the popup
                        // closes and the arrow is disabled; otherwise the adapter gets the shorter
                        // list and the popup is resized to fit it.
                        if(getHistoryUserNameList().size() == 0 ){
                            mAdapter.clearData();
                            mEtIdentify.hidePopup();
                            mEtIdentify.initDropImage(false);
                        } else {
                            mAdapter.setData(getHistoryUserNameList());
                            mEtIdentify.setPopWindowSize();
                        }
                        // Both fields are cleared even when the deleted name is not the one
                        // currently typed.
                        mEtIdentify.setText("");
                        mEtPassword.setText("");
                    }
                });
            }
        };
        mEtIdentify.setAdapter(mAdapter);
        mEtIdentify.setDropEditListener(new DropEditText.DropEditListener(){
            @Override
            public void onTextChange(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void onWindowShow() {
                // Reloaded each time the popup opens, so deletions and new stored logins show
                // without rebuilding the adapter.
                mAdapter.setData(getHistoryUserNameList());
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userName = (String) parent.getAdapter().getItem(position);
                // For a chosen name whose stored password is empty, the password field is cleared
                // and the remember box becomes unchecked.
                if (!TextUtils.isEmpty(userName)) {
                    String pwd = CloudManager.getInstance().getPwdByUserName(userName, true);
                    mEtPassword.setText(pwd);
                    mEtServer.setText(CloudManager.getInstance().getCloudServer(userName, true));
                    mEtOutbound.setText(CloudManager.getInstance().getCloudOutboundServer(userName, true));
                    mChkRememberPsw.setChecked(!TextUtils.isEmpty(pwd));
                }
            }
        });
        if(!TextUtils.isEmpty("")){
            mEtServer.setText("");
        }
        // Runs last, after every field is bound, because it writes into them.
        loadLastLoginInfo();
    }

    private List<String> getHistoryUserNameList(){
        // A null array from CloudManager becomes an empty list, so callers can call size() without
        // a null check; the array is fetched twice, once for the test and once for the list.
        return CloudManager.getInstance().getHistroyUserList(true) != null ?
                Arrays.asList(CloudManager.getInstance().getHistroyUserList(true)) :new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        YLog.i(TAG, "OnClick view:" + v.toString());
        switch (v.getId()) {
            case R.id.yms_advance_setting:
                // Only the outbound field's visibility decides the branch, and the server field
                // follows it; a field that is INVISIBLE matches neither branch, so nothing
                // changes.
                if (mEtOutbound.getVisibility() == View.VISIBLE) {
                    mEtOutbound.setVisibility(View.GONE);
                    mEtServer.setVisibility(View.GONE);
                    mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_down), null);
                } else if (mEtOutbound.getVisibility() == View.GONE) {
                    mEtOutbound.setVisibility(View.VISIBLE);
                    mEtServer.setVisibility(View.VISIBLE);
                    mTvAdvanceSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_gray_arrow_up), null);
                }
                break;
        }
    }

    public boolean login() {
        // Returns false without a toast when initView has not yet bound the fields.
        if(mEtIdentify == null || mEtPassword == null || mEtServer == null || mChkRememberPsw == null || mEtOutbound == null){
            return false;
        }
        String number = mEtIdentify.getText();
        String pwd = mEtPassword.getText().toString();
        String ymsServer = mEtServer.getText().toString();
        boolean isRemember = mChkRememberPsw.isChecked();
        String outbound = mEtOutbound.getText().toString();
        // The server is checked before the account and password. For example, an empty server
        // field with a non-empty default address uses that address and goes on to the account
        // check; if both are empty, login stops here and focuses the server field.
        if (TextUtils.isEmpty(ymsServer)) {
            if (TextUtils.isEmpty(CustomConfig.OemYMSLoginDefaultAddress)) {
                ToastUtil.toast(mContext, R.string.server_blank_error);
                mEtServer.requestFocus();
                mEtServer.requestFocusFromTouch();
                return false;
            }else{
                ymsServer = CustomConfig.OemYMSLoginDefaultAddress;
            }
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtil.toast(mContext, R.string.account_blank_error);
            mEtIdentify.requestFocus();
            mEtIdentify.requestFocusFromTouch();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.toast(mContext, R.string.password_blank_error);
            mEtPassword.requestFocus();
            mEtPassword.requestFocusFromTouch();
            return false;
        }
        YLog.i(TAG, "login number:" + number + ",isRemember:" + isRemember + ", server:" + ymsServer);
        // Recorded after validation but before the CloudManager call, so it is set even when that
        // call returns false.
        AppCache.instance().setLastLoginType(1);
        return CloudManager.getInstance().premiseLoginByAccount(number, pwd, isRemember, ymsServer, outbound);
    }

    /**
     * Does nothing before initView; otherwise it clears the password and moves focus to it.
     */
    public void resetPwdTextView(){
        if(mEtPassword != null){
            mEtPassword.setText("");
            mEtPassword.requestFocus();
        }
    }

    private void setUserInfo(String userName) {
        mEtIdentify.setText(userName);
        // The password is always overwritten with the stored one, even when no server is stored
        // for this name.
        mEtPassword.setText(CloudManager.getInstance().getPwdByUserName(userName,true));
        String outbound = CloudManager.getInstance().getCloudOutboundServer(userName, true);
        String server = CloudManager.getInstance().getCloudServer(userName, true);
        // Server and outbound are replaced and hidden only when a stored server exists; otherwise
        // their current text and visibility stay as they are.
        if (!TextUtils.isEmpty(server)) {
            mEtOutbound.setText(outbound);
            mEtOutbound.setVisibility(View.GONE);
            mEtServer.setText(server);
            mEtServer.setVisibility(View.GONE);
        }
    }

    public void loadLastLoginInfo() {
        // Only index 0 of the stored list is used to fill the form.
        String[] userNames = CloudManager.getInstance().getHistroyUserList(true);
        if (userNames != null && userNames.length > 0) {
            setUserInfo(userNames[0]);
        }
    }

    public void reset(){
        if(mEtIdentify != null ){
            // Reloads stored data for whatever name is currently typed, replacing the password
            // field with the stored value, then recomputes the drop arrow from the current list.
            setUserInfo(mEtIdentify.getText());
            mEtIdentify.requestFocus();
            mEtIdentify.requestFocusFromTouch();
            mEtIdentify.initDropImage(getHistoryUserNameList().size() != 0 );
        }
    }

    @Override
    public int getTag() {
        // Same value that login passes to setLastLoginType.
        return 1;
    }
}
