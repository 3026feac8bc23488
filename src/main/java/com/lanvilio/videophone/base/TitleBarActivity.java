/*
 * Places every layout passed to setContentView inside a shared frame (activity_title_bar) holding
 * a title bar and a content container, then offers setters addressed by the LOC_* codes to change
 * text, colors, icons, visibility, enabled state, click listeners and custom views in parts of the
 * bar. Each setContentView call caches the bar's widgets into fields through initTitleBarIDs;
 * every setter reads those fields and does nothing where they are null, so calls made before
 * setContentView have no effect. setContentViewNoTitleBar instead uses the caller's layout as is
 * and binds whatever title bar it contains. A shared default listener makes the left area act as
 * back and the close button finish the activity.
 */
package com.lanvilio.videophone.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public class TitleBarActivity extends StatusBarActivity {

    /** widget locations **/
    public static final int LOC_TOTAL = 0;  //total title bar
    /**
     * Location codes read by the setters; LOC_TOTAL has no case in any switch here, so passing it
     * falls to default and changes nothing.
     */
    public static final int LOC_LEFT = 1;
    public static final int LOC_RIGHT = 2;
    public static final int LOC_CENTER = 3;
    public static final int LOC_CLOSE = 4;

    /**
     * Filled by initTitleBarIDs; they stay null until a layout containing title_bar has been set.
     */
    private TextView mTextViewTitle, mTextViewLeft, mTextViewRight, mBtnClose;
    private ImageView mImageViewLeft, mImageViewRight;
    private RelativeLayout mLayoutContent, mLayoutLeft, mLayoutRight, mLayoutCenter;
    /**
     * The view actually handed to the platform's setContentView: the shared frame, or the caller's
     * own layout in the no-title-bar path.
     */
    private View mRootView;
    private View mTitleView;


    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout params are not applied; the overload
        // below gives it MATCH_PARENT in both directions.
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // A fresh frame is inflated on each call, so calling again replaces the earlier bar and
        // rebinds all widget fields.
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_title_bar, null, false);
        mTitleView = mRootView.findViewById(R.id.title_bar);
        initTitleBarIDs(mTitleView);
        mLayoutContent = (RelativeLayout) mRootView.findViewById(R.id.layout_root_content);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutContent.addView(view, contentParams);
        // Calls super, because calling this class's own setContentView(View) would re-enter this
        // method with the frame itself.
        super.setContentView(mRootView);
    }

    public RelativeLayout getLayoutContent() {
        return mLayoutContent;
    }

    /**
     * 可能要单独的设置ContentView，不需要使用统一的标题栏
     */
    public void setContentViewNoTitleBar(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentViewNoTitleBar(view);
    }

    public void setContentViewNoTitleBar(View view) {
        mRootView = view;
        // The view is set first and the bar is then looked up inside it; if it has no title_bar,
        // initTitleBarIDs returns at once and the widget fields keep their earlier values.
        super.setContentView(mRootView);
        mTitleView = mRootView.findViewById(R.id.title_bar);
        initTitleBarIDs(mTitleView);
    }

    /**
     * Expects btn_close and title_rl_left inside the bar, since both are configured immediately
     * after lookup.
     */
    private void initTitleBarIDs(View titleBar) {
        if (titleBar == null) {
            return;
        }
        mTextViewTitle = (TextView) titleBar.findViewById(R.id.title);
        mLayoutCenter = (RelativeLayout) titleBar.findViewById(R.id.title_rl_center);
        mBtnClose = (TextView) titleBar.findViewById(R.id.btn_close);
        // Callers show it with setTitleBarVisibility(LOC_CLOSE, View.VISIBLE).
        mBtnClose.setVisibility(View.GONE); //默认不显示
        mBtnClose.setOnClickListener(defaultClickListener);
        mLayoutLeft = (RelativeLayout) titleBar.findViewById(R.id.title_rl_left);
        // Only the left area and close button get the default listener; setTitleBarOnClickListener
        // replaces it, because a view holds one click listener.
        mLayoutLeft.setOnClickListener(defaultClickListener);
        mTextViewLeft = (TextView) titleBar.findViewById(R.id.left_tv);
        mImageViewLeft = (ImageView) titleBar.findViewById(R.id.left_btn);
        mLayoutRight = (RelativeLayout) titleBar.findViewById(R.id.title_rl_right);
        mTextViewRight = (TextView) titleBar.findViewById(R.id.right_tv);
        mImageViewRight = (ImageView) titleBar.findViewById(R.id.right_btn);
    }

    public View getRootView() {
        return mRootView;
    }

    public View getTitleView() {
        return mTitleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Super is not called, so the text goes only to the bar's TextView and is dropped when
        // there is no bar.
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(titleId);
        }
    }

    /**
     * 设置监听事件
     */
    public void setTitleBarOnClickListener(int location, View.OnClickListener listener) {
        // LOC_LEFT and LOC_RIGHT target the whole container layouts, so a tap anywhere in the area
        // counts; LOC_CENTER targets the title TextView, not the center layout.
        View view = null;
        switch (location) {
            case LOC_LEFT:
                view = mLayoutLeft;
                break;
            case LOC_RIGHT:
                view = mLayoutRight;
                break;
            case LOC_CENTER:
                view = mTextViewTitle;
                break;
            case LOC_CLOSE:
                view = mBtnClose;
                break;

            default:
                break;
        }

        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private View.OnClickListener defaultClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Dispatches on view id, which lets one listener serve both the left area and the
            // close button.
            int id = v.getId();
            switch (id) {

                case R.id.title_rl_left:
                    // Uses onBackPressed rather than finish, so any back handling in subclasses
                    // still runs.
                    onBackPressed();
                    break;
                case R.id.btn_close:
                    finish();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * 设置字符串
     */
    public void setTitleBarText(int location, int resId) {
        // Resolves the string resource first, then follows the CharSequence path.
        setTitleBarText(location, getString(resId));
    }

    /**
     * 设置字符串
     */
    public void setTitleBarText(int location, CharSequence text) {

        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setText(text);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setText(text );
                }
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setText(text);
                }
                break;
            case LOC_CENTER:
                // The center text is routed through setTitle so it gets the same null check.
                setTitle(text);

                break;

            default:
                break;
        }

    }

    /**
     * 设置标题栏指定位置的view
     */
    public void setTitleBarView(int location, View view) {
        // Fills the whole area; each target is emptied with removeAllViews first, so the new view
        // replaces whatever was there. The view must not already have a parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (location) {
            case LOC_LEFT:
                if (mLayoutLeft != null) {
                    mLayoutLeft.removeAllViews();
                    mLayoutLeft.addView(view, params);
                }
                break;
            case LOC_RIGHT:

                if (mLayoutRight != null) {
                    mLayoutRight.removeAllViews();
                    mLayoutRight.addView(view, params);
                }

                break;
            case LOC_CENTER:

                if (mLayoutCenter != null) {
                    mLayoutCenter.removeAllViews();
                    mLayoutCenter.addView(view, params);
                }

                break;
            default:
                break;
        }


    }

    /**
     * LOC_CENTER hides only the title TextView; the value is written only when it differs from the
     * current one.
     */
    public void setTitleBarVisibility(int location, int visibility) {
        View view = null;
        switch (location) {
            case LOC_LEFT:
                view = mLayoutLeft;
                break;
            case LOC_RIGHT:
                view = mLayoutRight;
                break;
            case LOC_CENTER:
                view = mTextViewTitle;
                break;
            case LOC_CLOSE:
                view = mBtnClose;
                break;
        }
        if (view != null) {
            if (visibility != view.getVisibility()) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * For LOC_LEFT and LOC_RIGHT this toggles the container layouts, so their click listeners stop
     * firing while disabled.
     */
    public void setTitleBarEnabled(int location, boolean enable) {

        View view = null;
        switch (location) {
            case LOC_LEFT:
                view = mLayoutLeft;
                break;
            case LOC_RIGHT:
                view = mLayoutRight;
                break;
            case LOC_CENTER:
                view = mTextViewTitle;
                break;
            case LOC_CLOSE:
                view = mBtnClose;
                break;
        }
        if (view != null) {
            view.setEnabled(enable);
        }

    }

    /**
     * Takes a color value such as Color.RED, not a resource id; resource ids go through
     * setTitleBarTextColorStateList.
     */
    public void setTitleBarTextColor(int location, int color) {
        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setTextColor(color);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setTextColor(color);
                }
                break;
            case LOC_CENTER:
                if (mTextViewTitle != null) {
                    mTextViewTitle.setTextColor(color);
                }
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setTextColor(color);
                }
                break;
        }
    }

    /**
     * 设置状态选择器
     */
    public void setTitleBarTextColorStateList(int location, int colorResId) {
        // Resolves the resource into a ColorStateList so the text color can follow pressed or
        // disabled states.
        ColorStateList stateList = getResources().getColorStateList(colorResId);
        setTitleBarTextColorStateList(location, stateList);
    }

    public void setTitleBarTextColorStateList(int location, ColorStateList color) {
        switch (location) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setTextColor(color);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setTextColor(color);
                }
                break;
            case LOC_CENTER:
                if (mTextViewTitle != null) {
                    mTextViewTitle.setTextColor(color);
                }
                break;
            case LOC_CLOSE:
                if (mBtnClose != null) {
                    mBtnClose.setTextColor(color);
                }
                break;
        }
    }


    /**
     * Only LOC_LEFT and LOC_RIGHT are handled; a null drawable clears the image or background it
     * would set.
     */
    public void setTitleBarDrawable(int location, Drawable srcDraw, Drawable backgroundDraw) {
        switch (location) {
            case LOC_LEFT:
                if (mImageViewLeft != null) {
                    mImageViewLeft.setImageDrawable(srcDraw);
                    mImageViewLeft.setBackgroundDrawable(backgroundDraw);
                }
                break;
            case LOC_RIGHT:
                if (mImageViewRight != null) {
                    mImageViewRight.setImageDrawable(srcDraw);
                    mImageViewRight.setBackgroundDrawable(backgroundDraw);
                }
            default:
                break;
        }
    }

    public void setTitleBarDrawable(int location, int resIdSrc, int resIdBackgroundDraw) {
        // An id of 0 or less maps to null. For example, a valid icon id with 0 for the background
        // sets the icon and removes the background.
        Drawable srcDrawable = resIdSrc > 0 ? getResources().getDrawable(resIdSrc) : null;
        Drawable backgroundDrawable = resIdBackgroundDraw > 0 ? getResources().getDrawable(resIdBackgroundDraw) : null;
        setTitleBarDrawable(location, srcDrawable, backgroundDrawable);
    }
}
