/*
 * Changes the account password through CloudManager. onCreateCustom wires the three fields, a
 * commit button and a toggle for the rule text. Commit runs changePwd, which checks the fields
 * locally and only then sends the old and new passwords. On success the user is logged out,
 * RESULT_OK is set and the screen closes. On failure a toast is shown and the screen stays open
 * for another try.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;

public class ChangePasswordActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText mOldPwdView;
    private EditText mNewPwdView;
    private EditText mSurePwdView;
    private TextView mCommitView;
    private TextView mShowOrHideRuleView;
    private LinearLayout mRuleContentView;


    /**
     * Starting from the fragment makes the result arrive in that fragment's onActivityResult
     * rather than the hosting activity's.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ChangePasswordActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ChangePasswordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_setting_change_password);
        setTitleBarText(3, R.string.setting_change_pwd_title);
        setTitleBarText(1, getString(R.string.setting));
        mOldPwdView = (EditText) findViewById(R.id.et_old_pwd);
        mNewPwdView = (EditText) findViewById(R.id.et_new_pwd);
        mSurePwdView = (EditText) findViewById(R.id.et_sure_pwd);
        mCommitView = (TextView) findViewById(R.id.commit);
        mShowOrHideRuleView = (TextView) findViewById(R.id.password_rule);
        mRuleContentView = (LinearLayout) findViewById(R.id.rule_content);
        mCommitView.setOnClickListener(this);
        mShowOrHideRuleView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                changePwd();
                break;
            case R.id.password_rule:
                // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
                if (mRuleContentView.getVisibility() == View.VISIBLE) {
                    mRuleContentView.setVisibility(View.GONE);
                } else {
                    mRuleContentView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    private void changePwd() {
        final String old = mOldPwdView.getText().toString();
        final String news = mNewPwdView.getText().toString();
        final String sure = mSurePwdView.getText().toString();
        // The checks run in order and stop at the first failure, so only one toast appears.
        // TextUtils.isEmpty catches only zero length, so a password made of spaces passes.
        if (TextUtils.isEmpty(old)) {
            ToastUtil.toast(this, R.string.setting_old_pwd_blank);
            return;
        }

        if (TextUtils.isEmpty(news)) {
            ToastUtil.toast(this, R.string.setting_new_pwd_blank);
            return;
        }

        // For example, a new password "abc" with confirmation "abd" fails here.
        if (TextUtils.isEmpty(sure) || !sure.equals(news)) {
            ToastUtil.toast(this, R.string.setting_sure_pwd_error);
            return;
        }
        // The confirmation field is not sent; only the old and new values go to CloudManager.
        CloudManager.getInstance().changePwd(old, news, new CallBack<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean success) {
                // The session is ended through loginOut before RESULT_OK is set, so the caller
                // receives the result after the logout.
                CloudManager.getInstance().loginOut();
                // The toast uses the application context, so it is not tied to this activity,
                // which finishes right after.
                ToastUtil.toast(AppWrapper.getApp(), R.string.setting_change_pwd_success);

                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Integer code) {
                ToastUtil.toast(AppWrapper.getApp(), R.string.setting_change_pwd_failed);
            }
        });
    }
}
