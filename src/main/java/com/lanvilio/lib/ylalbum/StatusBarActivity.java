/*
 * Base activity that lets content draw under the status bar and inserts a placeholder view of the
 * status bar's height above it. onCreate sets window flags by API level before any content exists.
 * Both setContentView overloads wrap the given content in a root layout whose status_bar view is
 * sized and coloured here.
 */
package com.lanvilio.lib.ylalbum;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 扩展statusbar高度
 */

class StatusBarActivity extends AppCompatActivity {
    private View mStatusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From Android 6.0 the bar is made transparent and the layout extends beneath it. On 4.4
        // to 5.1 a translucent bar is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // >= android 6.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android 4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout root's own params are dropped; the other overload
        // then adds it with MATCH_PARENT.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.album_lib_activity_status_bar, null, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//大于4.4的版本
            mStatusBarView = rootView.findViewById(R.id.status_bar);
            int color = getStatusBarBackgroundColor();
            // A return of 0 keeps the colour set in the layout; a subclass returns a colour
            // resource id to tint the bar.
            if (color > 0) {
                mStatusBarView.setBackgroundColor(getResources().getColor(color));
            }
            //设置状态栏高度
            ViewGroup.LayoutParams layoutParams = mStatusBarView.getLayoutParams();
            int statusBarHeight = getStatusBarHeight();
            // If the height lookup fails it returns 0, and the layout's own height is kept.
            if (statusBarHeight > 0) {
                layoutParams.height = statusBarHeight;
                mStatusBarView.setLayoutParams(layoutParams);
            }
        }
        rootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(rootView);
    }

    public View getStatusBarView() {
        return mStatusBarView;
    }

    /**
     * 获取系统statusBar高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getResources();
            // Looks up the platform dimen by name. Any exception, such as a missing resource,
            // leaves the result at 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
         }
        return result;
    }

    /**
     * Subclasses override this to return a colour resource id. The value is passed to getColor,
     * not used as a colour itself.
     */
    protected int getStatusBarBackgroundColor() {
        return 0;
    }

}
