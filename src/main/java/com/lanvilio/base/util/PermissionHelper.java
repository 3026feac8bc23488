/*
 * Asks an Activity for runtime permissions one at a time and reports when the whole batch is
 * granted. applyPermission stores a list of PermissionModel entries and requests the first one not
 * yet granted. The Activity must forward onRequestPermissionsResult and onActivityResult here so
 * the chain can go on. Each grant triggers a recheck and the next request, and
 * onAfterApplyAllPermission fires once every entry is granted. A denial shows a dialog that leads
 * to the app's settings page or cancels, which may finish the Activity. Notification policy access
 * goes through a settings screen instead of the runtime permission dialog.
 */
package com.lanvilio.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanvilio.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于权限变化记录，
 * 1、接收权限请求结果
 * 2、返回结果
 * 2.1、通过接口回调的方法通知调用者
 * 2.2、如果用户拒绝，则弹窗提示用户去设置界面打开应用的权限
 * 2.3、检查是否该权限用户已经授权
 * 使用者使用步骤
 * 1、创建PermissionHelper对象
 * 2、调用PermissionHelper的applyPermission方法
 * 3、将该Activity的onActivityResult方法转发到该类的onActivityResult方法中
 * 4、将该Activity的onRequestPermissionsResult方法转发到该类的onRequestPermissionsResult方法中
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Request code passed to the overlay settings screen by requestShowOverlay; it differs from
     * the model codes 100 to 111 and from the app-settings code 12345, so results cannot be
     * confused.
     */
    public static final int REQUEST_CODE_OVERLAY_WINDOW = 10089;
    private static final boolean mIsOpen = true;
    /**
     * Its static models stay null until init runs, so init must be called before any of them is
     * passed to applyPermission; each model gets a distinct request code from 100 to 111.
     */
    public static class PermissionModelFactory {
        public static PermissionModel PERMISSION_MODE_CONTACTS;
        public static PermissionModel PERMISSION_MODE_PHONE;
        public static PermissionModel PERMISSION_MODE_CAMERA;
        public static PermissionModel PERMISSION_MODE_AUDIO;
        public static PermissionModel PERMISSION_MODE_SHORTCUT;
        public static PermissionModel PERMISSION_MODE_STORAGE;
        public static PermissionModel PERMISSION_MODE_FLOAT;
        public static PermissionModel PERMISSION_MODE_READ_CALENDAR;
        public static PermissionModel PERMISSION_MODE_WRITE_CALENDAR;
        public static PermissionModel PERMISSION_MODE_READ_PHONE_STATE;
        public static PermissionModel PERMISSION_MODE_ACCESS_NOTIFICATION_POLICY;
        public static PermissionModel PERMISSION_MODE_READ_PHONE_NUMBERS;

        /**
         * Builds fresh objects on every call, so lists that already hold the previous models keep
         * the old instances; the READ_PHONE_NUMBERS model reuses the read-phone-state name and tip
         * strings.
         */
        public static void init(Context context) {
            PERMISSION_MODE_CONTACTS = new PermissionModel(context.getString(R.string.permission_contacts), Manifest.permission.READ_CONTACTS,context.getString(R.string.permission_contacts_tip), 100);
            PERMISSION_MODE_PHONE = new PermissionModel(context.getString(R.string.permission_call_phone),Manifest.permission.CALL_PHONE,context.getString(R.string.permission_call_phone_tip), 101);
            PERMISSION_MODE_CAMERA = new PermissionModel(context.getString(R.string.permission_camera), Manifest.permission.CAMERA, context.getString(R.string.permission_camera_tip), 102);
            PERMISSION_MODE_AUDIO = new PermissionModel(context.getString(R.string.permission_audio), Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_audio_tip), 103);
            PERMISSION_MODE_SHORTCUT = new PermissionModel(context.getString(R.string.permission_shortcut),"com.android.launcher.permission.INSTALL_SHORTCUT",context.getString(R.string.permission_shortcut_tip), 104);
            PERMISSION_MODE_STORAGE = new PermissionModel(context.getString(R.string.permission_storage),Manifest.permission.WRITE_EXTERNAL_STORAGE,context.getString(R.string.permission_storage_tip), 105);
            PERMISSION_MODE_FLOAT = new PermissionModel(context.getString(R.string.permission_float),Manifest.permission.SYSTEM_ALERT_WINDOW,context.getString(R.string.permission_float_tip), 106);
            PERMISSION_MODE_READ_CALENDAR = new PermissionModel(context.getString(R.string.permission_read_calendar),Manifest.permission.READ_CALENDAR,context.getString(R.string.permission_read_calendar_tip), 107);
            PERMISSION_MODE_WRITE_CALENDAR = new PermissionModel(context.getString(R.string.permission_write_calendar),Manifest.permission.WRITE_CALENDAR,context.getString(R.string.permission_write_calendar_tip), 108);
            PERMISSION_MODE_READ_PHONE_STATE = new PermissionModel(context.getString(R.string.permission_read_phone_state),Manifest.permission.READ_PHONE_STATE,context.getString(R.string.permission_read_phone_state_tip), 109);
            PERMISSION_MODE_ACCESS_NOTIFICATION_POLICY = new PermissionModel(context.getString(R.string.permission_access_notification_policy),Manifest.permission.ACCESS_NOTIFICATION_POLICY,context.getString(R.string.permission_access_notification_policy_tip), 110);
            PERMISSION_MODE_READ_PHONE_NUMBERS = new PermissionModel(context.getString(R.string.permission_read_phone_state),Manifest.permission.READ_PHONE_NUMBERS,context.getString(R.string.permission_read_phone_state_tip), 111);
        }
    }

    /**
     * onAfterApplyAllPermission fires when every model in the current batch is granted, or at once
     * below API 23; onClickCancel fires when the user presses cancel in the denial dialog, before
     * the Activity may be finished.
     */
    public interface OnApplyPermissionListener {
        void onClickCancel();
        void onAfterApplyAllPermission();
    }

    /**
     * name is shown in the denial dialog, permission is the string that is checked and requested,
     * and requestCode is how results coming back are matched to this model.
     */
    public static class PermissionModel {
        public String name;
        public String permission;
        public String explain;
        public int requestCode;

        public PermissionModel(String name, String permission, String explain, int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
    }

    private Activity mActivity;
    private OnApplyPermissionListener mOnApplyPermissionListener;
    /**
     * The current batch, replaced by each applyPermission call; its order is the order in which
     * permissions are requested.
     */
    private List<PermissionModel> mPermissionModels = new ArrayList<>();
    /**
     * When true, the Activity is finished if the user cancels the denial dialog or comes back from
     * settings without the needed grants.
     */
    private boolean mFinishActivityIfApplyFail = true;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener onApplyPermissionListener)
    {
        mOnApplyPermissionListener = onApplyPermissionListener;
    }

    public void setFinishActivityIfApplyFail(boolean isFinish)
    {
        mFinishActivityIfApplyFail = isFinish;
    }
    /**
     * 请求授权
     */
    private void applyPermissions() {
        // Continues the chain after a grant: it requests only the first ungranted model and
        // returns, so at most one system request is pending at a time. A Throwable is logged and
        // swallowed, leaving the listener uncalled.
        try {
            for (PermissionModel p : mPermissionModels) {
                if (getGranted(p.permission,mActivity) != PackageManager.PERMISSION_GRANTED)
                {
                    prvApplyPermission(p);
                    return;
                }
            }
            if (mOnApplyPermissionListener != null) {
                mOnApplyPermissionListener.onAfterApplyAllPermission();
            }
        } catch (Throwable e) {
           Log.e(TAG, "", e);
        }
    }

    /**
     * 发起权限申请，当前只有6.0及其以上版本才需要权限申请。
     * 本方法仅申请未授权的权限，已授权的权限不进行授权请求。
     * <p/>
     * 注意：当系统为6.0以下时，直接调用onApplyPermissionListener.onAfterApplyAllPermission()
     *
     * @param permissions 需要验证的权限列表
     */
    public void applyPermission(List<PermissionModel> permissions) {
        // Below API 23 the list is not stored and the listener is called at once. Example: with
        // [CAMERA granted, STORAGE not granted], STORAGE is requested with code 105 and the
        // listener waits for the forwarded result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionModels.clear();
            mPermissionModels.addAll(permissions);
            for (PermissionModel p : mPermissionModels) {
                if (getGranted(p.permission,mActivity) != PackageManager.PERMISSION_GRANTED) {
                    prvApplyPermission(p);
                    return;
                }
            }
        }
        if (mOnApplyPermissionListener != null) {
            mOnApplyPermissionListener.onAfterApplyAllPermission();
        }
    }

    public void prvApplyPermission(PermissionModel permission) {
        // Notification policy access has no runtime dialog, so the settings screen is opened
        // instead, and its result arrives in onActivityResult under the model's request code.
        if (Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission.permission)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            mActivity.startActivityForResult(intent, permission.requestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission.permission}, permission.requestCode);
        }
    }

    /**
     * 发起权限申请，当前只有6.0及其以上版本才需要权限申请。
     * 本方法仅申请未授权的权限，已授权的权限不进行授权请求。
     * <p/>
     * 注意：当系统为6.0以下时，直接调用onApplyPermissionListener.onAfterApplyAllPermission()
     *
     * @param permissions 需要验证的权限
     */
    public void applyPermission(PermissionModel permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionModels.clear();
            mPermissionModels.add(permissions);
            // The empty branch is deliberate: an already granted permission falls through to the
            // listener call below.
            if (getGranted(permissions.permission,mActivity) == PackageManager.PERMISSION_GRANTED) {
            } else {
                prvApplyPermission(permissions);
                return;
            }
        }
        if (mOnApplyPermissionListener != null) {
            mOnApplyPermissionListener.onAfterApplyAllPermission();
        }
    }

    private static int getTargetSdkCode(Context context)
    {
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            return appInfo.applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // If the package lookup fails, the fallback of API 23 makes getGranted use the
        // PackageManager check path.
        return Build.VERSION_CODES.M;
    }
    /**
     * Returns PERMISSION_GRANTED (0) or a negative value. For a target of API 23 or higher,
     * notification policy access yields -1 when not granted but stays 0 on devices below API 23;
     * other permissions use PackageManager.checkPermission. For lower targets, PermissionChecker
     * also takes app-op denials into account.
     */
    private static int getGranted(String permission,Context context)
    {
        int retValue = 0;
        if(getTargetSdkCode(context) >= Build.VERSION_CODES.M)
        {
            if(Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission))
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        retValue = -1;
                    }
                }
            }
            else {
                retValue = context.getPackageManager().checkPermission(permission, context.getPackageName());
            }
        }else{
            retValue = PermissionChecker.checkSelfPermission(context, permission);
        }
        return retValue;
    }

    /**
     * 判断该权限是否用户已经授权过
     *
     * @param permission 权限
     */
    public static boolean isGranted(String permission,Context context) {

        return getGranted(permission,context) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 将{@link Activity#onRequestPermissionsResult(int, String[], int[])}的结果传到这里。
     * <p/>
     * 1、如果用户同意，则判断是否还有其他未授权的权限，有则申请其他未授权的权限，没有则调用onApplyPermissionListener.onAfterApplyAllPermission()
     * 2、如果用户拒绝，则弹窗提示用户需要手动去设置界面打开应用的权限
     */
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are matched to a model by request code, and only the first match is handled.
        // Only grantResults[0] is read, because each request carries a single permission.
        for (PermissionModel permission : mPermissionModels) {
            if (permission.requestCode == requestCode) {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //去设置界面打开权限
                    TextView tv = (TextView) View.inflate(mActivity, R.layout.bs_dialog_permission_text, null);
                    tv.setText(mActivity.getString(R.string.bs_apply_permission_tip, permission.name));
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(R.string.bs_apply_permission)
                            .setView(tv)
                            .setPositiveButton(R.string.bs_to_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
                                }
                            })
                            .setNegativeButton(R.string.bs_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                     if(mOnApplyPermissionListener != null)
                                     {
                                         mOnApplyPermissionListener.onClickCancel();
                                     }
                                    if(mFinishActivityIfApplyFail && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                }
                            });
                    // Not cancelable, so the user has to pick either settings or cancel, and one
                    // of the two paths is always taken.
                    builder.setCancelable(false);
                    builder.create().show();

                    // While the dialog shows, if the system would still show a rationale (denied
                    // without "don't ask again"), the next model is requested when it is
                    // ungranted. Example: in [A, B, C], a denial of A at index 0 gives
                    // nextPosition 1, so B is requested; C is not reached from this step.
                    int nextPosition = mPermissionModels.indexOf(permission)+1;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission.permission) && nextPosition < mPermissionModels.size()){
                        PermissionModel nextPermission = mPermissionModels.get(nextPosition);
                        if(!isGranted(nextPermission.permission,mActivity)) {
                            prvApplyPermission(nextPermission);
                        }
                    }
                } else {
                    // After a grant the whole batch is rechecked: either everything is done, or
                    // applyPermissions requests the next ungranted model.
                    if (isAllRequestedPermissionGranted()) {
                        if (mOnApplyPermissionListener != null) {
                            mOnApplyPermissionListener.onAfterApplyAllPermission();
                        }
                    } else {
                        applyPermissions();
                    }
                }
                break;
            }
        }
    }

    /**
     * 将{@link Activity#onActivityResult(int, int, Intent)}的结果传到这里，这里用于解析是否从设置界面返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the app settings page opened by the denial dialog: the full batch is
        // checked again, since the user may have changed any permission there.
        if (requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE) {
            //检查是否还有未授权的权限
            if (isAllRequestedPermissionGranted()) {
                if (mOnApplyPermissionListener != null) {
                    mOnApplyPermissionListener.onAfterApplyAllPermission();
                }
            } else {
                if(mFinishActivityIfApplyFail)
                {
                    mActivity.finish();
                }
            }
        } else {
            // Any other code is matched only against notification-policy models. A grant continues
            // the chain; otherwise the Activity is finished when the flag is set. Codes that match
            // nothing are ignored.
            for (PermissionModel p : mPermissionModels) {
                if (p.requestCode == requestCode && Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(p.permission)) {
                    if (isGranted(p.permission, mActivity)) {
                        applyPermissions();
                    } else if (mFinishActivityIfApplyFail) {
                        mActivity.finish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 检查是否所有申请的权限都已经获取
     */
    private boolean isAllRequestedPermissionGranted() {
        // An empty batch counts as fully granted and returns true.
        for (PermissionModel model : mPermissionModels) {
            if (getGranted(model.permission, mActivity) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Request code for the app details settings page; it must not equal any model's request code,
     * or onActivityResult would take the wrong branch.
     */
    private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 12345;


    /**
     * Returns false, after logging, when the settings screen cannot be started, for example when
     * no Activity handles the intent.
     */
    private boolean openApplicationSettings(int requestCode) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mActivity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return false;
    }

    /**
     * 通过申请的权限名称，查找对应的权限说明
     * @param permission 权限名称
     * @return 权限说明
     */
    private String findPermissionExplain(String permission)
    {
        // Returns the explain text of the first model whose permission string is equal, or null
        // when none matches or the batch is empty.
        String retValue = null;
        if(mPermissionModels != null) {
            for(PermissionModel model:mPermissionModels)
            {
                if(model != null && model.permission != null) {
                    if (model.permission.equals(permission)) {
                        retValue = model.explain;
                        break;
                    }
                }
            }
        }
        return retValue;
    }

    private String findPermissionName(String permission)
    {
        // Same lookup as findPermissionExplain, but returns the display name.
        String retValue = null;
        if(mPermissionModels != null) {
            for(PermissionModel model:mPermissionModels)
            {
                if(model != null && model.permission != null) {
                    if (model.permission.equals(permission)) {
                        retValue = model.name;
                        break;
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Opens the overlay settings only when overlay is not yet allowed; the result reaches the
     * Activity with REQUEST_CODE_OVERLAY_WINDOW, which none of the factory models use.
     */
    public static void requestShowOverlay(Activity mActivity) {
        if(!OverlayWindowPermissionUtils.canOverlay(mActivity)) {
            OverlayWindowPermissionUtils.jump2Setting(mActivity, REQUEST_CODE_OVERLAY_WINDOW);
        }
    }
}
