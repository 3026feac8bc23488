/*
 * Drives a number-entry pad inside a given layout: the constructor binds the delete button, number
 * field and send button, and a text watcher shows the delete button only while text exists and
 * shrinks the font as the number grows. showDialPan slides the whole layout in or out and reports
 * the change through ICallBack, which also receives each text change and supplies the last call
 * log number. Pressing send with a number starts a call of the stored call type and clears the
 * field; pressing it with an empty field refills it from ICallBack instead.
 */
package com.lanvilio.videophone.dialer;

import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.KeyBoardUtils;
import com.lanvilio.videophone.view.DialPanView;

/**
 * 拨號盤的布局
 */
public class DialPan implements View.OnClickListener {
    private static final String TAG = "DialPan";

    private Context mContext;
    private View mDialPanLayout;
    private final int ANIMATION_DURIATION = 400;
    private boolean mIsShow = false;
    private int mCallType = 0;

    private static final Interpolator EASE_OUT_EASE_IN = PathInterpolatorCompat.create(.4f, 0.0f, 0.2f, 1f);
    private EditText mEtDialTel;
    private View mBtnSendCall;
    private Button mBtnDialDelete;
    private int mScreenHeight;


    /**
     * Hooks for the host screen: text changes and show/hide events go out, and the last call log
     * number comes back in for the redial case of the send button.
     */
    public interface  ICallBack{
        //有文字改变就回调方法
        void onTextChange(CharSequence text);

        void showCallBack();//显示

        void hideCallBack();//隐藏

        String getLastCalllogNumber();
    }

    private ICallBack mICallBack;

    public void setICallBack(ICallBack ICallBack) {
        mICallBack = ICallBack;
    }

    public DialPan(Context ctx, View layoutPan){
        mContext = ctx;
        mDialPanLayout = layoutPan;
        // Views are bound here, so a callback set afterwards still receives every later text
        // change.
        initDialPan();
    }

    /*
 * Function : initDialPan
 * Description: 初始化拨号盘
 */
    private void initDialPan(){
        // With a null layout nothing is bound and every view field stays null.
        if(mDialPanLayout == null) return;
        mBtnDialDelete = (Button) mDialPanLayout.findViewById(R.id.btn_dial_delete);
        mEtDialTel = (EditText) mDialPanLayout.findViewById(R.id.et_dialpad_tel);
        mBtnSendCall = mDialPanLayout.findViewById(R.id.iv_call_send);
        DialPanView dialPanView = (DialPanView)mDialPanLayout.findViewById(R.id.dial_pan_view);
        // DialPanView gets the number field so its keys write into the same field this class
        // watches.
        dialPanView.setEtDialTel(mEtDialTel);

        mBtnDialDelete.setOnClickListener(this);
        mBtnSendCall.setOnClickListener(this);
        // Long press clears the whole number; returning true consumes the event so no single
        // delete click follows it.
        mBtnDialDelete.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mEtDialTel.setText("");
                return true;
            }
        });

        // Fires on every edit, including the clears done by send and long press, so the callback
        // also sees empty text.
        mEtDialTel.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                YLog.d(TAG, "onTextChanged. s:" + s.toString());
                if(mICallBack != null){
                    mICallBack.onTextChange(s);
                }

                if(s.length() == 0){
                    mBtnDialDelete.setVisibility(View.INVISIBLE);
                }else{
                    mBtnDialDelete.setVisibility(View.VISIBLE);
                }
                //随输入号码长度逐渐缩小字体
                if(s.length() <= 11){
                    mEtDialTel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                }else if(s.length() > 11 && s.length() < 20 ){
                    mEtDialTel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30 - (s.length()) + 11);
                }else{
                    mEtDialTel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int before, int count) {}

            public void afterTextChanged(Editable s) {}});
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }


    public boolean isShow() {
        return mIsShow;
    }

    public void setText(String newNumber){
        if(mEtDialTel != null){
            mEtDialTel.setText(newNumber);
            // Moves the cursor to the end so typing continues after the new number; newNumber must
            // not be null because its length is read here.
            mEtDialTel.setSelection(newNumber.length());
        }
    }

    public void showDialPan(boolean isShow) {
        if (isShow) {
            mIsShow = true;
            // Shown position is translationY 0 at full opacity; hiding moves the layout down by
            // its own height while fading out, both over 400 ms with the same curve.
            mDialPanLayout.animate().translationY(0).alpha(1f).setInterpolator(EASE_OUT_EASE_IN)
                    .setDuration(ANIMATION_DURIATION)
                    .start();
            if(mICallBack != null){
                mICallBack.showCallBack();
            }

        } else {
            // The keyboard is closed before the pad slides away so it does not stay open over the
            // hidden pad.
            KeyBoardUtils.closeKeybord(mEtDialTel, mContext); // 收起键盘
            mIsShow = false;
            mDialPanLayout.animate().translationY(mDialPanLayout.getHeight()).alpha(0f).setInterpolator(EASE_OUT_EASE_IN)
                    .setDuration(ANIMATION_DURIATION)
                    .start();
            if(mICallBack != null){
                mICallBack.hideCallBack();
            }

        }
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    @Override
    public void onClick(View view) {
        YLog.d(TAG, "onClick. view:" + view.toString());
        switch (view.getId()) {
            case R.id.btn_dial_delete:
                dialDelete();
                break;
            case R.id.iv_call_send:
                // Records an analytics event for every send press, whether or not a number was
                // entered.
                MobclickAgent.onEvent(mContext, "callSendButton");
                String str = mEtDialTel.getText().toString();
                // A number starts a call with the current call type, then the field is cleared for
                // the next entry.
                if (!TextUtils.isEmpty(str)) {
                    YLog.i(TAG, "Dial send " + str);
                    CallUtils.startCall(mContext, str, getCallType());
                    mEtDialTel.setText("");
                } else {
                    if (mICallBack != null) {
                        // Empty field: the last call log number is filled in and the cursor placed
                        // at its end, so a second press calls it.
                        mEtDialTel.setText(mICallBack.getLastCalllogNumber());
                        mEtDialTel.requestFocus();
                        mEtDialTel.setSelection(mEtDialTel.length());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dialDelete() {
        KeyEvent event;
        // Deletes the same way a hardware backspace would, removing the character before the
        // cursor or the selected text.
        event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mEtDialTel.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

}
