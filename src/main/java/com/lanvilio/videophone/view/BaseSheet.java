/*
 * Presents a full-window overlay sheet with a semi-transparent backdrop and a centered vertical
 * panel that subclasses fill through createView. show adds the fragment in a back-stacked
 * transaction. When its view is created, the overlay is built and attached straight to the
 * activity's content frame; onDestroyView detaches it and reports the dismissal to the
 * ActionSheetListener. Theme styling is read once into an Attributes object for subclasses to use.
 * The bottom margin follows the navigation bar in portrait and is recomputed when the orientation
 * changes.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;

public abstract class BaseSheet extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BaseSheet";

    /**
     * BG_VIEW_ID is assigned to the backdrop view at runtime so onClick can recognize a tap on it.
     */
    private static final int BG_VIEW_ID = R.id.action_sheet_bg_view;
    private static final int CANCEL_BUTTON_ID = R.id.action_sheet_cancel_button;
    /**
     * mGroup is the activity's content frame and mView the full-window overlay added to it. Both
     * are set in onCreateView and cleared in onDestroyView, so they are null outside that part of
     * the lifecycle.
     */
    protected ViewGroup mGroup;
    protected ViewGroup mView;

    private LinearLayout mPanel;
    private View mBg;

    private static final int TRANSLATE_DURATION = 256;
    private static final int ALPHA_DURATION = 256;

    /**
     * Passed to onDismiss. It starts true, so a dismissal counts as a cancel unless something sets
     * it to false first.
     */
    protected boolean isCancel = true;
    /**
     * Checked only for backdrop taps; false keeps the sheet open when the backdrop is touched.
     */
    private boolean isCancelAble = true;
    /**
     * Filled lazily from the theme in onCreateView unless a subclass assigned it earlier.
     */
    protected Attributes mAttrs;
    protected ActionSheetListener mListener;
    private View mAnchorView;

    /**
     * Does nothing if the fragment is already added. The transaction goes on the back stack so the
     * back key pops the sheet. commitAllowingStateLoss lets it run even after the activity saved
     * its state, at the cost of the change being lost if that state is restored.
     */
    public void show(FragmentManager fragmentManager) {
        if (isAdded()) {
            return;
        }

        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.add(this, TAG);
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();

    }

    /**
     * Pops the back-stack entry pushed by show and also removes the fragment explicitly. It
     * returns early when the fragment is not added, so repeated calls do nothing.
     */
    public void dismiss() {
        if (!isAdded()) {
            return;
        }
        getFragmentManager().popBackStack();
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.remove(this);
        tran.commitAllowingStateLoss();
    }

    public void setCancelAble(boolean cancelAble) {
        isCancelAble = cancelAble;
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        this.mListener = listener;
    }

    /**
     * Subclasses add their content views to panel, the centered vertical LinearLayout. It is
     * called on each onCreateView, after the panel is already inside the overlay.
     */
    protected abstract View createView(ViewGroup panel);

    /**
     * Final, so subclasses cannot supply a layout; the sheet's views are built in code in
     * onCreateView.
     */
    @Override
    protected final int getLayoutResID() {
        return 0;
    }

    /**
     * Left empty and final; all view setup happens in onCreateView and createView.
     */
    @Override
    protected final void initView(View view) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides any open soft keyboard first so it does not cover the overlay.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        if (mAttrs == null) {
            mAttrs = readAttribute();
        }
        // Root of the overlay. It covers the whole content frame and receives this class's touch
        // and click listeners.
        mView = new FrameLayout(getActivity());
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setOnTouchListener(this);
        mView.setOnClickListener(this);
        mBg = new View(getActivity());
        mBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        mBg.setId(BG_VIEW_ID);
        mBg.setOnClickListener(this);

        // The panel is wrap-content and centered, so its size comes from whatever createView adds.
        mPanel = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mPanel.setLayoutParams(lp);
        mPanel.setOrientation(LinearLayout.VERTICAL);

        mView.addView(mBg);
        mView.addView(mPanel);
        createView(mPanel);
        // The overlay is attached to the activity's content frame directly, so it sits above all
        // of the activity's views whichever container holds this fragment.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mGroup.addView(mView);
        // Must come after addView. The content frame is a FrameLayout, and its addView swaps the
        // plain ViewGroup.LayoutParams for FrameLayout ones, which updateBoottomLayer casts to.
        updateBoottomLayer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onScreenOrientationChanged(int currentScreenOrientation) {
        updateBoottomLayer();
    }

    /**
     * Reserves room for the navigation bar. In portrait, when DisplayUtils reports the bar is
     * shown, the bottom margin equals the bar height, so a 48 px bar lifts the overlay by 48 px;
     * otherwise the margin is 0. Returns early before the overlay exists or after it is destroyed.
     */
    private void updateBoottomLayer() {
        if (mView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
        boolean isPortrait = isPortraitPhone();
        lp.bottomMargin = isPortrait && DisplayUtils.isNeedShowBottom(getActivity())
                ? DisplayUtils.getNavigationBarHeight(getActivity(), isPortrait) : 0;
        mView.setLayoutParams(lp);
    }

    /**
     * Slides the view up over 256 ms, from one full height of itself below its final position to
     * its resting place.
     */
    protected Animation createTranslationInAnimation() {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(TRANSLATE_DURATION);
        return ta;
    }

    protected Animation createAlphaInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(ALPHA_DURATION);
        return alphaAnimation;
    }

    /**
     * Reverse slide, ending one full height below. fillAfter keeps the view at the end position
     * instead of snapping back when the animation finishes.
     */
    protected Animation createTranslationOutAnimation() {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        ta.setDuration(TRANSLATE_DURATION);
        ta.setFillAfter(true);
        return ta;
    }

    /**
     * Fades to transparent, and fillAfter holds it there after the animation ends.
     */
    protected Animation createAlphaOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(ALPHA_DURATION);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    @Override
    public void onDestroyView() {
        // Detaches the overlay before the listener runs. Nulling the references makes a later
        // updateBoottomLayer call return early.
        mGroup.removeView(mView);
        mView = null;
        mGroup = null;
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    /**
     * Starts from the Attributes defaults and overrides a value only where the theme's
     * actionSheetStyle supplies one. Drawables are kept only when non-null, and colors and sizes
     * fall back to the current default.
     */
    private Attributes readAttribute() {
        Attributes attrs = new Attributes(getActivity());

        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(null,
                R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        Drawable b = typedArray.getDrawable(0);
        if (b != null) {
            attrs.background = b;
        }

        Drawable cb = typedArray.getDrawable(4);
        if (cb != null) {
            attrs.cancelButtonBackground = cb;
        }

        Drawable otb0 = typedArray.getDrawable(15);
        if (otb0 != null) {
            attrs.otherButtonTopBackground = otb0;
        }

        Drawable otbm = typedArray.getDrawable(10);
        if (otbm != null) {
            attrs.otherButtonMiddleBackground = otbm;
        }

        Drawable otbb = typedArray.getDrawable(9);
        if (otbb != null) {
            attrs.otherButtonBottomBackground = otbb;
        }

        Drawable otbb1 = typedArray.getDrawable(11);
        if (otbb1 != null) {
            attrs.otherButtonSingleBackground = otbb1;
        }
        attrs.cancelButtonTextColor = typedArray.getColor(6, attrs.cancelButtonTextColor);
        attrs.otherButtonTextColor = typedArray.getColor(14, attrs.otherButtonTextColor);
        // Falls back to the other-button color read just above, not to this field's own default.
        attrs.otherButtonSingleTextColor = typedArray.getColor(12, attrs.otherButtonTextColor);
        // getDimension returns a float that is truncated here; for example, 7.5 px becomes 7.
        attrs.padding = (int) typedArray.getDimension(2, attrs.padding);
        attrs.otherButtonSpacing = (int) typedArray.getDimension(13, attrs.otherButtonSpacing);
        attrs.cancelButtonMarginTop = (int) typedArray.getDimension(5, attrs.cancelButtonMarginTop);
        attrs.actionSheetTextSize = typedArray.getDimensionPixelSize(3, (int) attrs.actionSheetTextSize);
        attrs.actionSheetHeight = typedArray.getDimensionPixelSize(1, attrs.actionSheetHeight);
        // The TypedArray must be recycled after the last read, and it must not be read again
        // afterwards.
        typedArray.recycle();

        return attrs;
    }

    @Override
    public void onClick(View v) {
        // A backdrop tap dismisses the sheet only while isCancelAble is true. Taps on other views
        // have no effect here.
        if (v.getId() == BG_VIEW_ID && isCancelAble) {
            dismiss();
            if (v.getId() != BG_VIEW_ID) {
                if (mListener != null) {
                    mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
                }
                isCancel = false;
            }
        }

    }

    /**
     * Consumes every touch that reaches the overlay root so it does not pass through to the
     * activity views underneath.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public interface ActionSheetListener {
        void onDismiss(BaseSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(BaseSheet baseSheet, int index);
    }

    /**
     * Styling values for the sheet, set to code defaults and then overridden from the theme by
     * readAttribute.
     */
    static class Attributes {
        private Context mContext;

        Drawable background;

        Drawable cancelButtonBackground;

        Drawable otherButtonTopBackground;

        Drawable otherButtonMiddleBackground;

        Drawable otherButtonBottomBackground;

        Drawable otherButtonSingleBackground;

        int cancelButtonTextColor;

        int otherButtonTextColor;

        int otherButtonSingleTextColor;

        Drawable lineTextViewBackground;

        int padding;

        int otherButtonSpacing;

        int cancelButtonMarginTop;

        float actionSheetTextSize;

        int actionSheetHeight;

        /**
         * Defaults are a transparent background, white button backgrounds, popup_text colors, a
         * popup_divider line and sizes converted from dp. One white drawable is shared by all four
         * other-button background fields.
         */
        public Attributes(Context context) {
            mContext = context;
            background = new ColorDrawable(0x00000000);
            cancelButtonBackground = new ColorDrawable(0xffffffff);
            otherButtonTopBackground = otherButtonMiddleBackground
                    = otherButtonBottomBackground = otherButtonSingleBackground = new ColorDrawable(0xffffffff);
            cancelButtonTextColor = mContext.getResources().getColor(R.color.popup_text);
            otherButtonTextColor = mContext.getResources().getColor(R.color.popup_text);
            otherButtonSingleTextColor = mContext.getResources().getColor(R.color.popup_text);
            lineTextViewBackground = new ColorDrawable(mContext.getResources().getColor(R.color.popup_divider));

            padding = dp2px(0);
            otherButtonSpacing = dp2px(0);
            cancelButtonMarginTop = dp2px(5);
            actionSheetTextSize = dp2px(17);
            actionSheetHeight = dp2px(44);
        }

        /**
         * Converts dp to pixels with the display density and truncates; for example, 17 dp at
         * density 1.5 gives 25.5, stored as 25.
         */
        private int dp2px(int dpValue) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
        }
    }
}
