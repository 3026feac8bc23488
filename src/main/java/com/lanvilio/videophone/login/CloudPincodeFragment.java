/*
 * Pin-code login form: it checks that the code is exactly nine digits, fills in a server if the
 * field is blank and passes both to CloudManager. The activity switches to the waiting screen only
 * when CloudManager accepts the request.
 */
package com.lanvilio.videophone.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.AppCache;

public class CloudPincodeFragment extends BaseLoginFragment implements View.OnClickListener {
    private EditText mEtPincode;
    private EditText mEtServer;
    private Button mBtnLogin;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_cloud_pincode;
    }

    @Override
    protected void initView(View view) {
        mEtPincode = (EditText) findViewById(R.id.et_pincode);
        mEtServer = (EditText) findViewById(R.id.et_server);
        mBtnLogin = (Button) findViewById(R.id.login);

        mBtnLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login:
                login();
                break;
        }
    }

    public void login() {
        // Returns quietly if initView has not bound the views yet.
        if (mEtPincode == null) {
            return;
        }
        String server = mEtServer.getText().toString();
        String name = mEtPincode.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(getActivity(), R.string.pincode_blank_error);
            mEtPincode.requestFocus();
            mEtPincode.requestFocusFromTouch();
            return;
        }
        // Checks run in order: blank, then length, then digits. For example "12345678a" passes the
        // length check and fails the digit check, and "1234" fails on length.
        if (name.length() != 9) {
            ToastUtil.toast(getActivity(), R.string.pincode_length_error);
            mEtPincode.requestFocus();
            mEtPincode.requestFocusFromTouch();
            return;
        }
        if (!name.matches("[0-9]+")) {
            ToastUtil.toast(getActivity(), R.string.pincode_not_number_error);
            mEtPincode.requestFocus();
            mEtPincode.requestFocusFromTouch();
            return;
        }

        if (TextUtils.isEmpty(server)) {
            // The fallback server is the text of the field's hint string resource, so the address
            // the hint shows is the one used.
            server = getString(R.string.account_server_hint);
        }

        AppCache.instance().setLastLoginType(0);

        // Login type 0 is already recorded; only a true result moves to the waiting screen.
        if (CloudManager.getInstance().loginByPinCode(name, server)) {
            getLoginActivity().transToLoggingFragment();
        }
    }
}
