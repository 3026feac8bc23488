/*
 * First login screen, offering cloud, YMS and admin login plus skip; each goes through
 * checkAgreement before the host LoginActivity switches screens. A user agreement checkbox carries
 * clickable links to the agreement and the privacy policy and stores its state through Constant.
 * While the agreement is neither hidden by CustomConfig nor yet accepted, a non-cancelable notice
 * with the same links appears as the view is built. Setting
 * CustomConfig.OemNeedHiddenUserAgreement hides the checkbox, skips the notice and lets every
 * button through.
 */
package com.lanvilio.videophone.login;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.hms.push.HmsMessaging;
import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.DeviceUtil;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.extend.CustomUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.YLClickableSpan;

public class ChooseTypeFragment extends BaseLoginFragment implements View.OnClickListener {
    public static final String TAG = "ChooseTypeFragment";

    public TextView mCloudBtn;
    private TextView mYmsBtn;
    private TextView mAdminBtn;
    private CheckBox mCheckBox;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_choose_panel;
    }

    @Override
    protected void initView(View view) {
        mCloudBtn = (TextView) findViewById(R.id.lanvilio_cloud_btn);
        mYmsBtn = (TextView) findViewById(R.id.lanvilio_yms_btn);
        mAdminBtn = (TextView) findViewById(R.id.lanvilio_admin_btn);

        mCloudBtn.setOnClickListener(this);
        mYmsBtn.setOnClickListener(this);
        mAdminBtn.setOnClickListener(this);
        CustomUtils.hideYmsOrCloudLoginType(mCloudBtn, mYmsBtn);
        findViewById(R.id.skip).setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.cb_user_agreement);
        // Restores the saved agreement choice, so a user who accepted earlier starts with the box
        // checked.
        mCheckBox.setChecked(Constant.isAgreeUserPolicy());
        String userAgreement = getString(R.string.about_user_agreement);
        String userPrivacyPolicy = getString(R.string.about_privacy_policy);
        String userClauseMessage = getString(R.string.login_user_clause, userAgreement, userPrivacyPolicy);
        // indexOf finds the first occurrence of each name in the formatted text, and the span
        // covers exactly that name; for example, a name of length 14 found at 20 spans 20 to 34.
        int k = userClauseMessage.indexOf(userAgreement);

        SpannableString sp = new SpannableString(userClauseMessage);
        sp.setSpan(new YLClickableSpan(getResources().getColor(R.color.app_primary_blue)) {
            @Override
            public void onClick(View widget) {
                Utils.openBrowserUrl(getActivity(),getResources().getString(R.string.about_user_agreement_uri));
            }

        }, k, k + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        k = userClauseMessage.indexOf(userPrivacyPolicy);
        sp.setSpan(new YLClickableSpan(getResources().getColor(R.color.app_primary_blue)) {
            @Override
            public void onClick(View widget) {
                Utils.openBrowserUrl(getActivity(),getResources().getString(R.string.about_privacy_policy_uri));
            }

        }, k, k + userPrivacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mCheckBox.setText(sp);
        mCheckBox.setOnClickListener(this);
        // LinkMovementMethod is what lets taps on the spans open the links; the click listener set
        // above still records the checked state.
        mCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // The checkbox is only hidden, so it is checkAgreement's early return that lets the
        // buttons through when this flag is set.
        if(CustomConfig.OemNeedHiddenUserAgreement){
            mCheckBox.setVisibility(View.GONE);
        }
        showPrivateDialog();
    }


    private void showPrivateDialog(){
        if (!CustomConfig.OemNeedHiddenUserAgreement && !Constant.isAgreeUserPolicy()){
            String userAgreement = getString(R.string.about_user_agreement);
            String userPrivacyPolicy = getString(R.string.about_privacy_policy);
            String userLoginMessage = getString(R.string.tip_user_policy,userAgreement,userPrivacyPolicy);
            // lastIndexOf picks the last occurrence in the tip text, and each span reaches one
            // character past the name on both sides; for example, a name of length 14 found at 40
            // spans 39 to 55.
            int lastIndexUA = userLoginMessage.lastIndexOf(userAgreement);

            SpannableString sp = new SpannableString(userLoginMessage);
            sp.setSpan(new YLClickableSpan(getResources().getColor(R.color.app_primary_blue)) {
                @Override
                public void onClick(View widget) {
                    Utils.openBrowserUrl(getActivity(),getResources().getString(R.string.about_user_agreement_uri));
                }

            }, lastIndexUA-1, lastIndexUA+userAgreement.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int lastIndexPP = userLoginMessage.lastIndexOf(userPrivacyPolicy);
            sp.setSpan(new YLClickableSpan(getResources().getColor(R.color.app_primary_blue)) {
                @Override
                public void onClick(View widget) {
                    Utils.openBrowserUrl(getActivity(),getResources().getString(R.string.about_privacy_policy_uri));
                }

            }, lastIndexPP-1, lastIndexPP+userPrivacyPolicy.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            YDialog yDialog = new YDialog(getActivity());
            // Both buttons only dismiss the dialog. Agreement is stored only by the checkbox or a
            // passing checkAgreement, so declining here leaves every button gated.
            yDialog.setMessage(sp)
                    .setPositiveButtonColor(getResources().getColor(R.color.app_primary_blue))
                    .setMessageGravity(Gravity.LEFT)
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setCancelable(false)
                    .setNegativeButton(R.string.not_agree,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.agree_and_goon, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            yDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_user_agreement:
                // On Huawei devices, checking the box also enables HMS push auto-init; unchecking
                // does not turn it back off.
                if(mCheckBox.isChecked() && DeviceUtil.isHuaWei()) {
                    HmsMessaging.getInstance(getContext()).setAutoInitEnabled(true);
                }
                // Stores the new checked state on every click, so unchecking withdraws a saved
                // agreement.
                Constant.setAgreeUserPolicy(mCheckBox.isChecked());
                break;
            case R.id.lanvilio_cloud_btn:
                if(checkAgreement()){
                    getYlActivity().transToCloudFragment();
                }
                break;
            case R.id.lanvilio_yms_btn:
                if(checkAgreement()){
                    getYlActivity().transToYmsFragment();
                }
                break;
            case R.id.lanvilio_admin_btn:
                if(checkAgreement()){
                    getYlActivity().transToAdminFragment();
                }
                break;
            case R.id.skip:
                // Skip here sets the flag and asks the host to open the main screen, rather than
                // using the base skip.
                if(checkAgreement()){
                    Constant.isSkipLogin.set(true);
                    getYlActivity().toMainActivity();
                }
                break;
        }
    }

    /**
     * Returns true when the agreement is hidden or the box is checked, storing acceptance in the
     * checked case. Otherwise it shows a one-button, non-cancelable reminder and returns false.
     */
    private boolean checkAgreement(){
        if(CustomConfig.OemNeedHiddenUserAgreement){
            return true;
        }
        if (!mCheckBox.isChecked()) {
            YDialog yDialog = new YDialog(getActivity());
            yDialog.setMessage(R.string.tip_agree_to_use);
            yDialog.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            yDialog.setCancelable(false);
            yDialog.setPositiveButtonColor(getResources().getColor(R.color.app_primary_blue));
            yDialog.setNegativeButtonVisibility(View.GONE);
            yDialog.show();
            return false;
        }else{
            Constant.setAgreeUserPolicy(true);
        }
        return true;
    }

    @Override
    protected void back(){
        getActivity().finish();
    }

    public LoginActivity getYlActivity() {
        return (LoginActivity) getActivity();
    }

}
