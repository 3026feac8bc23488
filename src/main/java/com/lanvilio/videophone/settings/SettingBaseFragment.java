/*
 * Base for the settings screens hosted by SettingActivity. initView relabels the shared title
 * bar's left and right text, and toShow greys out or enables the right-hand save action.
 * onBackPressed asks whether to save whenever isDataChange reports pending edits. Subclasses
 * override isDataChange and saveConfig; the defaults report no change and a failed save, so
 * without overrides back falls through to the base behaviour.
 */
package com.lanvilio.videophone.settings;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;

public class SettingBaseFragment extends BaseFragment<SettingActivity> {
    private static final String TAG = "SettingBaseFragment";
    protected TextView mTvSave;
    protected TextView mTvTitleBarLeft;
    /**
     * Kept as a field so onPause can dismiss a save prompt that is still open.
     */
    private YDialog mYDialog;

    @Override
    protected int getLayoutResID() {
        return 0;
    }

    @Override
    protected void initView(View view) {
        // The title view comes from the hosting activity, so initView needs mDelegate set and must
        // run before toShow uses mTvSave.
        mTvSave = (TextView)mDelegate.getTitleView().findViewById(R.id.right_tv);
        mTvSave.setText(R.string.setting_save);
        mTvTitleBarLeft = (TextView)mDelegate.getTitleView().findViewById(R.id.left_tv);
        mTvTitleBarLeft.setText(R.string.setting);
    }

    public boolean isDataChange() {
        return false;
    }

    public boolean saveConfig() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the prompt when the screen leaves the foreground, so it does not remain on a
        // paused screen.
        if (mYDialog != null){
            mYDialog.dismiss();
        }
    }

    /**
     * Enabled means the normal colour plus a clickable right area. Any other case gets the
     * disabled colour, and clickability is only turned off when mDelegate exists.
     */
    public void toShow(boolean isShow) {
        if (isShow && mDelegate != null) {
            mTvSave.setTextColor(ContextCompat.getColor(mActivity, R.color.setting_title_right_text));
            mDelegate.getTitleView().findViewById(R.id.title_rl_right).setClickable(true);
        } else {
            mTvSave.setTextColor(ContextCompat.getColor(mActivity, R.color.setting_title_right_text_disable));
            if (mDelegate != null) {
                mDelegate.getTitleView().findViewById(R.id.title_rl_right).setClickable(false);
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        // With unsaved changes, back is consumed by returning true. Confirming saves and finishes
        // only when saveConfig returns true, so a failed save keeps the screen open; declining
        // discards the changes and finishes.
        if (isDataChange()) {
            mYDialog = new YDialog(mDelegate);
            mYDialog.setMessage(R.string.config_save);
            mYDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (saveConfig()) {
                        ((SettingActivity) mDelegate).finish();
                    }
                }
            });
            mYDialog.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SettingActivity) mDelegate).finish();
                }
            });
            mYDialog.show();
            return true;
        }
        return super.onBackPressed();
    }

}
