/*
 * Developer settings screen with two switches that store each toggle at once and a
 * translation-update entry shown only when developer mode is enabled. It also offers a log export
 * to external storage and rows that trigger test crashes and an ANR through the crash-report
 * library. initView wires each clickable row to this fragment's onClick, which dispatches by view
 * id. There is no save step, so the title-bar text is hidden.
 */
package com.lanvilio.videophone.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.Constant;

import ylLogic.JavaInterface;

public class DevelopFragment extends SettingBaseFragment implements View.OnClickListener {

    private SwitchCompat mSwitchForegroundService;
    private SwitchCompat mSwitchAutoAnswer;

    private View mTranslateContainer;
    private View mContainerExportLog;
    private View mNativeCrashTestContainer;
    private View mJavaCrashTestContainer;
    private View mAnrTestContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // mTvSave is inherited; it is hidden here because every option on this screen takes effect
        // immediately.
        mTvSave = (TextView) mDelegate.getTitleView().findViewById(R.id.right_tv);
        mTvSave.setVisibility(View.INVISIBLE);

        mSwitchForegroundService = view.findViewById(R.id.switch_foreground_server);
        mSwitchForegroundService.setChecked(Constant.isOpenForegroundService());
        // Each toggle is written straight through to Constant, with no confirmation or save step.
        mSwitchForegroundService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.setOpenForegroundServer(b);
            }
        });

        mSwitchAutoAnswer = view.findViewById(R.id.switch_auto_answer);
        mSwitchAutoAnswer.setChecked(SettingsManager.getInstance().isAutoAnswer());
        // Auto answer is stored in SettingsManager as soon as the switch changes.
        mSwitchAutoAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingsManager.getInstance().setAutoAnswer(b);
            }
        });


        mTranslateContainer = view.findViewById(R.id.rllt_about_update_translate);
        // Read once when the view is built, so the translate row's visibility does not change
        // while this screen stays open.
        boolean developEnable = SettingsManager.getInstance().getDevelopEnable();
        mTranslateContainer.setVisibility(developEnable ? View.VISIBLE : View.GONE);
        mTranslateContainer.setOnClickListener(this);

        mContainerExportLog = view.findViewById(R.id.rllt_export_log);
        mContainerExportLog.setOnClickListener(this);

        mNativeCrashTestContainer = view.findViewById(R.id.rllt_navite_crash_test);
        mNativeCrashTestContainer.setOnClickListener(this);

        mJavaCrashTestContainer = view.findViewById(R.id.rllt_java_crash_test);
        mJavaCrashTestContainer.setOnClickListener(this);

        mAnrTestContainer = view.findViewById(R.id.rllt_anr_test);
        mAnrTestContainer.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_develop_port_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rllt_about_update_translate:
                TranslateUpdateActivity.start(getActivity());
                break;
            case R.id.rllt_export_log:
                exportLog();
                break;
            // These rows call the crash-report library's test methods to force a native crash, a
            // Java crash and an ANR, so crash capture can be checked.
            case R.id.rllt_navite_crash_test:
                CrashReport.testNativeCrash();
                break;
            case R.id.rllt_java_crash_test:
                CrashReport.testJavaCrash();
                break;
            case R.id.rllt_anr_test:
                CrashReport.testANRCrash();
                break;
        }


    }

    /**
     * Needs storage permission first. If it is missing, the request is started and the method
     * returns, so the user must tap export again once it is granted. The copy runs as a ThreadPool
     * job whose run always returns null, so finish shows the same toast without checking the
     * copy's outcome.
     */
    private void exportLog() {
        PermissionHelper permissionHelper = ((BaseActivity) getActivity()).getPermissionHelper();
        if (!PermissionHelper.isGranted(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_STORAGE.permission, getActivity())) {
            permissionHelper.applyPermission(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_STORAGE);
            return;
        }

        ThreadPool.post(new Job<Object>("copyDir") {
            @Override
            public Object run() {
                // Copies the log folder under JavaInterface's work directory into a log folder on
                // external storage, which checkAndCreateDir prepares first.
                FileUtils.copyDir(JavaInterface.getInstance().getWorkDir() + "/log",
                        FileUtils.checkAndCreateDir(Environment.getExternalStorageDirectory().getPath() + "/Lanvilio VCM/log"));
                return null;
            }

            @Override
            public void finish(Object result) {
                // The application context from AppWrapper is used rather than getActivity(), which
                // may be null if the fragment has detached by the time the job finishes.
                ToastUtil.toast(AppWrapper.getApp(), "导出成功， 路径Lanvilio VCM/log");
            }
        });
    }

}
