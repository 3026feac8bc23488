/*
 * Combines an EditText with a drop-down arrow, a clear button and a PopupWindow list, so a value
 * can be typed or picked from an adapter. The constructor reads styled attributes into fields,
 * onFinishInflate applies them to the inflated child views, and setAdapter builds the popup, so it
 * must run before the arrow or the list is used. Clicks on the arrow, or on the field when it is
 * not editable, toggle the popup; an item click copies that item's text into the field; text and
 * focus changes decide whether the clear button shows. A DropEditListener, if set, hears popup
 * opening, item clicks and every text change.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;

/**
 * Acts as its own click, item-click and text listener, and onClick tells the sources apart by view
 * id or by identity with mEditText.
 */
public class DropEditText extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private String TAG = "DropEditText";

    private int mDrawableLeftDown;
    private int mDrawableLeftUp;
    private ImageView mDropImage, mDeleteImage;
    private EditText mEditText;
    private ListView mPopView;
    private PopupWindow mPopup;
    private View mLayout;
    private int mDropMode;
    private int mMaxLength;
    private int mEditInputType;
    private float mTextSize;

    private int mPadding;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    private int mTextColor;
    private boolean mEditable;
    private String mDigits;
    private int mBackgroud;
    private String mHit;
    BaseAdapter mAdapter;
    private DropEditListener mDropEditListener;
    /**
     * Starts true so that text set before the field has ever changed focus still shows the clear
     * button when editable; after that the focus listener keeps it in step.
     */
    private boolean mHasFocus = true;
    private InputMethodManager imm;
    private int mMaxPopupItemCount;//列表中最多显示item
    private int mPopupItemHeight;//列表中item高度

    public DropEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children to this frame, so mLayout is
        // this view itself; the list is inflated detached because it only lives inside the popup.
        mLayout = LayoutInflater.from(context).inflate(R.layout.edit_layout, this);
        mPopView = (ListView) LayoutInflater.from(context).inflate(R.layout.pop_view, null);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DropEditText, defStyle, 0);

        // Attributes are read by raw index into the styleable array; the default item height is
        // 120 px, and a max item count of 0 means the popup height is not capped (see
        // setPopWindowSize).
        mPopupItemHeight = a.getDimensionPixelSize(19, 120);
        mMaxPopupItemCount = a.getInt(18, 0);

        mDrawableLeftDown = a.getResourceId(14, R.drawable.icon_input_arrow_down);
        mDrawableLeftUp = a.getResourceId(15, R.drawable.icon_input_arrow_up);

        mDropMode = a.getInt(16, 0);
        mMaxLength = a.getInt(9, 0);
        mEditInputType = a.getInt(12, 0);
        // The default is 15 px, not sp, because onFinishInflate applies it with COMPLEX_UNIT_PX.
        mTextSize = a.getDimension(0, 15.0F);
        int left = this.getResources().getDimensionPixelOffset(R.dimen.setting_input_padding_left);
        mPadding = a.getDimensionPixelOffset(3, 0);
        // Left padding defaults to a dimension resource rather than 0, so it falls back to the
        // shared padding in onFinishInflate only when the attribute or that resource resolves to
        // 0.
        mPaddingLeft = a.getDimensionPixelOffset(4, left);
        mPaddingRight = a.getDimensionPixelOffset(6, 0);
        mPaddingTop = a.getDimensionPixelOffset(5, 0);
        mPaddingBottom = a.getDimensionPixelOffset(7, 0);

        mTextColor = a.getColor(1, 0xFF4D4D4D);
        mEditable = a.getBoolean(11, true);
        mDigits = a.getString(10);
        mBackgroud = a.getResourceId(2, R.drawable.setting_input_bg_normal);

        int width = getContext().getResources().getDimensionPixelSize(R.dimen.setting_clear_btn_width);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.setting_clear_btn_height);
        Drawable img = this.getResources().getDrawable(mDrawableLeftDown);
        img.setBounds(0, 0, width, height);
        mHit = a.getString(8);

        a.recycle();
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can only be looked up after inflation, so every method that touches
        // mEditText, mDropImage or mDeleteImage relies on onFinishInflate having run;
        // initDropImage guards for that with its null check.
        mEditText = (EditText) mLayout.findViewById(R.id.dropview_edit);
        mDropImage = (ImageView) mLayout.findViewById(R.id.drop);
        mDropImage.setBackgroundResource(mDrawableLeftDown);
        mDeleteImage = (ImageView) mLayout.findViewById(R.id.delete);
        mDeleteImage.setOnClickListener(this);
        setBackgroundResource(mBackgroud);
        // A non-editable field cannot take focus, so it gets this click listener instead, and a
        // tap opens the list the same way the arrow does.
        if (mEditable) {
            mEditText.setOnClickListener(null);
        } else {
            mEditText.setOnClickListener(this);
        }
        mEditText.setTextColor(mTextColor);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mEditText.setFocusable(mEditable);
        mEditText.setFocusableInTouchMode(mEditable);
        mEditText.setInputType(mEditInputType);
        // A max length of 0 or less leaves the field's existing filters in place.
        if (mMaxLength > 0) {
            InputFilter[] array = new InputFilter[1];
            array[0] = new InputFilter.LengthFilter(mMaxLength);
            mEditText.setFilters(array);
        }
        // Each side uses its own padding unless that is 0, then falls back to the shared value;
        // for example, shared 10, top 0 and right 24 give top 10 and right 24.
        int l = mPaddingLeft == 0 ? mPadding : mPaddingLeft;
        int r = mPaddingRight == 0 ? mPadding : mPaddingRight;
        int bottom = mPaddingBottom == 0 ? mPadding : mPaddingBottom;
        int top = mPaddingTop == 0 ? mPadding : mPaddingTop;
        mEditText.setPadding(l, top, r, bottom);
        // A non-empty digits string replaces the key listener, so only those characters can be
        // typed.
        if (!TextUtils.isEmpty(mDigits)) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
        if (!TextUtils.isEmpty(mHit)) {
            mEditText.setHint(mHit);
        }

        mDropImage.setOnClickListener(this);
        mPopView.setOnItemClickListener(this);
        mEditText.addTextChangedListener(this);

        // The clear button shows only while the field is focused and non-empty; onTextChanged
        // applies the same rule as the text changes.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFouce) {
                mHasFocus = hasFouce;
                if (hasFouce && mEditText.getText().length() > 0) {
                    mDeleteImage.setVisibility(VISIBLE);
                } else {
                    mDeleteImage.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void initDropImage(boolean showDropImage) {
        if (mDropImage == null) {
            return;
        }
        if (showDropImage) {
            mDropImage.setVisibility(VISIBLE);
        } else {
            mDropImage.setVisibility(GONE);
        }
    }

    /**
     * Builds a fresh popup on each call; onClick, setPopWindowSize and onItemClick all dereference
     * mPopup, so this must be called before any of them.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mPopup = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setFocusable(true);
        mPopView.setAdapter(mAdapter);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow on every dismissal, whether it comes from a second arrow
                // click, an item pick or hidePopup.
                mDropImage.setBackgroundResource(mDrawableLeftDown);
            }
        });
    }

    /**
     * Width matches this view; height is the item height times the item count, capped at
     * mMaxPopupItemCount when that is positive. With 120 px items and a cap of 5, 8 items give 600
     * px and 3 give 360 px; with no cap, 8 give 960 px. A showing popup is resized with update,
     * otherwise the size is stored for the next show.
     */
    public void setPopWindowSize() {
        if (mPopup.isShowing()) {
            if (mMaxPopupItemCount > 0) {
                if (mAdapter.getCount() > mMaxPopupItemCount) {
                    mPopup.update(getWidth(), mPopupItemHeight * mMaxPopupItemCount);
                } else {
                    mPopup.update(getWidth(), mPopupItemHeight * mAdapter.getCount());
                }
            } else {
                mPopup.update(getWidth(), mPopupItemHeight * mAdapter.getCount());
            }
        } else {
            mPopup.setWidth(getWidth());
            if (mMaxPopupItemCount > 0) {
                if (mAdapter.getCount() > mMaxPopupItemCount) {
                    mPopup.setHeight(mPopupItemHeight * mMaxPopupItemCount);
                } else {
                    mPopup.setHeight(mPopupItemHeight * mAdapter.getCount());
                }
            } else {
                mPopup.setHeight(mPopupItemHeight * mAdapter.getCount());
            }

        }
    }

    public void setDropEditListener(DropEditListener listener) {
        mDropEditListener = listener;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Null is ignored and leaves the current text; an empty string clears the field and hides the
     * clear button.
     */
    public void setText(String s) {
        if (s == null) {
            return;
        }
        mEditText.setText(s);
    }

    /**
     * Repeats the click and focus setup from onFinishInflate at runtime; turning editing off also
     * hides the clear button at once.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        if (mEditable == false) {
            mDeleteImage.setVisibility(GONE);
            mEditText.setOnClickListener(this);
        } else {
            mEditText.setOnClickListener(null);
        }
        mEditText.setFocusable(editable);
        mEditText.setFocusableInTouchMode(editable);
    }

    /**
     * Does nothing before setAdapter has created the popup, or when the popup is already hidden.
     */
    public void hidePopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Without an adapter there is no popup, so every click is ignored, including the clear
        // button's.
        if (mAdapter == null) {
            return;
        }
        // The arrow, or the field itself when not editable, toggles the list: a click while the
        // list shows only dismisses it.
        if (v.getId() == R.id.drop || (v == mEditText && (!mEditable))) {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
                return;
            }
            // The listener is told before the list opens, and it is told even when the delayed
            // show below is later skipped because this view is no longer shown.
            if (mDropEditListener != null) {
                mDropEditListener.onWindowShow();
            }
            // When the soft keyboard may be up, showing waits 300 ms; the runnable re-checks
            // isShown because the view can be hidden or detached meanwhile, then hides the
            // keyboard and opens the list.
            if (imm.isActive() && !imm.isFullscreenMode()) {
                // give the soft keyboard time to hide before showing the list
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YLog.i(TAG, "DropEditText isAttachedToWindow " + isShown());
                        if (isShown()) {
                            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            mDropImage.setBackgroundResource(mDrawableLeftUp);
                            setPopWindowSize();
                            mPopup.showAsDropDown(DropEditText.this, 0, 0);
                        }
                    }
                }, 300);

            } else {
                YLog.i(TAG, "DropEditText isAttachedToWindow " + isAttachedToWindow());
                if (isAttachedToWindow()) {
                    // The up arrow marks the open state; the dismiss listener set in setAdapter
                    // switches it back.
                    mDropImage.setBackgroundResource(mDrawableLeftUp);
                    setPopWindowSize();
                    mPopup.showAsDropDown(DropEditText.this, 0, 0);
                }
            }
        } else if (v.getId() == R.id.delete) {
            // Clearing fires onTextChanged, which hides the clear button again.
            mEditText.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The item's toString becomes the text; this setText runs onTextChanged, so the listener
        // gets onTextChange before onItemClick. The cursor then moves to the end.
        mEditText.setText(adapterView.getAdapter().getItem(pos).toString());
        mEditText.setSelection(mEditText.length());
        mPopup.dismiss();
        if (mDropEditListener != null) {
            mDropEditListener.onItemClick(adapterView, view, pos, id);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Forwarded on every change, including programmatic ones from setText, the clear button
        // and list picks.
        if (mDropEditListener != null) {
            mDropEditListener.onTextChange(charSequence, i, i2, i3);
        }
        // A non-editable field never shows the clear button, whatever its text.
        if (!mEditable) {
            mDeleteImage.setVisibility(GONE);
            return;
        }

        // Without focus the button is left as it is; the focus listener sets it when focus
        // returns.
        if (mHasFocus) {
            if (charSequence.length() == 0) {
                mDeleteImage.setVisibility(GONE);
            } else {
                mDeleteImage.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus landing on the frame is handed on to the inner field so that typing goes there.
        if (gainFocus) {
            mEditText.requestFocus();
            mEditText.requestFocusFromTouch();
        }
    }

    /**
     * Optional callbacks; setDropEditListener holds one listener at a time, and null removes it.
     */
    public interface DropEditListener {

        /**
         * 选项列表显示
         */
        void onWindowShow();

        /**
         * Callback method to be invoked when an item in the drop-down list
         * has been clicked.
         *
         * @param parent The AdapterView where the click happened.
         * @param view The view within the AdapterView that was clicked (this
         * will be a view provided by the adapter)
         * @param pos The position of the view in the adapter.
         * @param id The row id of the item that was clicked.
         */
        void onItemClick(AdapterView<?> parent, View view, int pos, long id);

        /**
         * Called from {@link TextWatcher#onTextChanged} of the edit field with
         * the same arguments.
         */
        void onTextChange(CharSequence s, int start, int before, int count);
    }
}
