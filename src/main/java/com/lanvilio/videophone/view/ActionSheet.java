/*
 * The builder turns its settings into the fragment's arguments, and this sheet reads them back
 * when it is created and when its view is built. createView fills the panel given by BaseSheet
 * with the other buttons, then the cancel button, and gives each button an id from which onClick
 * recovers its index. onClick records in the inherited isCancel flag whether the sheet closes as a
 * cancel, then calls dismiss. dismiss runs only once per shown view: with animation on, it starts
 * the out animations and removes the sheet ANIMATION_DURATION ms later.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;

/**
 * Bottom sheet of buttons: the "other" buttons stacked in one group and a cancel button below
 * them. Built with {@link #createBuilder(Context)}, shown with {@link #show}. A tap on an other
 * button reports its index (0 = first title) and closes the sheet; the cancel button, Back and,
 * if allowed, a tap outside close it as a cancel.
 */
public class ActionSheet extends BaseSheet {

    /**
     * Keys of the arguments Bundle that create() fills and that onCreate, createView and
     * isAnimationEnable read, so the settings travel with the fragment rather than in its fields.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String ARG_ANIMATION_ENABLE = "animation_enable";

    /**
     * Other buttons take ids CANCEL_BUTTON_ID + 1 + index; with three titles they get cancel+1 to
     * cancel+3, and onClick turns an id back into its index by subtracting cancel+1.
     */
    private static final int CANCEL_BUTTON_ID = R.id.action_sheet_cancel_button;
    /**
     * Delay in milliseconds between starting the out animations and the real dismissal.
     */
    private static final int ANIMATION_DURATION = 256;

    private ActionSheetListener mSheetListener;
    private ViewGroup mPanel;
    /**
     * Set by the first dismiss call so that later calls, such as a second tap during the out
     * animation, return at once; createView clears it.
     */
    private boolean mDismissing;

    public static ActionSheetBuilder createBuilder(Context context) {
        return new ActionSheetBuilder(context);
    }

    public void setListener(final ActionSheetListener listener) {
        // Kept for onClick, which reports a tap on an other button itself before dismissing.
        mSheetListener = listener;
        // BaseSheet reports the dismissal through its own listener type; it is passed on with
        // this sheet as the source.
        setActionSheetListener(listener == null ? null : new BaseSheet.ActionSheetListener() {
            @Override
            public void onDismiss(BaseSheet actionSheet, boolean isCancel) {
                listener.onDismiss(ActionSheet.this, isCancel);
            }

            @Override
            public void onOtherButtonClick(BaseSheet baseSheet, int index) {
                listener.onOtherButtonClick(ActionSheet.this, index);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet without arguments keeps whatever BaseSheet set; nothing is changed here.
        Bundle args = getArguments();
        if (args != null) {
            // The default of true matches the builder's default.
            setCancelAble(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, true));
        }
    }

    @Override
    protected View createView(ViewGroup panel) {
        mPanel = panel;
        // Reset on every view creation so that a sheet shown again can be dismissed again;
        // isCancel starts true, so any close not caused by an other button counts as a cancel.
        mDismissing = false;
        isCancel = true;
        // An empty Bundle stands in for missing arguments, so both title reads give null and no
        // button is added.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        // The panel spans the bottom of the screen instead of the center.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(lp);
        panel.setBackgroundDrawable(mAttrs.background);
        panel.setPadding(mAttrs.padding, mAttrs.padding, mAttrs.padding, mAttrs.padding);

        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // A 1-pixel divider goes between consecutive other buttons, never before the
                // first: three titles give button, line, button, line, button.
                if (i > 0) {
                    View line = new View(getActivity());
                    line.setBackgroundDrawable(mAttrs.lineTextViewBackground);
                    panel.addView(line, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
                // The id encodes the index, as described at CANCEL_BUTTON_ID.
                TextView button = createButton(titles[i], CANCEL_BUTTON_ID + i + 1);
                button.setBackgroundDrawable(getOtherButtonBg(titles.length, i));
                // A lone other button gets its own text color, to go with its single background.
                button.setTextColor(titles.length == 1 ? mAttrs.otherButtonSingleTextColor
                        : mAttrs.otherButtonTextColor);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mAttrs.actionSheetHeight);
                if (i > 0) {
                    // The spacing is only between buttons, so the first one sits at the top of the
                    // panel's padding.
                    params.topMargin = mAttrs.otherButtonSpacing;
                }
                panel.addView(button, params);
            }
        }

        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        if (cancelTitle != null) {
            TextView cancel = createButton(cancelTitle, CANCEL_BUTTON_ID);
            cancel.setBackgroundDrawable(mAttrs.cancelButtonBackground);
            cancel.setTextColor(mAttrs.cancelButtonTextColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mAttrs.actionSheetHeight);
            // The cancel button is set cancelButtonMarginTop below the group only when there is a
            // group; without other titles it starts at the top.
            params.topMargin = titles != null && titles.length > 0 ? mAttrs.cancelButtonMarginTop : 0;
            panel.addView(cancel, params);
        }

        if (isAnimationEnable()) {
            // The panel slides in while the first child of mView, if any, fades in.
            panel.startAnimation(createTranslationInAnimation());
            if (mView != null && mView.getChildCount() > 0) {
                mView.getChildAt(0).startAnimation(createAlphaInAnimation());
            }
        }
        return panel;
    }

    private TextView createButton(String title, int id) {
        TextView button = new TextView(getActivity());
        button.setId(id);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAttrs.actionSheetTextSize);
        button.setClickable(true);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * The background of other button {@code index} of {@code count}: a single one, or the top,
     * middle and bottom pieces of a group.
     */
    private Drawable getOtherButtonBg(int count, int index) {
        // For count 4: index 0 gets the top piece, index 3 the bottom piece, and 1 and 2 the
        // middle piece.
        if (count == 1) {
            return mAttrs.otherButtonSingleBackground;
        }
        Drawable bg;
        if (index == 0) {
            bg = mAttrs.otherButtonTopBackground;
        } else if (index == count - 1) {
            bg = mAttrs.otherButtonBottomBackground;
        } else {
            bg = mAttrs.otherButtonMiddleBackground;
        }
        // The four defaults share one drawable; each button needs its own state.
        Drawable.ConstantState state = bg == null ? null : bg.getConstantState();
        // A mutated copy per button keeps one button's pressed state from showing on the others; a
        // drawable without a constant state is returned as it is.
        return state != null ? state.newDrawable().mutate() : bg;
    }

    private boolean isAnimationEnable() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ARG_ANIMATION_ENABLE, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == CANCEL_BUTTON_ID) {
            isCancel = true;
            dismiss();
        } else if (id > CANCEL_BUTTON_ID && v instanceof TextView && v.getParent() == mPanel) {
            int index = id - CANCEL_BUTTON_ID - 1;
            // Set before dismiss so that the dismissal which follows carries isCancel false.
            isCancel = false;
            if (mSheetListener != null) {
                // The listener hears the index before dismiss starts, while the sheet is still
                // added.
                mSheetListener.onOtherButtonClick(this, index);
            }
            dismiss();
        } else {
            super.onClick(v);
        }
    }

    /**
     * With animation on, the panel slides out and the background fades before the sheet is
     * removed.
     */
    @Override
    public void dismiss() {
        // A sheet that is not added, or is already closing, is left alone.
        if (mDismissing || !isAdded()) {
            return;
        }
        mDismissing = true;
        if (isAnimationEnable() && mPanel != null && mView != null) {
            mPanel.startAnimation(createTranslationOutAnimation());
            if (mView.getChildCount() > 0) {
                mView.getChildAt(0).startAnimation(createAlphaOutAnimation());
            }
            // Removal waits ANIMATION_DURATION ms; ActionSheet.super.dismiss goes past this
            // override, so the mDismissing guard does not block it.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActionSheet.super.dismiss();
                }
            }, ANIMATION_DURATION);
        } else {
            // Without animation or without views, the sheet is removed at once.
            super.dismiss();
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class ActionSheetBuilder {
        private final Context mContext;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        /**
         * Touch-outside cancel is on unless turned off.
         */
        private boolean mCancelableOnTouchOutside = true;
        private boolean mAnimationEnable;
        private ActionSheetListener mListener;

        public ActionSheetBuilder(Context context) {
            mContext = context;
        }

        public ActionSheetBuilder setCancelButtonTitle(int strId) {
            mCancelButtonTitle = mContext.getString(strId);
            return this;
        }

        /**
         * The varargs array is stored as given; no titles yields no other buttons.
         */
        public ActionSheetBuilder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public ActionSheetBuilder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheetBuilder setAnimationEnable(boolean enable) {
            mAnimationEnable = enable;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * A null cancel title or null title array is stored as it is and leaves that part out of
         * the panel; the listener cannot go in a Bundle, so it is set on the sheet directly.
         */
        public ActionSheet create() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            args.putBoolean(ARG_ANIMATION_ENABLE, mAnimationEnable);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.setListener(mListener);
            return sheet;
        }
    }
}
