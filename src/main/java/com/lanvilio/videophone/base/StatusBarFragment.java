/*
 * Fragment version of the status-bar wrapper: onCreateView takes the view built by the base class
 * and nests it under a status-bar spacer in activity_status_bar.
 */
package com.lanvilio.videophone.base;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.videophone.R;

public abstract class StatusBarFragment<D> extends BaseFragment<D> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater inflater1 = LayoutInflater.from(getContext());
        // Inflated against container for its layout params but not attached, since the fragment
        // manager adds the returned root itself.
        ViewGroup rootView = (ViewGroup) inflater1.inflate(R.layout.activity_status_bar, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = rootView.findViewById(R.id.status_bar);

            // Treated as a color resource id; 0 leaves the layout's background.
            int color = getStatusBarBackgroundColor();
            if (color > 0) {
                statusBar.setBackgroundColor(getResources().getColor(color));
            }

            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            int statusBarHeight = getStatusBarHeight();
            // A 0 from a failed dimen lookup keeps the layout's own height.
            if (statusBarHeight > 0) {
                params.height = statusBarHeight;
                statusBar.setLayoutParams(params);
            }
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView, params);

        return rootView;
    }

    private int getStatusBarHeight() {
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // A missing dimen gives id 0, getDimensionPixelSize then throws, and 0 is returned.
            return resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return 0;
        }
    }

    protected int getStatusBarBackgroundColor() {
        return 0;
    }
}
