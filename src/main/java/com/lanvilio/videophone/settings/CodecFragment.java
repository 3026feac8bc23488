/*
 * Settings entry that opens the codec editor: tapping the audio or the video row starts
 * CodecActivity in that mode. The title-bar right action is hidden because nothing is saved on
 * this screen. Page start and end are reported to MobclickAgent analytics under one fixed name.
 */
package com.lanvilio.videophone.settings;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;

public class CodecFragment extends SettingBaseFragment implements View.OnClickListener{

    private static final String TAG = "CodecFragment";

    @Override
    protected void initView(View view) {
        super.initView(view);
        // mDelegate is the host activity; it owns the title bar and is passed to the CodecActivity
        // starters.
        mDelegate.setTitle(mDelegate.getResources().getString(R.string.setting_codec));
        mDelegate.getTitleView().findViewById(R.id.title_rl_right).setVisibility(View.GONE);
        toShow(false);
        view.findViewById(R.id.rllt_audio_codec).setOnClickListener(this);
        view.findViewById(R.id.rllt_video_codec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        YLog.i(TAG,"onClick view:" + v.toString());
        int viewId = v.getId();
        switch (viewId){
            case R.id.rllt_audio_codec://音频编码
                CodecActivity.startAudioCodec(mDelegate);
                break;
            case R.id.rllt_video_codec://视频编码
                CodecActivity.startVideoCodec(mDelegate);
                break;
            default:
                break;
        }
    }

    /**
     * onResume and onPause must report the same page name so the analytics page is closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CodecFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CodecFragment");
    }
    @Override
    protected int getLayoutResID() {
        return R.layout.setting_codec_layout_main;
    }

}
