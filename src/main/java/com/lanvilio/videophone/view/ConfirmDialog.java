/*
 * Shows a single-button confirmation overlay as a fragment. Builder packs the button title, the
 * tap-outside flag and the animation flag into the fragment arguments. show adds the fragment on
 * the back stack. initView finds the views in the inflated layout and attaches the backdrop to the
 * activity's content frame with an optional fade, and onDestroyView fades it out and removes it.
 * mDismissed stops show and dismiss from running twice in a row, and a confirm tap calls
 * ConfirmDialogListener.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.util.Utils;

/**
 * Description: confirm dialog
 */

public class ConfirmDialog extends BaseFragment implements View.OnClickListener {

    private static final String ARG_CONFIRM_BUTTON_TITLE = "arg_confirm_button_title";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String ARG_ANIMATION_ENABLE = "arg_animation_enable";

    private static final int ALPHA_DURATION = 256;

    public static final String TAG = "ConfirmDialog";

    private View mView;
    private ViewGroup mGroup;
    private View mBg;
    private TextView mDialog;
    private ConfirmDialogListener mListener;

    /**
     * True while the dialog is not shown. show sets it false, and dismiss or onDestroyView set it
     * back, which guards against double adds and removals.
     */
    private boolean mDismissed = true;

    /**
     * Stored by setNavigationTransparent and read only there.
     */
    private boolean mIsNavigationTransparent = false;

    /**
     * Same as show(FragmentManager) but with a caller-chosen tag. Both push a back-stack entry so
     * the back key closes the dialog.
     */
    public void show(FragmentManager manager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void show(FragmentManager manager) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns early when already dismissed; otherwise pops the entry added by show and removes the
     * fragment.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        getFragmentManager().popBackStack();
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.remove(this);
        tran.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the soft keyboard before the dialog appears so it does not cover the overlay.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.confirm_dialog_layout;
    }

    /**
     * Order matters: the views must be found and set up before addToWindow attaches them and
     * starts their fade-in.
     */
    @Override
    protected void initView(View view) {
        initBgView();
        initDialog();
        addToWindow();
    }

    @Override
    public void onDestroyView() {
        // The fade-out plays only when the builder left animation enabled.
        if (getAnimationEnable()) {
            mDialog.startAnimation(createAlphaOutAnimation());
            mBg.startAnimation(createAlphaOutAnimation());
        }

        // Removal is delayed by the fade duration of 256 ms so the fade can finish. It is delayed
        // the same way when animation is off.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(mView);
                mView = null;
                mGroup = null;
            }
        }, ALPHA_DURATION);
        // Reset so the same instance can be shown again.
        mDismissed = true;
        super.onDestroyView();
    }

    private void initBgView() {
        // Both fields refer to the same view. The backdrop is therefore also the view placed on
        // the content frame, and its id is what onClick sees for outside taps.
        mView = findViewById(R.id.rlly_bg);
        mBg = findViewById(R.id.rlly_bg);

        mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        mBg.setOnClickListener(this);
    }

    private void initDialog() {
        mDialog = ((TextView) findViewById(R.id.tv_confirm));
        mDialog.setText(getConfirmButtonTitle());
        mDialog.setOnClickListener(this);
    }

    private void addToWindow() {
        // Attached to the activity's content frame so the overlay covers all of the activity's
        // views.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mGroup.addView(mView);
        if (getAnimationEnable()) {
            mBg.startAnimation(createAlphaInAnimation());
            mDialog.startAnimation(createAlphaInAnimation());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Outside taps close the dialog only when the builder enabled cancel-on-touch-outside,
            // and the listener is not told.
            case R.id.rlly_bg:
                if (!getCancelableOnTouchOutside()) {
                    return;
                }
                dismiss();
                break;
            // Dismisses first, then reports the confirmation with true.
            case R.id.tv_confirm:
                dismiss();
                if (null != mListener) {
                    mListener.onConfirm(this, true);
                }
                break;
        }
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(ALPHA_DURATION);
        return alphaAnimation;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(ALPHA_DURATION);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        mListener = listener;
    }

    /**
     * 当方法在show(FragmentManager,Tag)之前执行时无效
     */
    public ConfirmDialog setNavigationTransparent(boolean transparent) {
        // Takes effect only after initView has found mDialog, and only for true: the button's
        // bottom margin becomes the navigation bar height in portrait and 0 in landscape. Passing
        // false stores the flag without undoing an earlier margin.
        mIsNavigationTransparent = transparent;
        if (mDialog != null && mIsNavigationTransparent) {
            final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDialog.getLayoutParams();
            lp.bottomMargin = isPortrait ? Utils.getNavigationBarHeight(getContext(), isPortrait) : 0;

        }
        return this;
    }

    /**
     * These getters read the arguments set by Builder, so the dialog must be created through
     * Builder.create. A missing boolean reads as false.
     */
    private String getConfirmButtonTitle() {
        return getArguments().getString(ARG_CONFIRM_BUTTON_TITLE);
    }

    private boolean getCancelableOnTouchOutside() {
        return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
    }

    private boolean getAnimationEnable() {
        return getArguments().getBoolean(ARG_ANIMATION_ENABLE);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Collects settings and creates the dialog. Animation defaults to on and
     * cancel-on-touch-outside to off.
     */
    public static class Builder {
        private Context mContext;

        private String mConfirmButtonTitle;
        private boolean mCancelableOnTouchOutside;
        private boolean mAnimationEnable;

        private ConfirmDialogListener mListener;

        public Builder(Context context) {
            mContext = context;
            mAnimationEnable = true;
        }

        public Builder setConfirmButtonTitle(String title) {
            mConfirmButtonTitle = title;
            return this;
        }

        /**
         * Resolves a string resource through the builder's context.
         */
        public Builder setConfirmButtonTitle(int res) {
            return setConfirmButtonTitle(mContext.getString(res));
        }

        public Builder setListener(ConfirmDialogListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            mCancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public Builder setAnimationEnable(boolean enable) {
            mAnimationEnable = enable;
            return this;
        }

        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CONFIRM_BUTTON_TITLE, mConfirmButtonTitle);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            bundle.putBoolean(ARG_ANIMATION_ENABLE, mAnimationEnable);
            return bundle;
        }

        /**
         * Fragment.instantiate attaches the argument bundle so it can be restored if the fragment
         * is recreated. The listener is set on the instance and is not part of the arguments.
         */
        public ConfirmDialog create() {
            ConfirmDialog confirmDialog = (ConfirmDialog) Fragment.instantiate(
                    mContext,
                    ConfirmDialog.class.getName(),
                    prepareArguments()
            );
            confirmDialog.setConfirmDialogListener(mListener);
            return confirmDialog;
        }
    }

    /**
     * isConfirm is true when the confirm button is tapped, the only place that calls this.
     */
    public interface ConfirmDialogListener {
        void onConfirm(ConfirmDialog confirmDialog, boolean isConfirm);
    }
}
