/*
 * Declares what each main-screen tab page supplies beyond SwipeRefreshFragment: a tab title,
 * corner text, normal and selected icons and its title-bar setup. MainFragmentAdapter reads these
 * by position, and the delegate interfaces list the host calls a page can make.
 */
package com.lanvilio.videophone.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvilio.videophone.base.SwipeRefreshFragment;
import com.lanvilio.videophone.base.TitleBarActivity;

public abstract class MainBaseFragment<D> extends SwipeRefreshFragment<D> {
    public interface MainBaseFragmentDelegate {
        void openCamera();

        void openDrawer();

        void switchTab(int position);

        void invalidateTab();
    }

    public interface DialerFragmentDelegate extends MainBaseFragmentDelegate {
        void onToggleDialPan();
    }

    /**
     * Empty or null text means no corner badge, per MainFragmentAdapter.isTagEnable.
     */
    public abstract String getCorner(Context context);

    public abstract String getTabTitle(Context context);

    public abstract void setTitleView(TitleBarActivity activity);

    public abstract Drawable getNormalDrawable(Context context);

    public abstract Drawable getSelectedDrawable(Context context);
}
