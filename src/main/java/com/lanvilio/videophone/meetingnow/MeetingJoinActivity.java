/*
 * Lets the user join a meeting by ID, either by filling the form by hand or automatically from a
 * web URI intent. initView fills the ID drop-down from stored conference history, restores the
 * last used name, server and camera/mic choices, and sets up two drop-downs: meeting history and
 * server type. joinConference checks the fields, fills in default server addresses, saves the
 * choices through saveSetting and only then starts the call. A UiObserver registered in
 * onCreateCustom and removed in onDestroy finishes the screen once a call this screen started is
 * established.
 */
package com.lanvilio.videophone.meetingnow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.YlUtils;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.ConferenceHistory;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.util.CommonAdapter;
import com.lanvilio.videophone.util.ViewHolder;
import com.lanvilio.videophone.util.WebUriIntent;
import com.lanvilio.videophone.view.DropEditText;

import java.util.ArrayList;
import java.util.List;

public class MeetingJoinActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String TAG = "MeetingJoinActivity";
    private static final String KEY_MEETING_ID = "meeting_id";

    private DropEditText mDropEditID;
    private EditText mEditPassword;
    private EditText mEditName;
    private DropEditText mDropEditServer;
    private EditText mEditServer;
    private SwitchCompat mSwitchOpenCamera;
    private SwitchCompat mSwitchOpenAudio;

    private CommonAdapter<String> mServerAdapter;
    private CommonAdapter<String> mMeetingIDAdapter;

    /**
     * Kept index-aligned with mConferenceHistoryList: entry i is the ID of history record i, which
     * the delete and item-click handlers rely on.
     */
    private List<String> mIdList = new ArrayList<>();
    private boolean isOpenCamera;
    private boolean isOpenAudio;
    private boolean isCloudLogin;
    List<ConferenceHistory> mConferenceHistoryList;
    /**
     * Set only after joinConference hands off the call, so callEstablish ignores calls this screen
     * did not start.
     */
    private boolean isOutGoing = false;

    private UiObserver mUiObserver = new UiObserver() {

        @Override
        public void callEstablish() {
            if (isOutGoing) {
                // stored state: 0 = open, 1 = closed
                int cameraState = isOpenCamera ? 0 : 1;
                Constant.setLastMeetCameraState(cameraState);
                int micState = isOpenAudio ? 0 : 1;
                Constant.setLastMeetMicState(micState);
                finish();
            }
        }
    };

    public static void launcher(Context context) {
        Intent intent = new Intent(context, MeetingJoinActivity.class);
        context.startActivity(intent);
    }

    public static void launcher(Context context, WebUriIntent intent) {
        intent.setClass(context, MeetingJoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        // Without native init the layout is never set, so every view field stays null; onResume
        // repeats this check for the same reason.
        if (!NativeInit.isInited()) {
            return;
        }
        setContentView(R.layout.activity_meeting_now_join);
        setTitle(R.string.join_meeting);
        initView();
        // Registered only after the views exist, since callEstablish reads state that
        // joinConference sets.
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NativeInit.isInited()) {
            return;
        }
        // Runs on every resume, so the switches go back to the last stored states each time the
        // screen returns to the foreground.
        mSwitchOpenCamera.setChecked(Constant.getLastMeetCameraState() == 0);
        mSwitchOpenAudio.setChecked(Constant.getLastMeetMicState() == 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    private void initView() {
        mConferenceHistoryList = ScheduleManager.getInstance().getConfIDHistory();
        for (ConferenceHistory data : mConferenceHistoryList) {
            mIdList.add(data.getConfId());
        }

        mDropEditID = (DropEditText) findViewById(R.id.et_meeting_id);
        // The drop arrow is shown only when there is at least one history ID to pick.
        mDropEditID.initDropImage(mIdList.size() != 0);

        mEditPassword = (EditText) findViewById(R.id.et_password);
        mEditName = (EditText) findViewById(R.id.et_name);
        mDropEditServer = (DropEditText) findViewById(R.id.et_server_type);
        // Server type can only be chosen from the list, so its text is always a list entry, a
        // restored label or the prompt text.
        mDropEditServer.setEditable(false);
        mEditServer = (EditText) findViewById(R.id.et_server);
        mSwitchOpenCamera = (SwitchCompat) findViewById(R.id.open_camera);
        mSwitchOpenAudio = (SwitchCompat) findViewById(R.id.open_audio);
        YlUtils.initHintEditText(mEditPassword);
        findViewById(R.id.btn_join).setOnClickListener(this);

        isCloudLogin = SettingsManager.getInstance().isCloudLogin();
        // Under cloud login the name and server fields are hidden, and joinConference skips every
        // check on them.
        if (isCloudLogin) {
            mEditName.setVisibility(View.GONE);
            mDropEditServer.setVisibility(View.GONE);
            mEditServer.setVisibility(View.GONE);
        } else {
            mEditName.setVisibility(View.VISIBLE);
            mDropEditServer.setVisibility(View.VISIBLE);
        }

        mMeetingIDAdapter = new CommonAdapter<String>(this, R.layout.setting_account_item, mIdList) {
            @Override
            public void convert(ViewHolder holder, final String id) {
                holder.setText(R.id.account_text, id);
                ImageView delImg = (ImageView) holder.getView(R.id.account_del_img);
                delImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleManager.getInstance().deleteConfIDHistory(id);
                        // Removes the history record by the ID's position before the ID itself is
                        // removed, keeping both lists aligned.
                        mConferenceHistoryList.remove(mIdList.indexOf(id));
                        mIdList.remove(id);
                        mMeetingIDAdapter.notifyDataSetChanged();
                        // Hides the drop arrow once the last history entry has been deleted.
                        mDropEditID.initDropImage(!mMeetingIDAdapter.isEmpty());
                    }
                });
            }
        };
        mDropEditID.setAdapter(mMeetingIDAdapter);
        mDropEditID.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onWindowShow() {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mConferenceHistoryList == null || mConferenceHistoryList.size() < position) {
                    YLog.e(TAG, "This is Bug:mConferenceHistoryList == null || mConferenceHistoryList.size() < position");
                    return;
                }
                // Copies the chosen history record into the form; server fields are touched only
                // when they are visible, that is, when not under cloud login.
                ConferenceHistory history = mConferenceHistoryList.get(position);
                mDropEditID.setText(history.getConfId());
                mSwitchOpenCamera.setChecked(history.isOpenCamera());
                mSwitchOpenAudio.setChecked(history.isOpenMic());
                mEditPassword.setText(history.getPassword());
                if (!isCloudLogin) {
                    if ("cloud".equals(history.getType())) {
                        mDropEditServer.setText(getString(R.string.cloud_server));
                    } else if ("yms".equals(history.getType())) {
                        mDropEditServer.setText(getString(R.string.yms_server));
                    }
                    if (!TextUtils.isEmpty(history.getServer())) {
                        mEditServer.setText(history.getServer());
                        mEditServer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Index 0 is always the "server type" placeholder; YMS and cloud entries follow unless the
        // OEM config removes them.
        List<String> serverList = new ArrayList<>();
        serverList.add(getString(R.string.server_type));
        if (!CustomConfig.OemNeedRemoveYmsLogin) {
            serverList.add(getString(R.string.yms_server));
        }
        if (!CustomConfig.OemNeedRemoveCloudLogin) {
            serverList.add(getString(R.string.cloud_server));
        }
        mServerAdapter = new CommonAdapter<String>(this, R.layout.setting_server_item, serverList) {
            @Override
            public void convert(ViewHolder holder, final String server) {
                holder.setText(R.id.server_text, server);
                View delImg = holder.getView(R.id.server_del_img);
                delImg.setVisibility(View.GONE);

            }
        };
        mDropEditServer.setAdapter(mServerAdapter);
        mDropEditServer.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onWindowShow() {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (the placeholder) clears the type and hides the address field; any
                // other position shows it. Position 2 uses the OEM cloud default address as the
                // hint when one is set, otherwise the generic prompt.
                if (position == 0) {
                    mDropEditServer.setText("");
                    mEditServer.setVisibility(View.GONE);
                } else {
                    mEditServer.setVisibility(View.VISIBLE);
                    if (position == 1) {
                        mEditServer.setHint(R.string.please_input_server_address);
                    } else if (position == 2) {
                        if (!TextUtils.isEmpty(CustomConfig.OemJoinMeetingCloudDefaultAddress)) {
                            mEditServer.setHint(CustomConfig.OemJoinMeetingCloudDefaultAddress);
                        } else {
                            mEditServer.setHint(R.string.please_input_server_address);
                        }
                    }
                }
            }
        });

        WebUriIntent webUriIntent = new WebUriIntent(getIntent());
        // A scheme means the screen was opened from a web URI: the form is filled from it and the
        // join starts immediately, with no tap needed.
        if (!TextUtils.isEmpty(webUriIntent.getScheme())) {
            mSwitchOpenCamera.setChecked(webUriIntent.isOpenCamera());
            mSwitchOpenAudio.setChecked(webUriIntent.isOpenMic());
            mDropEditID.setText(webUriIntent.getNumber());
            mEditPassword.setText(webUriIntent.getPassword());
            // With no stored meeting name, the device brand is used so that the name check in
            // joinConference passes.
            if (TextUtils.isEmpty(Constant.getLastMeetName())) {
                mEditName.setText(Build.BRAND);
            } else {
                mEditName.setText(Constant.getLastMeetName());
            }
            mDropEditServer.setVisibility(View.VISIBLE);
            if ("cloud".equals(webUriIntent.getServerType())) {
                mDropEditServer.setText(getString(R.string.cloud_server));
            } else if("yms".equals(webUriIntent.getServerType())) {
                mDropEditServer.setText(getString(R.string.yms_server));
            } else { // do default
                mDropEditServer.setText(getString(R.string.yms_server));
            }
            mEditServer.setVisibility(View.VISIBLE);
            mEditServer.setText(webUriIntent.getServerAddress());
            joinConference();
        } else {
            mSwitchOpenCamera.setChecked(Constant.getLastMeetCameraState() == 0);
            mSwitchOpenAudio.setChecked(Constant.getLastMeetMicState() == 0);

            mEditName.setText(Constant.getLastMeetName());

            if (!isCloudLogin) {
                String lastMeetServerAddress = Constant.getLastMeetServerAddress();
                if (!TextUtils.isEmpty(lastMeetServerAddress)) {
                    mEditServer.setText(lastMeetServerAddress);
                    mEditServer.setVisibility(View.VISIBLE);
                    if ("cloud".equals(Constant.getLastMeetServerType())) {
                        mDropEditServer.setText(getString(R.string.cloud_server));
                    } else if ("yms".equals(Constant.getLastMeetServerType())) {
                        mDropEditServer.setText(getString(R.string.yms_server));
                    }
                } else {
                    // The prompt text fills the type field; joinConference treats it the same as
                    // an empty type and refuses to join.
                    mDropEditServer.setText(getString(R.string.please_input_server_type));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_join) {
            joinConference();
        }
    }

    private void joinConference() {
        YLog.i(TAG, "btn_join Click");
        // Reads every field first and stores the switch values in the fields that callEstablish
        // and saveSetting use later.
        String id = mDropEditID.getText();
        String password = mEditPassword.getText().toString();
        String name = mEditName.getText().toString();
        String serverType = mDropEditServer.getText();
        String serverAddress = mEditServer.getText().toString();
        isOpenCamera = mSwitchOpenCamera.isChecked();
        isOpenAudio = mSwitchOpenAudio.isChecked();
        if (TextUtils.isEmpty(id)) {
            ToastUtil.toast(this, getString(R.string.tip_meeting_id_empty));
            YLog.i(TAG, "btn_join id is empty");
            return;
        }
        // Checks run in this order: type, then name, then address. The first one that fails shows
        // a toast and stops the join.
        if (!isCloudLogin) {
            if (serverType.equals("") || serverType.equals(getString(R.string.please_input_server_type))) {
                ToastUtil.toast(this, R.string.please_input_server_type);
                YLog.i(TAG, "btn_join serverType is empty");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.toast(this, getString(R.string.tip_name_empty));
                YLog.i(TAG, "btn_join name is empty");
                return;
            }
            // Example: type "YMS" with an empty address takes OemJoinMeetingYMSDefaultAddress; if
            // that default is also empty, the next check stops the join. Only the YMS choice is
            // rejected when the address is still empty.
            if (serverType.equals(getString(R.string.cloud_server)) && TextUtils.isEmpty(serverAddress)) {
                serverAddress = CustomConfig.OemJoinMeetingCloudDefaultAddress;
            }
            if (serverType.equals(getString(R.string.yms_server)) && TextUtils.isEmpty(serverAddress)) {
                serverAddress = CustomConfig.OemJoinMeetingYMSDefaultAddress;
            }
            if (serverType.equals(getString(R.string.yms_server)) && TextUtils.isEmpty(serverAddress)) {
                ToastUtil.toast(this, getString(R.string.tip_server_address_empty));
                YLog.i(TAG, "btn_join serverType is empty");
                return;
            }
        }

        // Must run before the call, because the server type passed in is read back from what
        // saveSetting has just stored.
        saveSetting();
        CallUtils.joinMeetingById(this, id, password, name, serverAddress, isOpenCamera, isOpenAudio,
                Constant.getLastMeetServerType());
        // Marks that a call was started, so the later callEstablish event saves state and closes
        // this screen.
        isOutGoing = true;
    }

    private void saveSetting() {
        String serverAddress = mEditServer.getText().toString();
        String password = mEditPassword.getText().toString();
        String serverType = mDropEditServer.getText();
        String id = mDropEditID.getText();

        // Maps the shown label back to the stored "yms" or "cloud" token; any other text (prompt,
        // empty) leaves the previously stored type unchanged.
        if (!TextUtils.isEmpty(serverType)) {
            if (serverType.equals(getString(R.string.yms_server))) {
                Constant.setLastMeetServerType("yms");
            } else if (serverType.equals(getString(R.string.cloud_server))) {
                Constant.setLastMeetServerType("cloud");
            }
        }
        Constant.setIdLastMeetName(mEditName.getText().toString());
        Constant.setLastMeetServerAddress(serverAddress);
        // 设置记忆直接入会
        SettingsManager sm = SettingsManager.getInstance();
        sm.setCameraOpen(isOpenCamera);
        sm.setAudioOpen(isOpenAudio);
    }

}
