/*
 * Feeds a list of MainBaseFragment pages to a ViewPager and to GradientTabStrip, asking each page
 * by position for its title, corner text and icons. The list is the caller's own object held by
 * reference, so changes to it show only after notifyDataSetChanged. A null list yields zero pages.
 */
package com.lanvilio.videophone.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.view.tabstrip.GradientTabStrip;

import java.util.List;

public class MainFragmentAdapter extends FragmentStatePagerAdapter implements GradientTabStrip.GradientTabAdapter {

    private List<MainBaseFragment> mFragments;
    private Context mContext;
    private static final String TAG = "MainFragmentAdapter";

    public MainFragmentAdapter(Context context, FragmentManager fm, List<MainBaseFragment> fragments) {
        super(fm);
        this.mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for that position, not a newly built fragment.
        return mFragments != null ? mFragments.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mFragments != null) {
            return mFragments.get(position).getTabTitle(mContext);
        }
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        YLog.i(TAG, "destroyItem : " + position + " " + object.toString());
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public boolean isTagEnable(int position) {
        // A tab shows its badge only when getCorner returns non-empty text; getTag calls getCorner
        // again to get that text.
        return mFragments != null && !TextUtils.isEmpty(mFragments.get(position).getCorner(mContext));
    }

    @Override
    public String getTag(int position) {
        return mFragments != null ? mFragments.get(position).getCorner(mContext) : "";
    }

    @Override
    public Drawable getNormalDrawable(int position, Context context) {
        return mFragments != null ? mFragments.get(position).getNormalDrawable(context) : null;
    }

    @Override
    public Drawable getSelectedDrawable(int position, Context context) {
        return mFragments != null ? mFragments.get(position).getSelectedDrawable(context) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        YLog.i(TAG,"notifyDataSetChanged");
    }
}
