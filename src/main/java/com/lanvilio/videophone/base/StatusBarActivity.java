/*
 * Activity base that draws content edge to edge under the status bar and puts a spacer of the
 * status bar's height at the top of every layout. onCreateCustom sets the window flags for the API
 * level. Both setContentView overloads end by wrapping the given view inside activity_status_bar.
 * It also listens for headset changes between onCreateCustom and onDestroy and shows a toast on
 * each plug or unplug.
 */
package com.lanvilio.videophone.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.notifier.HeadsetNotifier;
import com.lanvilio.videophone.R;

public class StatusBarActivity extends BaseActivity implements HeadsetNotifier.HeadsetListener {

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // API 23 and up get a transparent status bar with content laid out behind it; API 19 to 22
        // use the translucent flag instead; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreateCustom(savedInstanceState);

        HeadsetNotifier.getInstance().registerListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(StatusBarActivity.this);
        View contentView = inflater.inflate(layoutResID, null, false);
        // Inflated without a parent, then passed to the View overload so layout ids get the same
        // wrapper.
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        LayoutInflater inflater = LayoutInflater.from(StatusBarActivity.this);
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.activity_status_bar, null, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = contentView.findViewById(R.id.status_bar);

            int color = getStatusBarBackgroundColor();
            // Treated as a color resource id; 0, the default, keeps the layout's background.
            if (color > 0) {
                statusBar.setBackgroundColor(getResources().getColor(color));
            }

            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            int statusBarHeight = getStatusBarHeight();
            // If the system dimen cannot be read the height is 0 and the layout's own height
            // stays.
            if (statusBarHeight > 0) {
                params.height = statusBarHeight;
                statusBar.setLayoutParams(params);
            }
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(view, params);
        // Calls super because this class's own overload would wrap the wrapper again.
        super.setContentView(contentView);
    }

    private int getStatusBarHeight() {
        try {
            Resources resources = getResources();
            // getIdentifier returns 0 when the name is missing, getDimensionPixelSize(0) then
            // throws, and the catch turns that into 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return 0;
        }
    }

    protected int getStatusBarBackgroundColor() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeadsetNotifier.getInstance().unregisterListener(this);
    }

    @Override
    public void onHeadsetChanged(boolean isPlugged) {
        if (isPlugged) {
            ToastUtil.toast(this, R.string.talking_headset_plugged);
        } else {
            ToastUtil.toast(this, R.string.talking_headset_unplugged);
        }
    }
}
