package com.lanvilio.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.AutoHideIMEHelper;

/**
 * Base of the app's fragments. D is the interface the host activity offers the fragment; the
 * host is kept as {@link #mDelegate} while attached.
 * <p>
 * onCreateView inflates {@link #getLayoutResID()} (no view when it is 0); {@link #initView(View)}
 * then runs from onViewCreated with the final view, after subclasses have wrapped it (status bar,
 * title bar), so findViewById finds everything.
 */
public class YlCompatFragment<D> extends Fragment {
    private static final String TAG = "YlCompatFragment";

    protected D mDelegate;
    protected FragmentActivity mActivity;
    /**
     * The host's helper when the host is a YlCompatActivity, otherwise null.
     */
    protected AutoHideIMEHelper mAutoHideIMEHelper;

    private View mContentView;
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onAttachActivity((Activity) context);
        }
    }

    /**
     * Keeps the host as mActivity and mDelegate.
     */
    @SuppressWarnings("unchecked")
    protected void onAttachActivity(Activity activity) {
        if (activity instanceof FragmentActivity) {
            mActivity = (FragmentActivity) activity;
        }
        mDelegate = (D) activity;
        if (activity instanceof YlCompatActivity) {
            mAutoHideIMEHelper = ((YlCompatActivity) activity).mAutoHideIMEHelper;
        }
        mOrientation = activity.getResources().getConfiguration().orientation;
        println("onAttach " + activity.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResID();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
    }

    /**
     * Layout of this fragment; 0 means no layout.
     */
    protected int getLayoutResID() {
        return 0;
    }

    /**
     * Sets up the views once the fragment's view exists.
     */
    protected void initView(View view) {
    }

    public View findViewById(int id) {
        View root = mContentView != null ? mContentView : getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Whether back was handled here; false leaves it to the host.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A phone (smallest width under 600dp) held upright.
     */
    protected boolean isPortraitPhone() {
        Context context = mActivity != null ? mActivity : getContext();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        boolean isPad = config.smallestScreenWidthDp >= 600;
        return !isPad && config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            onScreenOrientationChanged(newConfig.orientation);
        }
    }

    /**
     * Called when the screen turns; orientation is a Configuration.ORIENTATION_ value.
     */
    protected void onScreenOrientationChanged(int orientation) {
    }

    protected void println(String msg) {
        YLog.d(TAG, getClass().getSimpleName() + " " + msg);
    }
}
