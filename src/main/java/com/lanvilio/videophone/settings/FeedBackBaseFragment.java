/*
 * Runs a feedback form with a description, a contact field, an optional log upload and a grid of
 * up to three picked pictures, then packages and uploads it. mUploadList drives the grid: type 0
 * cells hold either the add placeholder (picture type 0) or a picked image (picture type 1), and a
 * type 1 tip row may follow them. Picking goes through an action sheet, a permission request, an
 * album or camera activity and copyPictureToCache, and the processed pictures come back to
 * updateUploadPictureView. Commit compresses the images, writes the form files, optionally zips
 * the logs, zips the upload cache and uploads it under a progress dialog.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.core.imp.UploadPictureManager;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;
import com.lanvilio.videophone.common.wrapper.UploadPictureItem;
import com.lanvilio.videophone.picture.ShowBigPictureActivity;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.HttpClientUtil;
import com.lanvilio.videophone.util.SelectPictureUtils;
import com.lanvilio.videophone.util.ZipUtil;
import com.lanvilio.videophone.view.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackBaseFragment extends BaseFragment<FeedBackActivity> {
    private final static String TAG = "FeedBackBaseFragment";

    /**
     * These values are passed through every initializer and callback to choose the commit rule,
     * the picture cache directory and the upload label.
     */
    public final static int FEEDBACK_FRAGMENT_TYPE_ADVICE = 0;
    public final static int FEEDBACK_FRAGMENT_TYPE_PROBLEM = 1;

    /**
     * Only this many leading characters of the description go into the upload zip's file name.
     */
    private final static int FEEDBACK_UPLOAD_DESCRIBE_MAX_LENGTH = 10;// 上传描述的前n个字符
    private final static int FEEDBACK_UPLOAD_CONTACT_WAY_MAX_LENGTH = 32;// 联系方式的最大长度

    /**
     * This caps the picked images, and mCurrSelectPicCount is compared against it to decide
     * whether the add placeholder is shown.
     */
    public static final int FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT = 3;// 上传图片上限个数

    public static final String FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE = Constant.PATH_UPLOAD_PICTURE_CACHE + "/advice";
    public static final String FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE = Constant.PATH_UPLOAD_PICTURE_CACHE + "/problem";

    /**
     * dealActivityFinishResult matches these request codes to tell an album result from a camera
     * result.
     */
    public static final int REQUEST_CODE_GET_IMAGE = 201;// 从系统相册选择相片
    public static final int REQUEST_CODE_GET_IMAGE_BY_CAMERA = 202;// 拍摄相片

    private RecyclerView mRecyUploadPicture;
    protected FeedBackUploadPictureAdapter mUploadAdapter;
    protected EditText mEtTextDescribe;// 问题描述
    protected EditText mEtContactWay;// 联系方式
    protected RelativeLayout mRllyUploadLog;// 上传日志
    private CheckBox mChkUploadLog;// 上传日志复选框
    protected TextView mTvCommit;// 提交
    protected List<FeedBackUploadListItem> mUploadList;
    private ProgressDialog mProgressDialog;
    /**
     * Number of picked images now in the grid; the album picker is allowed only the remainder up
     * to the limit.
     */
    private int mCurrSelectPicCount = 0;

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_about_feedback_base_layout;
    }

    /**
     * This only builds the list; subclasses call the init helpers after this so that the grid has
     * data to bind.
     */
    @Override
    protected void initView(View view) {
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field makes progressDialog build a fresh dialog on the next commit.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    public void toShow(boolean needShow) {
        if(needShow) {
            mTvCommit.setTextColor(ContextCompat.getColor(mActivity, R.color.setting_title_right_text));
        } else {
            mTvCommit.setTextColor(ContextCompat.getColor(mActivity, R.color.setting_title_right_text_disable));
        }
        // The click listener checks isClickable before it commits, so this flag is the real
        // enabled state, not just the colour.
        mTvCommit.setClickable(needShow);
    }

    /**
     * 根据问题描述、“上传日志”复选框状态及是否有图片选择，决定“提交”按钮是否可点击
     */
    public void setTvCommitStatus(int type) {
        // Example: for the problem type with an empty description, a checked log box whose row is
        // invisible and one picked image, commit is enabled through the image. For the advice type
        // in the same state, commit is disabled.
        int descContentLength = mEtTextDescribe.getText().toString().length();
        boolean isCheckedUploadLog = mRllyUploadLog.getVisibility() == View.VISIBLE && mChkUploadLog.isChecked();
        boolean isExistImageData = false;
        // Only a type 0 cell with picture type 1 counts as an image; the add placeholder has
        // picture type 0.
        for(FeedBackUploadListItem uploadListItem: mUploadList) {
            if(uploadListItem.getmType() == 0
                    && uploadListItem.getmData().getmPictureType() == 1) {
                isExistImageData = true;
                break;
            }
        }

        if(type == FEEDBACK_FRAGMENT_TYPE_PROBLEM) {
            if(descContentLength > 0 || isCheckedUploadLog || isExistImageData) {
                toShow(true);
            } else {
                toShow(false);
            }
        } else {
            if(descContentLength > 0) {
                toShow(true);
            } else {
                toShow(false);
            }
        }
    }

    private void initData() {
        // A fresh list is [add placeholder, tip]; the tip stays last until a picker choice removes
        // it.
        mUploadList = new ArrayList<>();
        addUploadListDefaultImage();
        addUploadListTipText();
    }

    /**
     * 添加上传图片默认图标
     */
    protected void addUploadListDefaultImage() {
        FeedBackUploadListItem feedBackUploadListItem = new FeedBackUploadListItem();
        feedBackUploadListItem.setmType(0);
        UploadPictureItem uploadPictureItem = new UploadPictureItem();
        uploadPictureItem.setmPictureType(0);
        uploadPictureItem.setmImageRes(R.drawable.feedback_upload_picture_add_normal);
        feedBackUploadListItem.setmData(uploadPictureItem);
        mUploadList.add(feedBackUploadListItem);
    }

    /**
     * 在图片上传数据中，添加提示信息
     */
    private void addUploadListTipText() {
        FeedBackUploadListItem feedBackUploadListItem = new FeedBackUploadListItem();
        feedBackUploadListItem.setmType(1);
        feedBackUploadListItem.setmTitle(getResources().getString(R.string.problem_upload_picture_description_hint));
        mUploadList.add(feedBackUploadListItem);
    }

    /**
     * The dialog is created once and reused. It is not cancelable, so the user cannot dismiss it
     * while compression, zipping and upload run.
     */
    public void progressDialog() {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getResources().getString(R.string.upload_start));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            if(!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    protected void initTvCommit(final int fragmentType) {
        // The commit button lives in the host's title bar, not in this fragment's layout.
        mTvCommit = (TextView) mDelegate.getTitleView().findViewById(R.id.right_tv);
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isClickable()) {
                    commit(fragmentType);
                }
            }
        });
    }

    protected void initEtContactWay(final int fragmentType) {
        mEtContactWay = (EditText) findViewById(R.id.et_contact_way);
        // Contact text is capped at 32 characters. Its changes re-evaluate commit even though the
        // rule ignores contact text.
        mEtContactWay.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FEEDBACK_UPLOAD_CONTACT_WAY_MAX_LENGTH)});// 限制输入最大字符为32个字符
        mEtContactWay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setTvCommitStatus(fragmentType);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void initChkUploadLog(final int fragmentType) {
        // Both views must be found before the first status check, because setTvCommitStatus reads
        // them.
        mChkUploadLog = (CheckBox) findViewById(R.id.chk_upload_log);
        mRllyUploadLog = (RelativeLayout) findViewById(R.id.rllt_upload_log);
        mChkUploadLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTvCommitStatus(fragmentType);
            }
        });
    }

    protected void initEtTextDescribe(final int fragmentType) {
        mEtTextDescribe = (EditText) findViewById(R.id.et_text_describe);

        mEtTextDescribe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setTvCommitStatus(fragmentType);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void initRecyUploadPicture(final int fragmentType) {
        mRecyUploadPicture = (RecyclerView) findViewById(R.id.recy_upload_picture);
        // Example: a 1080 px wide screen, a 40 px left inset and 240 px cells give 1040 / 240 = 4
        // columns.
        final int columns = getRecyUploadPictureColumns();
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity,columns);
        mRecyUploadPicture.setLayoutManager(layoutManager);

        mUploadAdapter = new FeedBackUploadPictureAdapter(mActivity);
        mRecyUploadPicture.setAdapter(mUploadAdapter);

        // Picture cells take one span, and the tip row takes the remaining columns - 1 so it sits
        // beside the add cell, e.g. 3 of 4 spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                FeedBackUploadListItem item = mUploadList.get(position);
                if(item.getmType() == 0) {
                    return 1;
                } else {
                    return columns-1;
                }
            }
        });

        mUploadAdapter.setData(mUploadList);

        mUploadAdapter.setOnItemClickListener(new FeedBackUploadPictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index mUploadList directly, so the adapter must hold this same list;
                // clicks on tip rows (type 1) do nothing.
                final FeedBackUploadListItem item = mUploadList.get(position);
                if(item.getmType() == 0) {
                    if(item.getmData().getmPictureType() == 0) {// 点击添加图片按钮，弹出下拉框，选择本地照片、拍摄或取消
                        ActionSheet.createBuilder(mActivity)
                                .setCancelButtonTitle(R.string.cancel)
                                .setOtherButtonTitles(getResources().getString(R.string.camera), getResources().getString(R.string.select_from_album))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Choosing camera or album first removes the trailing tip row,
                                // which leaves the add placeholder as the last item for
                                // updateUploadPictureView to replace.
                                if(mUploadList.size() > 0) {
                                    FeedBackUploadListItem feedBackUploadListItem = mUploadList.get(mUploadList.size() - 1);
                                    if(feedBackUploadListItem != null && feedBackUploadListItem.getmType() == 1) {
                                        mUploadList.remove(feedBackUploadListItem);
                                        mUploadAdapter.setData(mUploadList);
                                    }
                                }
                                // Index 0 is the first other button, the camera; any other index
                                // opens the album.
                                if (index == 0) {
                                    applyCameraPemission();
                                } else {
                                    applyStoragePermission();
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }
                        ).create().show(getFragmentManager());
                    } else {
                        // The cached copy and the item are deleted. The placeholder is missing
                        // only when the limit was reached, so it is re-added before the count
                        // drops. Example: with 3 pictures, removing one gives [p, p, add] and a
                        // count of 2.
                        if(view.getId() == R.id.iv_upload_picture_remove){// 点击图片右上角删除按钮，删除对应图片
                            FileUtils.delete(new File(item.getmData().getmImagePath()));
                            mUploadList.remove(item);
                            if(mCurrSelectPicCount == FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT) {
                                addUploadListDefaultImage();
                            }
                            mCurrSelectPicCount--;
                            mUploadAdapter.setData(mUploadList);
                            setTvCommitStatus(fragmentType);
                        } else {// 点击图片，展示大图
                            // The big-picture viewer receives only the picked images, together
                            // with the tapped item.
                            ArrayList<FeedBackUploadListItem> arrayList = new ArrayList<>();
                            for(FeedBackUploadListItem uploadListItem : mUploadList) {
                                if(uploadListItem.getmType() == 0
                                        && uploadListItem.getmData().getmPictureType() == 1) {
                                    arrayList.add(uploadListItem);
                                }
                            }
                            if(arrayList.size() > 0) {
                                ShowBigPictureActivity.startByUploadPictureData(mActivity,item,arrayList);
                            }
                        }
                    }
                }
            }
        });

    }
    /**
     * This replaces any listener on the host's shared permission helper and keeps the activity
     * open if permission is denied. When permission is granted, the camera result returns to
     * onActivityResult with code 202.
     */
    private void applyCameraPemission(){
        BaseActivity activity = getBaseActivity();
        if(activity != null && activity.getPermissionHelper() != null) {
            PermissionHelper permissionHelper = activity.getPermissionHelper();
            permissionHelper.setFinishActivityIfApplyFail(false);
            permissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                @Override
                public void onAfterApplyAllPermission() {
                    SelectPictureUtils.getByCamera(FeedBackBaseFragment.this, REQUEST_CODE_GET_IMAGE_BY_CAMERA);
                }

                @Override
                public void onClickCancel() {

                }
            });
            permissionHelper.applyPermission(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA);
        } else {
            YLog.w(TAG,"applyCameraPemission: activity or permissionHelper is null");
        }
    }

    private void applyStoragePermission(){
        BaseActivity activity = getBaseActivity();
        if(activity != null && activity.getPermissionHelper() != null) {
            PermissionHelper permissionHelper = activity.getPermissionHelper();
            permissionHelper.setFinishActivityIfApplyFail(false);
            permissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                @Override
                public void onAfterApplyAllPermission() {
                    // Example: with one image already picked, the album may return at most 2 more.
                    SelectPictureUtils.getByAlbum(FeedBackBaseFragment.this,FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT-mCurrSelectPicCount,REQUEST_CODE_GET_IMAGE);
                }

                @Override
                public void onClickCancel() {

                }
            });
            permissionHelper.applyPermission(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_STORAGE);
        } else {
            YLog.w(TAG,"applyCameraPemission: activity or permissionHelper is null");
        }
    }

    /**
     * Returns null when the host is not a BaseActivity, and then both permission requests only log
     * a warning.
     */
    private BaseActivity getBaseActivity(){
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;
    }

    /**
     * RecyclerView 上传图片控件 根据屏幕宽度计算列数
     * */
    private int getRecyUploadPictureColumns() {
        Point point = DisplayUtils.getScreenSize(mActivity);
        // The usable width is the screen width minus the left inset; integer division drops any
        // partial column.
        int columnsScreen = point.x - getResources().getDimensionPixelSize(R.dimen.setting_head_icon_left);
        int columns = columnsScreen / getResources().getDimensionPixelSize(R.dimen.setting_about_upload_picture_item_width);
        return columns;
    }

    /**
     * The processed list arrives asynchronously through the picture observer registered by a
     * subclass, not as a return value.
     */
    protected void copyPictureToCache(List<Uri> uris,String cachePath,boolean isOriginal,boolean isTakePhoto) {
        UploadPictureManager manager = (UploadPictureManager)getAppRuntime().getManager(2);
        manager.reqGetUploadPicturePathList(mActivity,uris,cachePath,isOriginal,isTakePhoto);
    }

    /**
     * The order is: show the dialog, compress the images, then in the compress callback write the
     * files, optionally zip the logs and upload. Each failure ends in closeProgressWithTip.
     */
    protected void commit(final int fragmentType) {


        progressDialog();

        List<String> imageList = new ArrayList<>();
        // Only picked images with a non-empty cached path are sent for compression.
        for(FeedBackUploadListItem item : mUploadList) {
            if(item.getmType() == 0
                    && item.getmData().getmPictureType() == 1
                    && !TextUtils.isEmpty(item.getmData().getmImagePath())) {
                imageList.add(item.getmData().getmImagePath());
            }
        }

        UploadPictureManager manager = (UploadPictureManager) getAppRuntime().getManager(2);
        manager.compressImage(mActivity, imageList, new UploadPictureManager.ImageCompressEvent() {
            @Override
            public void onCompressOver() {
                // The upload cache directory must exist before files are moved and written into
                // it, because upload later zips this folder.
                FileUtils.mkdir(Constant.PATH_UPLOAD_CACHE);
                FeedBackUtil.moveFile(fragmentType);
                FeedBackUtil.writeInfoToFile(mEtTextDescribe.getText().toString(),mEtContactWay.getText().toString());
                FeedBackUtil.writeDeviceInfoToFile(mActivity);

                boolean needCheckUploadLog = mChkUploadLog.isChecked();
                // The checkbox is read even when its row is hidden, so the type test is what keeps
                // advice from zipping logs.
                if (fragmentType == FEEDBACK_FRAGMENT_TYPE_PROBLEM && needCheckUploadLog) {// 如果上传日志的复选框被勾选，则进行打包
                    ZipUtil.ZipTask task = new ZipUtil.ZipTask(new ZipUtil.ZipEvent() {
                        @Override
                        public void onZipOver() {
                            // Zip callbacks can arrive after the fragment has left its activity,
                            // and in that case nothing is uploaded.
                            if (!isAdded()) {
                                return;
                            }

                            upload(fragmentType);
                        }

                        @Override
                        public void onZipFail() {
                            closeProgressWithTip(R.string.log_zip_compress_failure_tip);
                        }
                    });
                    // Hands the log, config, audio-dump and native-log paths plus the zip cache
                    // path to the zip task; the form is uploaded only after it finishes.
                    task.execute(Constant.LANVILIO_LOGCAT_LOG_PATH, Constant.LANVILIO_CONFIG_PATH, SettingsManager.getInstance().getAudioDumpDir(), Constant.LANVILIO_NATIVE_LOG_PATH, Constant.LANVILIO_ZIP_CACHE);
                } else {
                    upload(fragmentType);
                }
            }

            @Override
            public void onCompressFail() {
                YLog.d(TAG,"picture compress failure!");
                closeProgressWithTip(R.string.feedback_commit_fail_tip);
            }
        });
    }

    /** A failed step of the commit closes the progress dialog and shows the tip, unless detached. */
    private void closeProgressWithTip(int tipId) {
        if (!isAdded()) {
            return;
        }
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ToastUtil.toast(mActivity, tipId);
    }

    private void upload(final int fragmentType) {
        // The label goes into the zip file name and, below, into the type sent with the upload.
        String UploadType = "";
        if(fragmentType == FEEDBACK_FRAGMENT_TYPE_PROBLEM) {
            UploadType = "bug";
        } else {
            UploadType = "suggestion";
        }

        String subContent = mEtTextDescribe.getText().toString();
        // Example: "Screen freezes on call" becomes "Screen fre" in the zip name; text of 10
        // characters or fewer, or empty text, is used as is.
        if(!TextUtils.isEmpty(subContent) && subContent.length() > FEEDBACK_UPLOAD_DESCRIBE_MAX_LENGTH) {
            subContent = subContent.substring(0,FEEDBACK_UPLOAD_DESCRIBE_MAX_LENGTH);
        }
        // The zip is written under the app root, outside the upload cache that it packs.
        final String feedZipPath  = Constant.LANVILIO_ROOT + "/" + ZipUtil.getUploadZipFileName(mActivity,UploadType,subContent);

        ZipUtil.ZipTask task = new ZipUtil.ZipTask(new ZipUtil.ZipEvent() {
            @Override
            public void onZipOver() {
                // Each upload callback returns early once the fragment is detached, because each
                // one touches the dialog, the activity or resources.
                HttpClientUtil.HttpClientUploadTask task = new HttpClientUtil.HttpClientUploadTask(mActivity,new HttpClientUtil.HttpClientUploadEvent() {
                    @Override
                    public void onUploadUpdate(int value) {
                        if (!isAdded()) {
                            return;
                        }
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.setProgress(value);
                        }
                    }

                    @Override
                    public void onUploadOver() {
                        if (!isAdded()) {
                            return;
                        }
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Success closes the host and then deletes both the zip and the upload
                        // cache, so the next feedback starts empty.
                        mDelegate.finish();
                        ToastUtil.toast(mActivity,R.string.feedback_commit_success_tip);
                        FileUtils.delete(new File(feedZipPath));
                        FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
                    }

                    @Override
                    public void onUploadFail() {
                        if (!isAdded()) {
                            return;
                        }
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        ToastUtil.toast(mActivity,R.string.feedback_commit_fail_tip);
                        // Failure deletes only the zip and drops the dialog, so the next commit
                        // builds a new dialog and rewrites the cache.
                        FileUtils.delete(new File(feedZipPath));
                    }
                });

                String fileUrl = "https://issues.feedback.example/upload";
                String bugType = "";
                if(fragmentType == FEEDBACK_FRAGMENT_TYPE_PROBLEM) {
                    bugType = "bug";
                } else {
                    bugType = "suggestion";

                }
                // The arguments are the upload address, the zip path and the type label.
                task.execute(fileUrl,feedZipPath,bugType);
            }

            @Override
            public void onZipFail() {
                closeProgressWithTip(R.string.zip_compress_failure_tip);
            }
        });
        // Zips the whole upload cache into feedZipPath; the upload task starts only from this
        // task's completion callback.
        task.execute(Constant.PATH_UPLOAD_CACHE,feedZipPath);
    }

    /**
     * The last list item is taken to be the add placeholder; it is replaced by the new pictures
     * and re-added while the count is under the limit. Example: [add] with a count of 0 plus 2
     * pictures gives [p1, p2, add] and a count of 2; one more gives [p1, p2, p3] and a count of 3.
     */
    protected void updateUploadPictureView(int type,List<FeedBackUploadListItem> data) {// 收到处理后的图片列表，更新上传图片控件
        // An empty result changes nothing.
        if(data.size() > 0) {
            mCurrSelectPicCount += data.size();
            if(mCurrSelectPicCount > FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT) {
                mCurrSelectPicCount = FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT;
            } else {
                if(mUploadList.size() > 0) {
                    mUploadList.remove(mUploadList.size() - 1);
                    mUploadList.addAll(data);
                    if(mCurrSelectPicCount < FEEDBACK_UPLOAD_PICTURE_LIMITE_COUNT) {
                        addUploadListDefaultImage();
                    }
                    mUploadAdapter.setData(mUploadList);
                    setTvCommitStatus(type);
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. An "isFinish" extra closes the whole host activity instead of
     * adding pictures.
     */
    protected void dealActivityFinishResult(int type,int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            if(data != null && data.getBooleanExtra("isFinish",false)) {
                mActivity.finish();
                return;
            }
            List<Uri> uris = new ArrayList<>();
            if (requestCode == REQUEST_CODE_GET_IMAGE){
                if(data == null) {
                    ToastUtil.toast(mActivity,R.string.photo_album_select_error);
                    return;
                }
                // Album results carry the selected file paths under "check_list". Empty paths are
                // skipped, and the "original" flag is passed on to the copy.
                List<String> photos = data.getStringArrayListExtra("check_list");
                boolean isOriginal = data.getBooleanExtra("original",false);
                if(photos != null) {
                    for (String photo : photos){
                        if(!TextUtils.isEmpty(photo)) {
                            uris.add(Uri.fromFile(new File(photo)));
                        }
                    }
                }
                // Each form type keeps its pictures in its own cache subdirectory.
                if(type == FEEDBACK_FRAGMENT_TYPE_ADVICE) {
                    copyPictureToCache(uris,FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE,isOriginal,false);
                } else {
                    copyPictureToCache(uris,FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE,isOriginal,false);
                }
            } else if (requestCode == REQUEST_CODE_GET_IMAGE_BY_CAMERA){
                // The camera writes to the path SelectPictureUtils kept when it was launched, and
                // camera pictures are never marked as original.
                uris.add(Uri.fromFile(new File(SelectPictureUtils.mImagePath)));
                if(type == FEEDBACK_FRAGMENT_TYPE_ADVICE) {
                    copyPictureToCache(uris,FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE,false,true);
                } else {
                    copyPictureToCache(uris,FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE,false,true);
                }
            }
        }
    }
}
