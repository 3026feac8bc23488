/*
 * Shows the contacts tab of the main screen, hosting one visible child in layout_contact_content:
 * either the local phone book or a cloud directory page. The cloud side is used when the user is
 * logged into the cloud and ContactManager.getCloudDirType() is non-zero; type 1 selects
 * CCV1MainFragment and any other non-zero type selects CCV2MainFragment. initView chooses the
 * first child and setTitleView puts a local/cloud switch in the title bar. The tab selectors and
 * changeContactsCloudTabEnable then move between children through switchContent, which hides the
 * old child and shows or adds the new one. mCurrentFragment tracks the visible child, and the add
 * button is shown only with the local list.
 */
package com.lanvilio.videophone.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.main.MainBaseFragment;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.settings.AccountStatusHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactsFragment extends MainBaseFragment<MainBaseFragment.MainBaseFragmentDelegate> implements View.OnClickListener {

    public static final String TAG = "ContactsFragment";

    /**
     * Created in initView in every case, but attached to the container only once it becomes the
     * current child.
     */
    private ContactsLocalFragment mContactsLocalFragment;
    private View mTitleView;
    private TextView mTitleLocal, mTitleCloud;
    private CCV1MainFragment mCCV1MainFragment;
    private CCV2MainFragment mCCV2MainFragment;
    /**
     * The child currently shown; switchContent hides it before showing another.
     */
    private BaseFragment mCurrentFragment;
    private View mBtnAdd;
    /**
     * The title bar is held weakly so this fragment does not keep the activity alive. onResume
     * uses it to refresh the camera icon.
     */
    private WeakReference<TitleBarActivity> mTitleBarActivity;
    private AccountStatusHandler mAccountStatusHandler;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initView(View view) {
        // The base class's pull-to-refresh is switched off on this page.
        mSwipeRefreshLayout.setEnabled(false);
        mBtnAdd = view.findViewById(R.id.btn_contact_add);
        View layoutSearch = view.findViewById(R.id.layout_search);
        layoutSearch.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mContactsLocalFragment = new ContactsLocalFragment();
        // Same cloud test as setTitleView: logged in, with a cloud directory type other than 0.
        if (SettingsManager.getInstance().isCloudLogin() && ContactManager.getCloudDirType() != 0) {
            if (isGeneral()) {
                mCCV1MainFragment = new CCV1MainFragment();
                mCurrentFragment = mCCV1MainFragment;
            } else {
                mCCV2MainFragment = new CCV2MainFragment();
                mCurrentFragment = mCCV2MainFragment;
            }
            mBtnAdd.setVisibility(View.GONE);
        } else {
            mCurrentFragment = mContactsLocalFragment;
            mBtnAdd.setVisibility(View.VISIBLE);
        }
        //Discard any child fragments restored from a saved state
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // getFragments() can return null or contain null entries, hence both checks.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
        }
        fragmentTransaction.add(R.id.layout_contact_content, mCurrentFragment);
        // Committed synchronously so that mCurrentFragment is attached before later switchContent
        // calls, whose isAdded checks depend on it.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Directory type 1 uses the CCV1 page; every other type leads to the CCV2 page.
     */
    private boolean isGeneral() {
        return ContactManager.getCloudDirType() == 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The account status handler is dropped with the view, so the next setTitleView registers
        // a new one bound to the current title bar.
        dismissLoading();
        if (mAccountStatusHandler != null) {
            mAccountStatusHandler.unRegister();
            mAccountStatusHandler = null;
        }
    }

    /**
     * Called by the older home screen when its contact detail pane closes. The rows of this page
     * open ContactDetailActivity and stay unselected, so no highlight is left to clear.
     */
    public void clearSelection() {
    }

    @Override
    public String getCorner(Context context) {
        return null;
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.contacts);
    }

    @Override
    public Drawable getNormalDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_contacts_normal);
    }

    @Override
    public Drawable getSelectedDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_contacts_selected);
    }

    @Override
    public void setTitleView(TitleBarActivity titleBar) {
        mTitleBarActivity = new WeakReference<>(titleBar);
        // Runs when this tab takes over the shared title bar. Both side slots are cleared and
        // routed to onClick, where the right one opens the camera and the left one opens the
        // drawer.
        titleBar.setTitleBarVisibility(1, View.VISIBLE);
        titleBar.setTitleBarVisibility(2, View.VISIBLE);

        if (mAccountStatusHandler == null) {
            mAccountStatusHandler = new AccountStatusHandler((ImageView) titleBar.findViewById(R.id.left_btn), TAG);
            mAccountStatusHandler.register();
        }
        // Refreshes the account status icon on each call, even when the handler already existed.
        mAccountStatusHandler.initFromProfile();

        titleBar.setTitleBarText(1, "");
        titleBar.setTitleBarOnClickListener(1, this);

        titleBar.setTitleBarText(2, "");
        titleBar.setTitleBarOnClickListener(2, this);

        // The right icon follows the camera mute state; onResume repeats this check.
        if (CallManager.getInstance().getCameraMuteState()) {
            titleBar.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
        } else {
            titleBar.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
        }
        // The switch view is built once, and only while this fragment is attached; later calls
        // only put it back in slot 3. Its starting selection follows the same cloud test as
        // initView, so when initView made the same choice, switchContent finds that child already
        // current.
        if (mTitleView == null && isAdded()) {
            mTitleView = View.inflate(titleBar, R.layout.layout_contact_title, null);
            mTitleLocal = (TextView) mTitleView.findViewById(R.id.contact_title_local);
            mTitleLocal.setOnClickListener(this);
            mTitleLocal.setSelected(false);
            mTitleCloud = (TextView) mTitleView.findViewById(R.id.contact_title_cloud);
            mTitleCloud.setOnClickListener(this);
            mTitleCloud.setSelected(true);
            if (SettingsManager.getInstance().isCloudLogin() && ContactManager.getCloudDirType() != 0) {
                mTitleView.setVisibility(View.VISIBLE);
                selectCloudTab();
            } else {
                mTitleView.setVisibility(View.GONE);
                selectLocalTab();
            }
        }
        if (mTitleView != null) {
            titleBar.setTitleBarView(3, mTitleView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_rl_right:
                mDelegate.openCamera();
                break;
            case R.id.title_rl_left:
                mDelegate.openDrawer();
                break;
            case R.id.contact_title_local:
                selectLocalTab();
                break;
            case R.id.contact_title_cloud:
                selectCloudTab();
                break;
            case R.id.layout_search:
                // Directory type 2 opens the organisation search from this fragment. Any other
                // type, including local mode, opens the contact search from the activity.
                if (ContactManager.getCloudDirType() == 2) {
                    OrganizeSearchActivity.launcher(this);
                } else {
                    ContactsSearchActivity.launcher(getActivity());
                }
                break;
            case R.id.btn_contact_add:
                MobclickAgent.onEvent(mActivity, "btnAddContact");
                // Started through the fragment with no contact, so the edit screen opens in add
                // mode and its result returns to this fragment.
                ContactEditActivity.launcher(this, null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cloud page for the current directory type and hides the add button. A variant not
     * yet created is built here, so a directory type that changed after initView still gets its
     * matching page.
     */
    private void selectCloudTab() {
        mTitleLocal.setSelected(false);
        mTitleCloud.setSelected(true);
        if (mBtnAdd != null) {
            mBtnAdd.setVisibility(View.GONE);
        }
        if (isGeneral()) {
            if (mCCV1MainFragment == null) {
                mCCV1MainFragment = new CCV1MainFragment();
            }
            //只保留v1或者v2
            if (mCCV2MainFragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(mCCV2MainFragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
            switchContent(mCCV1MainFragment);
        } else {
            if (mCCV2MainFragment == null) {
                mCCV2MainFragment = new CCV2MainFragment();
            }
            //只保留v1或者v2
            if (mCCV1MainFragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(mCCV1MainFragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
            switchContent(mCCV2MainFragment);
        }
    }

    /**
     * Shows the local list and the add button, creating the local fragment only when the field is
     * null.
     */
    private void selectLocalTab() {
        mTitleLocal.setSelected(true);
        mTitleCloud.setSelected(false);
        if (mBtnAdd != null) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
        if (mContactsLocalFragment == null) {
            mContactsLocalFragment = new ContactsLocalFragment();
        }
        switchContent(mContactsLocalFragment);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Resets the right icon on every resume from the current camera mute state.
        if (mTitleBarActivity != null) {
            final TitleBarActivity titleBarActivity = mTitleBarActivity.get();
            if (titleBarActivity != null) {
                if (CallManager.getInstance().getCameraMuteState()) {
                    titleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
                } else {
                    titleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isGeneral()) {
            if (isVisibleToUser) {
                if (mCCV1MainFragment != null && mCCV1MainFragment.isAdded()
                        && SettingsManager.getInstance().isCloudLogin() && mCCV1MainFragment.mAdapter != null && mCCV1MainFragment.mAdapter.isEmpty()) {
                    mCCV1MainFragment.requestData();
                }
            }
        } else {
            if (isVisibleToUser) {
                if (mCCV2MainFragment != null && mCCV2MainFragment.isAdded() && SettingsManager.getInstance().isCloudLogin() &&
                        mCCV2MainFragment.isContactsEmpty()) {
                    YLog.i(TAG, "GET_CONTACT_CLOUD_LIST ContactsCloudOrganizeFragment setUserVisibleHint");
                    mCCV2MainFragment.requestData();
                }
            }
        }
    }

    private void switchContent(BaseFragment fragment) {
        // Does nothing when the target is already current, is null, or this fragment is detached.
        // Otherwise, on a first switch from local to cloud, for example, the local list is hidden
        // and CCV2 is added; switching back shows the hidden local list without adding it again.
        if (mCurrentFragment != fragment && fragment != null && isAdded()) {
            FragmentTransaction transaction =
                    getChildFragmentManager().beginTransaction();
            transaction.hide(mCurrentFragment);
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.layout_contact_content, fragment);
            }
            transaction.commitNowAllowingStateLoss();
            mCurrentFragment = fragment;
        }
    }

    /**
     * Empties the current cloud variant's list if that variant exists and is attached: CCV1 by
     * loading null data, CCV2 through setEmptyData.
     */
    public void setCloudContactEmpty() {
        if (isGeneral()) {
            if (mCCV1MainFragment != null && mCCV1MainFragment.isAdded()) {
                mCCV1MainFragment.initData(null);
            }
        } else {
            if (mCCV2MainFragment != null && mCCV2MainFragment.isAdded()) {
                mCCV2MainFragment.setEmptyData();
            }
        }
    }

    /**
     * A variant that was never created counts as empty.
     */
    public boolean isContactsCloudEmpty() {
        if (isGeneral()) {
            return mCCV1MainFragment == null || mCCV1MainFragment.isContactsEmpty();
        } else {
            return mCCV2MainFragment == null || mCCV2MainFragment.isContactsEmpty();
        }
    }

    /**
     * When enabled, shows the tab switch and moves to the cloud page; otherwise hides the switch
     * and falls back to the local list. Nothing happens while detached or before setTitleView has
     * built the switch.
     */
    public void changeContactsCloudTabEnable(boolean enable) {
        YLog.i(TAG, "changeContactsCloudTabEnable " + enable);
        if (!isAdded()) {
            return;
        }
        if (enable) {
            if (mTitleView != null) {
                mTitleView.setVisibility(View.VISIBLE);
                selectCloudTab();
            }
        } else {
            if (mTitleView != null) {
                mTitleView.setVisibility(View.GONE);
                selectLocalTab();
            }
        }
    }
}
