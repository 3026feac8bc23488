/*
 * Builds a small keypad popup entirely in code: a digits line above four rows of three buttons,
 * inside a PopupWindow. Every button shares one click listener that reads the key from the
 * button's tag and passes it to onKey, which sends the tone and then redraws the digits. showUpOf
 * measures the layout first and places the popup above its anchor; isShowing, dismiss and
 * setOnDismissListener pass straight through to the PopupWindow.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;

/**
 * Keypad popup of the talking screen: each key sends its DTMF tone into the current call
 * (CallManager.sendDTMF) and is appended to the digits shown on top. The digits live in the
 * StringBuilder the talking screen passes in, so they survive closing and reopening the keypad
 * during one call.
 */
public class DtmfWindow {
    private static final String TAG = "DtmfWindow";

    /**
     * Rows run top to bottom as on a phone keypad; each string is at once the button label, its
     * tag and the key sent to CallManager.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"*", "0", "#"},
    };

    private final Context mContext;
    /**
     * Appended to but never cleared here; clearing it between calls is up to its owner.
     */
    private final StringBuilder mDigits;
    private final PopupWindow mWindow;
    private final TextView mDigitsText;
    private final LinearLayout mLayout;

    public DtmfWindow(Context context, StringBuilder digits) {
        mContext = context;
        mDigits = digits;

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(8);
        mLayout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xe6202020);
        bg.setCornerRadius(dp(8));
        mLayout.setBackground(bg);

        mDigitsText = new TextView(context);
        mDigitsText.setTextColor(Color.WHITE);
        mDigitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mDigitsText.setGravity(Gravity.CENTER);
        mDigitsText.setSingleLine(true);
        // When the digits outgrow the line, the start is cut so the newest keys stay visible.
        mDigitsText.setEllipsize(TextUtils.TruncateAt.START);
        mDigitsText.setMinHeight(dp(40));
        // Shows whatever the shared builder already holds, so digits from an earlier keypad in the
        // same call reappear.
        mDigitsText.setText(mDigits);
        mLayout.addView(mDigitsText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set on each button below carries its key.
                onKey((String) v.getTag());
            }
        };
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setTag(key);
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setOnClickListener(keyListener);
                // Fixed 72 x 56 dp keys make the pad 3 x 72 = 216 dp wide, plus 8 dp of padding on
                // each side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(72), dp(56));
                line.addView(button, lp);
            }
            mLayout.addView(line);
        }

        mWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets the popup close on an outside touch.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        // Not focusable, so the popup does not take input focus from the call screen's window.
        mWindow.setFocusable(false);
    }

    /**
     * Sends one key into the call and shows it.
     */
    void onKey(String key) {
        YLog.i(TAG, "onKey " + key);
        // The tone is sent before the digit is added to the shared digits and shown.
        CallManager.getInstance().sendDTMF(key);
        mDigits.append(key);
        mDigitsText.setText(mDigits);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    /**
     * Shows the keypad centred above the anchor, x pixels off centre.
     */
    public void showUpOf(View anchor, int x) {
        // Measured with no bounds to learn its natural size, since the popup has not been laid out
        // before it is shown.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        int width = mLayout.getMeasuredWidth();
        int height = mLayout.getMeasuredHeight();
        // Centred in the visible frame: a 1080 px frame and a 600 px pad give left = 240 + x.
        int left = (frame.width() - width) / 2 + x;
        // Ten dp above the anchor's top, but never above the top of the visible frame; a pad
        // taller than the space above the anchor is pushed down to frame.top.
        int top = Math.max(frame.top, pos[1] - height - dp(10));
        // LEFT | TOP makes left and top offsets from the top-left corner.
        mWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, left, top);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
