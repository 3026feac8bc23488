/*
 * Cloud login panel that holds a ViewPager with one page, the account form, under a tab strip that
 * is set up but kept hidden, plus back and skip buttons. The pager adapter creates the account
 * fragment once and caches it in mCloudAccountFragment. instantiateItem refreshes that field with
 * whatever instance the fragment manager returns, so resetPwdTextView reaches the page that is
 * actually displayed. Back and skip are passed to the base class's back() and skip().
 */
package com.lanvilio.videophone.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.TabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.videophone.R;

public class CloudFragment extends BaseLoginFragment implements View.OnClickListener {

    public static final String TAG = "CloudFragment";
    /**
     * TAG_ACCOUNT is the account page's index, and TAG_MAX is the page count. Both the pager
     * adapter and the tab adapter report this count.
     */
    private static final int TAG_ACCOUNT = 0;
    private static final int TAG_MAX = 1;
    private TabStrip mTabStrip;
    private ViewPager mViewPager;
    private TextView mBackBtn;
    private TextView mSkipBtn;
    private CloudTabAdapter mTabAdapter;
    private CloudPagerAdapter mLoginPagerAdapter;

    private CloudAccountFragment mCloudAccountFragment;
    private CloudPincodeFragment mCloudPincodeFragment;

    @Override
    protected int getLayoutResID() {
        return R.layout.login_cloud_panel;
    }

    @Override
    protected void initView(View view) {
        mTabStrip = (TabStrip) findViewById(R.id.tab_strip);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBackBtn = (TextView) findViewById(R.id.back);
        mSkipBtn = (TextView) findViewById(R.id.skip);

        mTabAdapter = new CloudTabAdapter();
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        mLoginPagerAdapter = new CloudPagerAdapter(getChildFragmentManager());


        mTabStrip.setAdapter(mTabAdapter, mViewPager, true);
        mViewPager.setAdapter(mLoginPagerAdapter);

        mBackBtn.setOnClickListener(this);
        mSkipBtn.setOnClickListener(this);

        // The strip stays bound to the pager but is not displayed; the account page still shows.
        mTabStrip.setVisibility(View.GONE);
    }

    public void resetPwdTextView() {
        // Skips the call when no account page has been created yet or it is not currently added to
        // an activity.
        if (mCloudAccountFragment != null && mCloudAccountFragment.isAdded()) {
            mCloudAccountFragment.resetPwdTextView();
        }
    }

    class CloudPagerAdapter extends FragmentPagerAdapter {
        public CloudPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than TAG_ACCOUNT returns null; getCount reports 1, so only index 0
            // is requested.
            Fragment fragment = null;
            switch (i) {
                case TAG_ACCOUNT:
                    // Reuses the cached instance so repeated calls hand back the same fragment.
                    if (mCloudAccountFragment == null) {
                        fragment = mCloudAccountFragment = new CloudAccountFragment();
                    } else {
                        fragment = mCloudAccountFragment;
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // A restored page comes back from the fragment manager without getItem being called.
            if (position == TAG_ACCOUNT) {
                mCloudAccountFragment = (CloudAccountFragment) obj;
            }
            return obj;
        }

        @Override
        public void destroyItem(View view, int i, Object obj) {
        }

        @Override
        public int getCount() {
            return TAG_MAX;
        }
    }

    class CloudTabAdapter implements TabStrip.TabAdapter {

        /**
         * Reuses the recycled view when given one and applies the unselected tab style.
         */
        @Override
        public View getNormalView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.login_tabstrip_item, viewgroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setTextAppearance(mActivity, R.style.LoginTabStyle);
            switch (i) {
                case TAG_ACCOUNT:
                    textView.setText(R.string.strip_account);
                    break;
            }

            return view;
        }

        @Override
        public View getSelectedView(int i, View view, ViewGroup viewgroup) {
            // Same layout as the normal view, but with the selected tab style.
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.login_tabstrip_item, viewgroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setTextAppearance(mActivity, R.style.LoginTabStyle_Selected);

            switch (i) {
                case TAG_ACCOUNT:
                    textView.setText(R.string.strip_account);
                    break;

            }

            return view;
        }

        @Override
        public int getCount() {
            return TAG_MAX;
        }
    }

    @Override
    public void onClick(View view) {
        // Back and skip are handled by the base login fragment.
        switch (view.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.skip:
                skip();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends an Umeng analytics event each time the panel resumes, not only on first display.
        MobclickAgent.onEvent(mActivity, "showCloudLogin");
    }
}
