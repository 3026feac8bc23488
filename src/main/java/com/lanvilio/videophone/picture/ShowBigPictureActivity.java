/*
 * Shows feedback pictures full screen in a swipeable pager, opening at the tapped one.
 * startByUploadPictureData packs the tapped item and the whole list into the intent.
 * onCreateCustom reads them back, builds the pager and adapter, then fills the adapter and jumps
 * to the tapped item's page. Selecting a page resets that page's zoom.
 */
package com.lanvilio.videophone.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;
import com.lanvilio.lib.ylalbum.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowBigPictureActivity extends BaseActivity {

    private final static String TAG = ShowBigPictureActivity.class.getSimpleName();

    /**
     * Intent extra keys; the launcher and onCreateCustom must agree on them, since the items
     * travel as parcelables.
     */
    private static final String KEY_PATH_LIST = "path_list";
    private static final String KEY_PATH = "path";

    private ViewPager mViewPager;
    private ShowBigPictureAdapter mAdapter;
    private FeedBackUploadListItem mUploadPictureData;
    private ArrayList<FeedBackUploadListItem> mUploadPictureDatas;

    /**
     * path is the tapped item and pathList every item to page through; if either is null the
     * screen opens with an empty pager.
     */
    public static void startByUploadPictureData(Activity activity, FeedBackUploadListItem path,
                                                ArrayList<FeedBackUploadListItem> pathList) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PATH, path);
        intent.putParcelableArrayListExtra(KEY_PATH_LIST, pathList);
        intent.setClass(activity, ShowBigPictureActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_big_picture);
        Intent intent = getIntent();
        mUploadPictureData = (FeedBackUploadListItem) intent.getParcelableExtra(KEY_PATH);
        mUploadPictureDatas = intent.getParcelableArrayListExtra(KEY_PATH_LIST);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_page);
        mAdapter = new ShowBigPictureAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetZoom(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initData();
    }

    /**
     * Finds the page by the Integer tag the adapter sets on each page view; a page not yet built
     * gives null and is skipped.
     */
    private void resetZoom(int position) {
        View view = mViewPager.findViewWithTag(position);
        if (view != null) {
            // 初始化定位点
            PinchImageView pinchImageView = (PinchImageView) view.findViewById(R.id.iv_big_picture);
            pinchImageView.reset();
        }
    }

    private void initData() {
        if (mUploadPictureData == null || mUploadPictureDatas == null) {
            return;
        }
        showChatRecordListImage();
    }

    private void showChatRecordListImage() {
        List<FeedBackUploadListItem> datas = new ArrayList<>();
        datas.addAll(mUploadPictureDatas);
        mAdapter.updateData(datas);
        // Start page is the first item whose image path equals the tapped one's: for paths a, b, c
        // with b tapped it is 1, and with no match it stays 0.
        int clickPosition = 0;
        for (int i = 0; i < mUploadPictureDatas.size(); i++) {
            if (mUploadPictureDatas.get(i).getmData().getmImagePath().equals(mUploadPictureData.getmData().getmImagePath())) {
                clickPosition = i;
                break;
            }
        }
        // false jumps straight to the page with no scroll animation.
        mViewPager.setCurrentItem(clickPosition, false);
    }
}
