/*
 * Wraps an activity's content in a shared title bar layout and offers setters that address the
 * bar's areas by position code. setContentView inflates the bar layout, places the caller's view
 * inside its content container and hands the whole tree to the superclass;
 * setContentViewNoTitleBar instead uses the caller's view as root and looks for a title bar inside
 * it. Both paths cache the bar's child views in fields through initTitleBarIDs, and the later
 * setters read those fields, skipping the work when the needed field is null. The setters
 * therefore only take effect after one of the content setters has run.
 */
package com.lanvilio.lib.ylalbum;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Position codes LOC_LEFT, LOC_RIGHT and LOC_CENTER choose the area; any other code, LOC_TOTAL
 * included, makes the position-based setters do nothing.
 */
class TitleBarActivity extends StatusBarActivity {

    public static final int LOC_TOTAL = 0;
    public static final int LOC_LEFT = 1;
    public static final int LOC_RIGHT = 2;
    public static final int LOC_CENTER = 3;
    private View mRootView;
    private View mTitleView;
    private RelativeLayout mLayoutContent;
    private TextView mTextViewTitle;
    private RelativeLayout mLayoutLeft;
    private ImageView mImageViewLeft;
    private TextView mTextViewLeft;
    private RelativeLayout mLayoutRight;
    private ImageView mImageViewRight;
    private TextView mTextViewRight;
    private RelativeLayout mLayoutCenter;
    /**
     * Installed on the left area by initTitleBarIDs, so a tap there runs onBackPressed until
     * setTitleBarOnClickListener with LOC_LEFT replaces it, since a view holds a single click
     * listener.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_rl_left) {
                onBackPressed();
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the layout's own root layout params are dropped; the View
        // overload then adds it with match-parent width and height.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) null, Boolean.valueOf(false));
        this.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        // Each call inflates a fresh bar layout and replaces mRootView and the cached bar views,
        // so the previous wrapper tree is no longer referenced here.
        mRootView = LayoutInflater.from(this).inflate(R.layout.album_lib_activity_title_bar, null, false);
        View titleBarView = mRootView.findViewById(R.id.title_bar);
        this.mTitleView = titleBarView;
        this.initTitleBarIDs(titleBarView);
        this.mLayoutContent = (RelativeLayout) this.mRootView.findViewById(R.id.layout_root_content);
        // -1 is MATCH_PARENT for both sides, so the caller's view fills the content container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        this.mLayoutContent.addView(view, layoutParams);
        // The superclass receives the wrapper, not the caller's view; getRootView returns this
        // wrapper.
        super.setContentView(mRootView);
    }

    public RelativeLayout getLayoutContent() {
        return this.mLayoutContent;
    }

    public void setContentViewNoTitleBar(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        this.setContentViewNoTitleBar(view);
    }

    /**
     * The caller's view becomes the root as it is. If it holds no view with the title bar id,
     * mTitleView is null and initTitleBarIDs changes nothing, so on a first call the bar setters
     * stay no-ops.
     */
    public void setContentViewNoTitleBar(View rootView) {
        this.mRootView = rootView;
        super.setContentView(mRootView);
        this.mTitleView = mRootView.findViewById(R.id.title_bar);
        initTitleBarIDs(mTitleView);
    }

    /**
     * Caches the bar's child views by id and returns at once for a null bar; the left area also
     * gets the default back listener here.
     */
    private void initTitleBarIDs(View view) {
        if (view == null) {
            return;
        }
        mTextViewTitle = view.findViewById(R.id.title);
        mLayoutCenter = view.findViewById(R.id.title_rl_center);

        mLayoutLeft = view.findViewById(R.id.title_rl_left);
        mLayoutLeft.setOnClickListener(defaultClickListener);
        mTextViewLeft = view.findViewById(R.id.left_tv);
        mImageViewLeft = view.findViewById(R.id.left_btn);

        mLayoutRight = view.findViewById(R.id.title_rl_right);
        mTextViewRight = view.findViewById(R.id.right_tv);
        mImageViewRight = view.findViewById(R.id.right_btn);

    }

    public View getRootView() {
        return this.mRootView;
    }

    public View getTitleView() {
        return this.mTitleView;
    }


    /**
     * Writes into the bar's title view rather than the window title, and does nothing before the
     * bar views are cached.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (this.mTextViewTitle != null) {
            this.mTextViewTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (this.mTextViewTitle != null) {
            this.mTextViewTitle.setText(titleId);
        }
    }

    /**
     * The center code targets the title text view, not the center container that setTitleBarView
     * fills.
     */
    public void setTitleBarOnClickListener(int who, View.OnClickListener onClickListener) {
        View v = null;
        switch (who) {
            case LOC_LEFT:
                v = mLayoutLeft;
                break;
            case LOC_RIGHT:
                v = mLayoutRight;
                break;
            case LOC_CENTER:
                v = mTextViewTitle;
                break;
        }
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
    }

    /**
     * Resolves the string resource and delegates to the CharSequence overload.
     */
    public void setTitleBarText(int who, int text) {
        this.setTitleBarText(who, getString(text));
    }

    public void setTitleBarText(int who, CharSequence text) {
        switch (who) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setText(text);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setText(text);
                }
                break;
            case LOC_CENTER:
                // Delegates to setTitle, which carries its own null check.
                this.setTitle(text);
            default:
                break;
        }
    }

    /**
     * Replaces whatever the chosen area held with v, stretched to fill the area in both
     * directions; a null area or an unknown code leaves everything as it was.
     */
    public void setTitleBarView(int who, View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        switch (who) {
            case LOC_LEFT:
                if (mLayoutLeft != null) {
                    mLayoutLeft.removeAllViews();
                    mLayoutLeft.addView(v, params);
                }
                break;
            case LOC_RIGHT:
                if (mLayoutRight != null) {
                    mLayoutRight.removeAllViews();
                    mLayoutRight.addView(v, params);

                }
                break;
            case LOC_CENTER:
                if (mLayoutCenter != null) {
                    mLayoutCenter.removeAllViews();
                    mLayoutCenter.addView(v, params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * setVisibility is only called when the value differs from the current one; visibility takes
     * the View visibility constants.
     */
    public void setTitleBarVisibility(int who, int visibility) {
        View v = null;
        switch (who) {
            case LOC_LEFT:
                v = mLayoutLeft;
                break;
            case LOC_RIGHT:
                v = mLayoutRight;
                break;
            case LOC_CENTER:
                v = mTextViewTitle;
                break;
        }
        if (v != null && visibility != v.getVisibility()) {
            v.setVisibility(visibility);
        }
    }

    public void setTitleBarEnabled(int who, boolean enabled) {
        View v = null;
        switch (who) {
            case LOC_LEFT:
                v = mLayoutLeft;
                break;
            case LOC_RIGHT:
                v = mLayoutRight;
                break;
            case LOC_CENTER:
                v = mTextViewTitle;
                break;
        }
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    public void setTitleBarTextColor(int who, int color) {
        switch (who) {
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
            default:
                break;
        }
    }

    /**
     * Reads the color state list from resources and delegates to the ColorStateList overload.
     */
    public void setTitleBarTextColorStateList(int who, int colorStateListResId) {
        this.setTitleBarTextColorStateList(who, getResources().getColorStateList(colorStateListResId));
    }

    public void setTitleBarTextColorStateList(int who, ColorStateList colorStateList) {
        switch (who) {
            case LOC_LEFT:
                if (mTextViewLeft != null) {
                    mTextViewLeft.setTextColor(colorStateList);
                }
                break;
            case LOC_RIGHT:
                if (mTextViewRight != null) {
                    mTextViewRight.setTextColor(colorStateList);
                }
                break;
            case LOC_CENTER:
                if (mTextViewTitle != null) {
                    mTextViewTitle.setTextColor(colorStateList);
                }
            default:
                break;
        }
    }

    /**
     * Sets the foreground image and the background of the left or right image view; null for
     * either clears that layer, and other position codes, center included, do nothing.
     */
    public void setTitleBarDrawable(int who, Drawable id, Drawable bg) {
        switch (who) {
            case LOC_LEFT:
                if (mImageViewLeft != null) {
                    mImageViewLeft.setImageDrawable(id);
                    mImageViewLeft.setBackgroundDrawable(bg);

                }
                break;
            case LOC_RIGHT:
                if (mImageViewRight != null) {
                    mImageViewRight.setImageDrawable(id);
                    mImageViewRight.setBackgroundDrawable(bg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A resource id of zero or less becomes null, which clears that layer; for example bgResId 0
     * with a valid idResId shows the icon on no background.
     */
    public void setTitleBarDrawable(int who, int idResId, int bgResId) {
        this.setTitleBarDrawable(who, idResId > 0 ? getResources().getDrawable(idResId) : null,
                bgResId > 0 ? getResources().getDrawable(bgResId) : null);
    }
}
