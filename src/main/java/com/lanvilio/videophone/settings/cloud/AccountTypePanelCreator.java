/*
 * Builds the account settings panel that switches between the cloud, Yms and admin login panels
 * held in an ExViewSwitcher. login, reset and resetPwdTextView send each call to the panel at the
 * switcher's current index, treating 0, 1 and 2 as cloud, Yms and admin. The account-type list
 * depends on the CustomConfig removal flags, so a label's position in the list does not always
 * equal its switcher index; onActivityResult maps the chosen label back to the right index. Clicks
 * on the two rows open SelectorActivity with request codes 106 and 107, and the selector's result
 * is expected back through onActivityResult(int, String). createView must run before initView,
 * since it sets mContext and mResources.
 */
package com.lanvilio.videophone.settings.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.settings.SelectParam;
import com.lanvilio.videophone.settings.SelectorActivity;
import com.lanvilio.videophone.view.ExViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class AccountTypePanelCreator extends BaseViewCreator implements View.OnClickListener {
    private static final String TAG = "AccountTypePanelCreator";

    /**
     * Tag values returned by the panel creators' getTag; the admin panel returns
     * TAG_ACCOUNT_TYPE_ADMIN.
     */
    public static final int TAG_ACCOUNT_TYPE_CLOUD = 0;
    public static final int TAG_ACCOUNT_TYPE_YMS = 1;
    public static final int TAG_ACCOUNT_TYPE_ADMIN = 2;

    private Context mContext;
    private Resources mResources;

    private ExViewSwitcher mViewSwitcher;

    private TextView mTvAccountType;
    private TextView mTvLoginMethod;

    private View mLayoutLoginMethod;

    private CloudLoginPanelCreator mCloudLoginPanelCreator;
    private YmsLoginPanelCreator mYmsLoginPanelCreator;
    private AdminLoginPanelCreator mAdminLoginPanelCreator;

    private List<String> mAccountTypeList;
    private List<String> mLoginMethodList;

    @Override
    public int getTag() {
        // Returns 0, the same value as TAG_ACCOUNT_TYPE_CLOUD.
        return 0;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Context and resources are kept for initView and onClick, which both read them.
        mContext = parent.getContext();
        mResources = mContext.getResources();
        return LayoutInflater.from(mContext).inflate(R.layout.setting_cloud_account_layout_main, parent, false);
    }

    @Override
    public void initView() {
        mViewSwitcher = getView(R.id.account_content_switcher);

        mCloudLoginPanelCreator = new CloudLoginPanelCreator();
        mYmsLoginPanelCreator = new YmsLoginPanelCreator();
        mAdminLoginPanelCreator = new AdminLoginPanelCreator();
        // login() and the other dispatchers treat switcher index 0, 1 and 2 as these three
        // creators in this order.
        CommonFactory factory = new CommonFactory(mCloudLoginPanelCreator, mYmsLoginPanelCreator ,mAdminLoginPanelCreator);
        mViewSwitcher.setFactory(factory);

        getView(R.id.rllt_account_type).setOnClickListener(this);
        mLayoutLoginMethod = getView(R.id.rllt_login_method);
        mLayoutLoginMethod.setOnClickListener(this);
        // The login-method row starts hidden, and every account-type selection path below hides it
        // again.
        mLayoutLoginMethod.setVisibility(View.GONE);

        mTvAccountType = getView(R.id.tv_account_type);
        mTvLoginMethod = getView(R.id.tv_login_method);

        //根据定制文件中需要隐藏的账号类型更改对应的TextView显示内容
        if(!CustomConfig.OemNeedRemoveYmsLogin) {
            mTvAccountType.setText(R.string.lanvilio_yms);
        }
        if(!CustomConfig.OemNeedRemoveCloudLogin) {
            mTvAccountType.setText(R.string.lanvilio_cloud);
        }
        mTvLoginMethod.setText(R.string.account);

        // Entries are appended in the fixed order cloud, Yms, admin, skipping removed types. For
        // example, with cloud removed the list is [Yms, Admin].
        mAccountTypeList = new ArrayList<>();
        //根据定制文件中需要隐藏的账号类型判断是否显示
        if (!CustomConfig.OemNeedRemoveCloudLogin) {
            mAccountTypeList.add(mContext.getString(R.string.lanvilio_cloud));
        }
        if (!CustomConfig.OemNeedRemoveYmsLogin) {
            mAccountTypeList.add(mContext.getString(R.string.lanvilio_yms));
        }
        if (!CustomConfig.OemNeedRemoveADLogin) {
            mAccountTypeList.add(mContext.getString(R.string.lanvilio_admin));
        }
        mLoginMethodList = new ArrayList<>();
        mLoginMethodList.add(mResources.getString(R.string.pincode));
        mLoginMethodList.add(mResources.getString(R.string.account));

        // Cloud is shown only when the settings are not on a Yms account and cloud is allowed;
        // otherwise the switcher keeps whatever child it shows first.
        if (!SettingsManager.getInstance().isUsingYMSAccount() && !CustomConfig.OemNeedRemoveCloudLogin) {
            showCloud();
        }
    }

    public void onActivityResult(int requestCode, String data) {
        // For 106, data is the chosen label text, and it is matched by equality against the
        // account-type list.
        if (requestCode == 106) {
            mTvAccountType.setText(data);
            // With all three types kept, a list position equals its switcher index.
            if (mAccountTypeList.size() == 3) {
                if (mAccountTypeList.get(0).equals(data)) {
                    mViewSwitcher.showViewByIndex(0);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                } else if (mAccountTypeList.get(1).equals(data)) {
                    mViewSwitcher.showViewByIndex(1);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                } else if (mAccountTypeList.get(2).equals(data)) {
                    mViewSwitcher.showViewByIndex(2);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                }
            } else if (mAccountTypeList.size() == 2) {
                //两种登录情况
                if (mAccountTypeList.get(0).equals(data)) {
                    // With two entries the first is cloud (index 0) unless cloud was removed, in
                    // which case it is Yms (index 1).
                    mViewSwitcher.showViewByIndex(CustomConfig.OemNeedRemoveCloudLogin ? 1 : 0);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                } else if (mAccountTypeList.get(1).equals(data)) {
                    // The second entry is admin (index 2) unless admin was removed, in which case
                    // it is Yms (index 1). Example: cloud removed gives [Yms, Admin], so choosing
                    // "Admin" matches position 1 and shows index 2.
                    mViewSwitcher.showViewByIndex(CustomConfig.OemNeedRemoveADLogin ? 1 : 2);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                }
            } else if (mAccountTypeList.size() == 1) {
                //只登录YMS的情况
                if(!CustomConfig.OemNeedRemoveYmsLogin) {
                    mViewSwitcher.showViewByIndex(1);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                } else {
                    //只登录Cloud或管理员的情况
                    mViewSwitcher.showViewByIndex(CustomConfig.OemNeedRemoveCloudLogin ? 2 : 0);
                    mLayoutLoginMethod.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 107) {
            mTvLoginMethod.setText(data);
            // For 107 the chosen login-method text is passed on to the cloud panel only.
            if (mCloudLoginPanelCreator != null) {
                mCloudLoginPanelCreator.updateLoginMethod(data);
            }
        }
    }

    public void showYms() {
        // The Yms label sits at position 1 only when cloud is kept and the list has more than one
        // entry; otherwise it is expected at position 0. The switcher goes to index 1 in both
        // cases.
        if (mAccountTypeList.size() > 1 && !CustomConfig.OemNeedRemoveCloudLogin && mTvAccountType != null) {
            mTvAccountType.setText(mAccountTypeList.get(1));
        } else if (mTvAccountType != null){
            mTvAccountType.setText(mAccountTypeList.get(0));
        }
        if (mViewSwitcher != null) {
            mViewSwitcher.showViewByIndex(1);
        }
        if (mLayoutLoginMethod != null) {
            mLayoutLoginMethod.setVisibility(View.GONE);
        }
    }

    public void showCloud() {
        if (mAccountTypeList.size() > 1 && mTvAccountType != null) {
            mTvAccountType.setText(mAccountTypeList.get(0));
        } else if (mTvAccountType != null){
            mTvAccountType.setText(mAccountTypeList.get(0));
        }
        if (mViewSwitcher != null) {
            mViewSwitcher.showViewByIndex(0);
        }
        if (mLayoutLoginMethod != null) {
            mLayoutLoginMethod.setVisibility(View.GONE);
        }
    }

    public void showAdmin() {
        // Admin is always appended last, so the last entry is used as its label.
        mTvAccountType.setText(mAccountTypeList.get(mAccountTypeList.size() - 1));
        if (mViewSwitcher != null) {
            mViewSwitcher.showViewByIndex(2);
        }
        if (mLayoutLoginMethod != null) {
            mLayoutLoginMethod.setVisibility(View.GONE);
        }
    }

    public boolean login() {
        // Any index other than 0, 1 or 2 returns false. The Yms and admin branches record last
        // login type 1 or 2 in AppCache before delegating, while the cloud branch records none
        // here.
        if (mViewSwitcher.getCurrentIndex() == 0) {
            return mCloudLoginPanelCreator.login();
        } else if (mViewSwitcher.getCurrentIndex() == 1) {
            AppCache.instance().setLastLoginType(1);
            return mYmsLoginPanelCreator.login();
        }else if (mViewSwitcher.getCurrentIndex() == 2) {
            AppCache.instance().setLastLoginType(2);
            return mAdminLoginPanelCreator.login();
        }

        return false;
    }

    public void reset() {
        if (mViewSwitcher.getCurrentIndex() == 0) {
            mCloudLoginPanelCreator.reset();

            // Resetting the cloud panel also puts the method label and the panel back to the
            // "account" method, the same default initView sets.
            String loginMethod = mResources.getString(R.string.account);
            mTvLoginMethod.setText(loginMethod);
            mCloudLoginPanelCreator.updateLoginMethod(loginMethod);
        } else if (mViewSwitcher.getCurrentIndex() == 1) {
            mYmsLoginPanelCreator.reset();
        } else if (mViewSwitcher.getCurrentIndex() == 2) {
            mAdminLoginPanelCreator.reset();
        }
    }

    public void resetPwdTextView() {
        if (mViewSwitcher.getCurrentIndex() == 0) {
            mCloudLoginPanelCreator.resetPwdTextView();
        } else if (mViewSwitcher.getCurrentIndex() == 1) {
            mYmsLoginPanelCreator.resetPwdTextView();
        } else if (mViewSwitcher.getCurrentIndex() == 2) {
            mAdminLoginPanelCreator.resetPwdTextView();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rllt_account_type) {
            // The parent's context is cast to Activity, so this panel must be hosted in an
            // Activity. The current label is passed as the preselected value, and 106 or 107
            // identifies the result when it comes back.
            SelectorActivity.start((Activity) mContext, new SelectParam(mAccountTypeList, mTvAccountType.getText().toString(), mResources.getString(R.string.account_type),
                    mResources.getString(R.string.setting_cloud_account), 106));
        } else if (vId == R.id.rllt_login_method) {
            SelectorActivity.start((Activity) mContext, new SelectParam(mLoginMethodList, mTvLoginMethod.getText().toString(), mResources.getString(R.string.login_method),
                    mResources.getString(R.string.setting_cloud_account), 107));
        }
    }
}
