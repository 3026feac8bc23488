/*
 * Lets the user enable, disable and reorder either the audio or the video codecs, chosen by an
 * intent extra, and writes the result back through SettingsManager. Settings are read per load,
 * sorted by priority and split into an ordered enabled name list and a disabled name list.
 * Snapshot copies are kept so isDataChange can tell whether the edits differ from what was loaded.
 * The drag list and DisableAdapter move names between the two lists and re-evaluate the save
 * button after each move. saveConfig checks the lists, rewrites enable flags and priorities on the
 * loaded CodecSetting objects and stores them, and leaving with unsaved edits prompts first.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CodecSetting;
import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.settings.drag.DragListAdapter;
import com.lanvilio.videophone.settings.drag.DragListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CodecActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String TAG = "CodecActivity";
    private static final int AUDIO_CODEC = 0x00;
    private static final int VIDEO_CODEC = 0x01;
    /**
     * Intent extra carrying AUDIO_CODEC or VIDEO_CODEC; onCreateCustom falls back to AUDIO_CODEC
     * when it is absent.
     */
    private static final String KEY_CODEC_TYPE = "key_codec_type";

    private int mCodecType;
    /**
     * CodecSetting objects loaded for the current type; saveConfig edits their enable and priority
     * fields in place and passes this list to SettingsManager.
     */
    private List<CodecSetting> mList;
    private TextView mTvSave;
    private DragListView mEnableListView;
    private ListView mDisableListView;
    private DragListAdapter mEnableAdapter;
    private DisableAdapter mDisableAdapter;
    /**
     * Names of enabled codecs in the order shown in the drag list; on save, list position becomes
     * priority.
     */
    private List<String> mEnableList;
    private List<String> mDisableList;
    /**
     * Snapshots of the enabled and disabled names as last loaded; only isDataChange reads them, to
     * decide whether there is anything to save.
     */
    private List<String> mOldEnableList;
    private List<String> mOldDisableList;
    private YDialog mYDialog;

    /**
     * Both starters put a codec type into the intent; the activity reads it once in
     * onCreateCustom, so the type stays fixed for the activity's life.
     */
    public static void startAudioCodec(Activity context) {
        Intent codecIntent = new Intent();
        codecIntent.setClass(context, CodecActivity.class);
        codecIntent.putExtra(KEY_CODEC_TYPE, AUDIO_CODEC);
        context.startActivity(codecIntent);
    }

    public static void startVideoCodec(Activity context) {
        Intent codecIntent = new Intent();
        codecIntent.setClass(context, CodecActivity.class);
        codecIntent.putExtra(KEY_CODEC_TYPE, VIDEO_CODEC);
        context.startActivity(codecIntent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_codec);
        // Must be read before initToolbar and initView, since both branch on the type.
        mCodecType = getIntent().getIntExtra(KEY_CODEC_TYPE, AUDIO_CODEC);
        initToolbar();
        initView();
    }

    private void initView() {
        mEnableListView = (DragListView) findViewById(R.id.enable_listview);
        mDisableListView = (ListView) findViewById(R.id.disable_listview);
        mEnableListView.setEmptyView(findViewById(R.id.enable_empty));
        mDisableListView.setEmptyView(findViewById(R.id.disable_empty));
        // Builds mEnableList and mDisableList, which the adapters below are given, so it has to
        // run before setData.
        updateCodeSetting();
        mEnableAdapter = new DragListAdapter(this);
        mEnableAdapter.setData(mEnableList);
        // The drag list callbacks keep mEnableList in step with what the user does in the list,
        // then refresh the save button.
        mEnableAdapter.setRemoveListener(new DragListAdapter.RemoveListener() {
            @Override
            public void onRemoveListen(String removeData) {
                // A removed enabled codec goes to the end of the disabled list, and both adapters
                // are handed the updated lists so each list view shows the move.
                mEnableList.remove(removeData);
                mDisableList.add(removeData);
                mEnableAdapter.setData(mEnableList);
                mDisableAdapter.setData(mDisableList);
                toShow(isDataChange());
            }

            @Override
            public void onPositionChange(List<String> changeData) {
                // The drag adapter reports the whole reordered list, so mEnableList is replaced
                // wholesale rather than patched by index.
                mEnableList.clear();
                mEnableList.addAll(changeData);
                toShow(isDataChange());
            }
        });
        mDisableAdapter = new DisableAdapter(this);
        mDisableAdapter.setData(mDisableList);
        mEnableListView.setAdapter(mEnableAdapter);
        mDisableListView.setAdapter(mDisableAdapter);
    }

    /**
     * Reads the type's settings for index 0 twice: mList is what saveConfig edits and stores, and
     * codecList is sorted here. Fresh name lists are created on each call, so calling it after a
     * save resets the snapshots.
     */
    private void updateCodeSetting() {
        List<CodecSetting> codecList;
        if (mCodecType == AUDIO_CODEC) {
            mList = SettingsManager.getInstance().getAudioCodecSettings(0);
            codecList = SettingsManager.getInstance().getAudioCodecSettings(0);
        } else if (mCodecType == VIDEO_CODEC) {
            mList = SettingsManager.getInstance().getVideoCodecSettings(0);
            codecList = SettingsManager.getInstance().getVideoCodecSettings(0);
        } else {
            return;
        }
        mEnableList = new ArrayList<String>();
        mDisableList = new ArrayList<String>();
        mOldEnableList = new ArrayList<String>();
        mOldDisableList = new ArrayList<String>();
        // Bubble sort by ascending priority; after pass i the last i+1 entries are in place.
        // Example: priorities 3,1,2 become 1,2,3 in the first pass, as 3 moves past both. Equal
        // priorities are never swapped, so their stored order is kept.
        for (int i = 0; i < codecList.size(); i++) {
            for (int j = 0; j < codecList.size() - i - 1; j++) {
                if (codecList.get(j).priority > codecList.get(j + 1).priority) {
                    CodecSetting tmpEntry = codecList.get(j);
                    codecList.set(j, codecList.get(j + 1));
                    codecList.set(j + 1, tmpEntry);
                }
            }
        }
        // Splits the sorted entries by their enable flag, keeping priority order inside each list
        // and filling the live lists and their snapshots identically.
        for (int i = 0; i < codecList.size(); i++) {
            if (codecList.get(i).enable) {
                mOldEnableList.add(codecList.get(i).name);
                mEnableList.add(codecList.get(i).name);
            } else {
                mOldDisableList.add(codecList.get(i).name);
                mDisableList.add(codecList.get(i).name);
            }
        }
    }

    /**
     * Reports a type-specific analytics event and page start; onPause must end the same page name,
     * so both methods map the type the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String pageName = "";
        if (mCodecType == AUDIO_CODEC) {
            MobclickAgent.onEvent(this, "showAudioCodecSetting");
            pageName = "AudioCodecActivity";
        } else if (mCodecType == VIDEO_CODEC) {
            MobclickAgent.onEvent(this, "showVideoCodecSetting");
            pageName = "VideoCodecActivity";
        } else {
            pageName = "CodecActivity";
        }
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pageName = "";
        if (mCodecType == AUDIO_CODEC) {
            pageName = "AudioCodecActivity";
        } else if (mCodecType == VIDEO_CODEC) {
            pageName = "VideoCodecActivity";
        } else {
            pageName = "CodecActivity";
        }
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * The save action sits in the title bar's right area; it starts disabled because nothing has
     * been edited yet.
     */
    private void initToolbar() {
        mTvSave = (TextView) getTitleView().findViewById(R.id.right_tv);
        mTvSave.setText(R.string.setting_save);
        getTitleView().findViewById(R.id.title_rl_right).setOnClickListener(this);
        if (mCodecType == AUDIO_CODEC) {
            setTitle(R.string.audio_codec);
        } else if (mCodecType == VIDEO_CODEC) {
            setTitle(R.string.video_codec);
        }
        toShow(false);
    }

    /**
     * Enables or greys out the title-bar save action; callers pass the result of isDataChange, or
     * false after a save or on first load.
     */
    public void toShow(boolean flag) {
        if (flag) {
            mTvSave.setTextColor(ContextCompat.getColor(this, R.color.setting_title_right_text));
            getTitleView().findViewById(R.id.title_rl_right).setClickable(true);
        } else {
            mTvSave.setTextColor(ContextCompat.getColor(this, R.color.setting_title_right_text_disable));
            getTitleView().findViewById(R.id.title_rl_right).setClickable(false);
        }
    }

    /**
     * Compares the current lists with the loaded ones, first by size and then name by name in
     * order, so reordering enabled codecs counts as a change. Example: loaded [A, B] and current
     * [B, A] returns true at index 0. Sizes are checked first, so the index loops cannot run past
     * a snapshot.
     */
    private boolean isDataChange() {
        if (mEnableList.size() != mOldEnableList.size())
            return true;
        if (mDisableList.size() != mOldDisableList.size())
            return true;
        for (int i = 0; i < mEnableList.size(); i++) {
            if (!mEnableList.get(i).equals(mOldEnableList.get(i)))
                return true;
        }
        for (int i = 0; i < mDisableList.size(); i++) {
            if (!mDisableList.get(i).equals(mOldDisableList.get(i)))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        YLog.i(TAG, "onClick view:" + v.toString());
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_rl_right:
                saveConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only if every check passes and all three SettingsManager writes succeed; the
     * back dialog uses this to decide whether to close.
     */
    private boolean saveConfig() {
        if (mCodecType == VIDEO_CODEC) {
            // Video only: enabling H264HP while H264BP is disabled is rejected.
            if (mEnableList.contains("H264HP") && mDisableList.contains("H264BP")) {
                ToastUtil.toast(this, R.string.video_codec_only_h264hp_tip);
                return false;
            }
        }
        // At least one codec must stay enabled, for audio as well as video.
        if (mEnableList.size() == 0) {
            ToastUtil.toast(this, R.string.video_code_at_least_one);
            return false;
        }
        // At most one enabled name may contain OPUS-; this check runs for both codec types.
        int opusCount = 0;
        for (String audioCodec : mEnableList) {
            if (audioCodec.contains("OPUS-")) {
                opusCount ++;
                if (opusCount > 1) {
                    ToastUtil.toast(this, R.string.audio_code_opus_only_choose_one);
                    return false;
                }
            }
        }
        // Enabled codecs get priority i+1 from their list position. When H264BP is enabled and not
        // last, every codec after it gets i+2 instead, leaving one priority value unused right
        // after H264BP. Example: [A, H264BP, C, D] gives A=1, H264BP=2, C=4, D=5, while [A,
        // H264BP] gives 1 and 2.
        int nRemainCodecCount = mEnableList.size();
        for(int i = 0; i < mEnableList.size(); i++) {
            if ("H264BP".equals(mEnableList.get(i))) {
                if (i != mEnableList.size() - 1) {
                    nRemainCodecCount = i;
                }
            }

            if(i > nRemainCodecCount) {
                // Matching is by name against every loaded setting, so each enabled name updates
                // any CodecSetting carrying that name.
                for (CodecSetting codecSetting : mList) {
                    if (mEnableList.get(i).equals(codecSetting.name)) {
                        codecSetting.enable = true;
                        codecSetting.priority = i + 2;
                    }
                }
            } else {
                for (CodecSetting codecSetting : mList) {
                    if (mEnableList.get(i).equals(codecSetting.name)) {
                        codecSetting.enable = true;
                        codecSetting.priority = i + 1;
                    }
                }
            }
        }
        // Disabled codecs are marked with priority -1.
        for (int i = 0; i < mDisableList.size(); i++) {
            for (CodecSetting codecSetting : mList) {
                if (mDisableList.get(i).equals(codecSetting.name)) {
                    codecSetting.enable = false;
                    codecSetting.priority = -1;
                }
            }
        }
        // The same edited list is written to indexes 0, 1 and 16. Every write runs even if an
        // earlier one fails, and the save counts only if all three report success.
        boolean saved = false;
        if (mCodecType == AUDIO_CODEC) {
            boolean value0 = SettingsManager.getInstance().setAudioCodecSettings(0, mList);
            boolean value1 = SettingsManager.getInstance().setAudioCodecSettings(1, mList);
            boolean value2 = SettingsManager.getInstance().setAudioCodecSettings(16, mList);
            saved = value0 && value1 && value2;
        } else if (mCodecType == VIDEO_CODEC) {
            boolean value0 = SettingsManager.getInstance().setVideoCodecSettings(0, mList);
            boolean value1 = SettingsManager.getInstance().setVideoCodecSettings(1, mList);
            boolean value2 = SettingsManager.getInstance().setVideoCodecSettings(16, mList);
            saved = value0 && value1 && value2;
        }
        if (saved) {
            ToastUtil.toast(this, R.string.save_success);
            toShow(false);
            // Reloading makes the snapshots match what was just saved, so isDataChange returns
            // false until the next edit.
            updateCodeSetting();
            return true;
        } else {
            ToastUtil.toast(this, R.string.save_fail);
            return false;
        }
    }

    /**
     * With unsaved edits, asks whether to save. Confirming saves and closes only if the save
     * succeeds; a failed check shows its toast and keeps the user on the screen. Declining closes
     * without saving.
     */
    @Override
    public void onBackPressed() {
        if (isDataChange()) {
            mYDialog = new YDialog(this);
            mYDialog.setMessage(R.string.config_save);
            mYDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (saveConfig()) {
                        finish();
                    }
                }
            });
            mYDialog.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            mYDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lists disabled codec names; each row's add button moves its codec to the end of the enabled
     * list.
     */
    private class DisableAdapter extends CommonAdapter<String> {

        public DisableAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored in the view's tag, so the click
            // listener is set again on every bind to point at the current row's name.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_codec_disable_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String content = getDataList().get(position);
            holder.content.setText(content);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mEnableList is rebuilt from the drag adapter's data before appending, so the
                    // new codec lands after the order the drag list holds; it goes last, at the
                    // lowest priority.
                    mDisableList.remove(content);
                    mEnableList.clear();
                    mEnableList.addAll(mEnableAdapter.getDataList());
                    mEnableList.add(content);
                    mEnableAdapter.setData(mEnableList);
                    mDisableAdapter.setData(mDisableList);
                    toShow(isDataChange());
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView add;
            TextView content;

            public ViewHolder(View view) {
                add = (ImageView) view.findViewById(R.id.add);
                content = (TextView) view.findViewById(R.id.content);
            }
        }
    }

}
