/*
 * Provides a twelve-key dial pad whose keys each play a DTMF tone and forward a matching key code
 * to a target view supplied through setEtDialTel. All keys share one click listener, which starts
 * a ToneTask and then sends a synthetic key-down event to the target. Tones come from a
 * ToneGenerator on the music stream, built in the background and rebuilt when that stream's volume
 * changes. mTone and mVolumn are state shared by those tasks and onDetachedFromWindow, which
 * releases the generator.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.KeyBoardUtils;

public class DialPanView extends RelativeLayout {
    private static final String TAG = "DialPanView";

    /**
     * Receives the synthetic key presses and has its soft keyboard closed on touch; null until
     * setEtDialTel is called.
     */
    private View mEtDialTel;
    private AudioManager mAudioManager;

    /**
     * Built inside ToneTask on a background thread and released in onDetachedFromWindow on the UI
     * thread.
     */
    private ToneGenerator mTone = null;
    /**
     * Music stream volume the current mTone was built for; -1 means no generator exists and forces
     * the next tone to create one.
     */
    private int mVolumn = -1;

    public DialPanView(Context context) {
        super(context);
        initView(context);
    }

    public DialPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialPanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.include_dialer_key, this);
        findViewById(R.id.one).setOnClickListener(mOnClickListener);
        findViewById(R.id.two).setOnClickListener(mOnClickListener);
        findViewById(R.id.three).setOnClickListener(mOnClickListener);
        findViewById(R.id.four).setOnClickListener(mOnClickListener);
        findViewById(R.id.five).setOnClickListener(mOnClickListener);
        findViewById(R.id.six).setOnClickListener(mOnClickListener);
        findViewById(R.id.seven).setOnClickListener(mOnClickListener);
        findViewById(R.id.eight).setOnClickListener(mOnClickListener);
        findViewById(R.id.nine).setOnClickListener(mOnClickListener);
        findViewById(R.id.zero).setOnClickListener(mOnClickListener);
        findViewById(R.id.pound).setOnClickListener(mOnClickListener);
        findViewById(R.id.star).setOnClickListener(mOnClickListener);
        // Touches on the keypad container close the soft keyboard for the target view.
        YLinearLayout callMainLlyt = (YLinearLayout) findViewById(R.id.llyt_dial_pan_key);
        callMainLlyt.setIHandleTouchEvent(new YLinearLayout.IHandleTouchEvent() {
            @Override
            public void handleTouchEventCallBack() {
                KeyBoardUtils.closeKeybord(mEtDialTel, getContext());
            }
        });

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only logs the ring stream volume; the tone itself is played on the music stream in
            // ToneTask.
            YLog.i(TAG, "Tone volumn : " + mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
            // Each key starts its DTMF tone first and then sends its key code to the target; the
            // star key sends KEYCODE_PERIOD rather than a star key code.
            switch (v.getId()) {
                case R.id.one:
                    startTone(ToneGenerator.TONE_DTMF_1);
                    onFunctionKey(KeyEvent.KEYCODE_1);
                    break;
                case R.id.two:
                    startTone(ToneGenerator.TONE_DTMF_2);
                    onFunctionKey(KeyEvent.KEYCODE_2);
                    break;
                case R.id.three:
                    startTone(ToneGenerator.TONE_DTMF_3);
                    onFunctionKey(KeyEvent.KEYCODE_3);
                    break;
                case R.id.four:
                    startTone(ToneGenerator.TONE_DTMF_4);
                    onFunctionKey(KeyEvent.KEYCODE_4);
                    break;
                case R.id.five:
                    startTone(ToneGenerator.TONE_DTMF_5);
                    onFunctionKey(KeyEvent.KEYCODE_5);
                    break;
                case R.id.six:
                    startTone(ToneGenerator.TONE_DTMF_6);
                    onFunctionKey(KeyEvent.KEYCODE_6);
                    break;
                case R.id.seven:
                    startTone(ToneGenerator.TONE_DTMF_7);
                    onFunctionKey(KeyEvent.KEYCODE_7);
                    break;
                case R.id.eight:
                    startTone(ToneGenerator.TONE_DTMF_8);
                    onFunctionKey(KeyEvent.KEYCODE_8);
                    break;
                case R.id.nine:
                    startTone(ToneGenerator.TONE_DTMF_9);
                    onFunctionKey(KeyEvent.KEYCODE_9);
                    break;
                case R.id.zero:
                    startTone(ToneGenerator.TONE_DTMF_0);
                    onFunctionKey(KeyEvent.KEYCODE_0);
                    break;
                case R.id.star:
                    startTone(ToneGenerator.TONE_DTMF_S);
                    onFunctionKey(KeyEvent.KEYCODE_PERIOD);
                    break;
                case R.id.pound:
                    startTone(ToneGenerator.TONE_DTMF_P);
                    onFunctionKey(KeyEvent.KEYCODE_POUND);
                    break;
            }
        }
    };

    /**
     * Builds only an ACTION_DOWN event and hands it straight to the target's onKeyDown; with no
     * target the press is logged and dropped, though its tone has already been started.
     */
    private void onFunctionKey(int keycode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        if (mEtDialTel != null) {
            YLog.i(TAG, "onFunctionKey. keycode:" + keycode + ", mEtDialTel:" + mEtDialTel);
            mEtDialTel.onKeyDown(keycode, event);
        } else {
            YLog.i(TAG, "mEtDialTel is null");
        }
    }

    /**
     * Key presses made before this call only play tones.
     */
    public void setEtDialTel(View etDialTel) {
        YLog.i(TAG, "setEtDialTel. etDialTel:" + etDialTel.toString());
        mEtDialTel = etDialTel;
    }

    /**
     * Each key press starts its own AsyncTask, keeping generator creation and playback off the UI
     * thread.
     */
    private void startTone(int dtmfTone) {
        new ToneTask(dtmfTone).execute();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting mVolumn together with the release makes the next tone after reattaching build
        // a new generator even at an unchanged volume.
        if (mTone != null) {
            mTone.release();
            mTone = null;
            mVolumn = -1;
        }
    }

    /**
     * Plays one DTMF tone, first recreating the shared generator when the music volume differs
     * from the one it was built with.
     */
    private class ToneTask extends AsyncTask<Void, Void, Void> {
        private int mKey;

        public ToneTask(int toneKey) {
            mKey = toneKey;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            try {
                int volum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // A new generator is built only on a volume change. Example: stream volume 7 of a
                // maximum 15 gives 7 * 100 / 15 = 46 after integer division.
                if (volum != mVolumn) {
                    mVolumn = volum;
                    if (mTone != null) {
                        mTone.release();
                    }
                    // Volume is the stream index scaled to the generator's 0-100 range.
                    mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, mVolumn * ToneGenerator.MAX_VOLUME
                            / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    YLog.i(TAG, "create Tone volumn : " + mVolumn);
                }
                // Plays the tone for 100 ms; any exception from the block is logged rather than
                // thrown, so a failed tone does not reach the caller.
                mTone.startTone(mKey, 100);
            } catch (Exception e) {
                YLog.e(TAG, e.getLocalizedMessage());
            }
            return null;
        }
    }
}
