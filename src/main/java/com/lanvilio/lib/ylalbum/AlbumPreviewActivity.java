/*
 * Full-screen pager for previewing images and toggling which ones are selected. launcher passes
 * the full image list through TempValueManager under a key, along with the current path, the
 * selected list and the original flag. onCreate rebuilds these, opens the pager at the current
 * image and fills a horizontal strip with thumbnails of the selected images. Tapping the title-bar
 * check adds or removes the current image, keeping mCheckList, the strip's children and the send
 * and original controls in step. Each finish returns RESULT_OK with the selection, the original
 * flag and whether send was pressed.
 */
package com.lanvilio.lib.ylalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.lib.ylalbum.model.UriImage;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;
import com.lanvilio.lib.ylalbum.utils.SDCardUtils;
import com.lanvilio.lib.ylalbum.utils.TempValueManager;
import com.lanvilio.lib.ylalbum.view.Attrs;
import com.lanvilio.lib.ylalbum.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览
 */

public class AlbumPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, AlbumPreviewAdapter.OnItemClickListener {

    /**
     * Request code used with startActivityForResult; the caller matches it when the result comes
     * back.
     */
    public static final int REQ_CODE              = 1000;


    private View               mTitleView;
    private ViewPager          mViewPager;
    private AlbumPreviewAdapter mPreviewAdapter;
    /**
     * All images shown in the pager, fetched from TempValueManager with the key from the intent.
     * The adapter pages through this same list, so pager positions and indexes here match.
     */
    private ArrayList<UriImage> mDataList;
    /**
     * Selected images in the order they were chosen. Child i of mLayoutCheck shows element i, and
     * an image's index here gives its 1-based order badge.
     */
    private ArrayList<UriImage> mCheckList;
    private TextView           mTvCount;
    private CheckBox           mTitleRightCheck;
    private CheckBox           mCheckBoxOriginal;
    /**
     * Initial original-image flag from the intent; it is applied once, at the end of onCreate.
     */
    private boolean            mOriginal;
    private ViewGroup          mLayoutCheck;
    private HorizontalScrollView mLayoutScroll;
    /**
     * Path of the image to open first; it is compared with each image's path in onCreate.
     */
    private String             mCurrentPath;
    private View               mLayoutBottom;

    private static final String KEY_DATA          = "datas_preview";
    private static final String KEY_CURRENT_PATH  = "current_path";
    private static final String KEY_ORIGINAL      = "original";
    private TextView            mBtnSend;                             //发送
    /**
     * Only send() sets this. The result can then tell whether the screen closed through the send
     * button or some other way.
     */
    private boolean isSend = false;

    /**
     * Only a key string for the full list goes into the intent, and TempValueManager holds the
     * list until onCreate reads it back with that key. The check list, by contrast, is parcelled
     * directly.
     */
    public static void launcher(Activity activity, String currentPath, ArrayList<? extends Parcelable> dataList,
                                ArrayList<? extends Parcelable> checkList, boolean original) {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra(KEY_CURRENT_PATH, currentPath);
        intent.putExtra(KEY_DATA, TempValueManager.getInstance().putValue(dataList));
        intent.putParcelableArrayListExtra("check_list", checkList);
        intent.putExtra(KEY_ORIGINAL, original);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_lib_activity_album_preview);
        String key = getIntent().getStringExtra(KEY_DATA);
        mDataList = (ArrayList<UriImage>) TempValueManager.getInstance().getValue(key);
        mCurrentPath = getIntent().getStringExtra(KEY_CURRENT_PATH);
        mCheckList = getIntent().getParcelableArrayListExtra("check_list");
        mOriginal = getIntent().getBooleanExtra(KEY_ORIGINAL, false);

        // A missing check list becomes an empty one, so later size, contains and indexOf calls
        // need no null checks.
        if (mCheckList == null) {
            mCheckList = new ArrayList<>();
        }


        mTitleView = findViewById(R.id.title_bar);
        mTvCount = (TextView) mTitleView.findViewById(R.id.title);
        mTvCount.setTextColor(getResources().getColor(R.color.album_lib_white));
        mTvCount.setVisibility(View.GONE);

        mTitleView.setBackgroundColor(getResources().getColor(R.color.album_lib_bg_album_preview));
        mTitleView.findViewById(R.id.title_rl_right).setOnClickListener(this);
        mTitleView.findViewById(R.id.title_rl_left).setOnClickListener(this);
        RelativeLayout rightLayout = (RelativeLayout) mTitleView.findViewById(R.id.title_rl_right);
        // The default children of the right title area are replaced by a single check box built in
        // code.
        rightLayout.removeAllViews();

        mTitleRightCheck = new CheckBox(this);
        mTitleRightCheck.setButtonDrawable(null);
        mTitleRightCheck.setTextColor(getResources().getColor(R.color.album_lib_white));
        // With pixel units applyDimension returns 15 unchanged; setTextSize then reads that number
        // as scaled pixels.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, getResources().getDisplayMetrics());
        mTitleRightCheck.setTextSize(textSize);
        mTitleRightCheck.setGravity(Gravity.CENTER);
        mTitleRightCheck.setFocusable(false);
        // The check box is neither clickable nor focusable, so taps fall through to its parent
        // title_rl_right, whose click listener does the toggling.
        mTitleRightCheck.setClickable(false);
        mTitleRightCheck.setFocusableInTouchMode(false);
        // 27dp converted to pixels, e.g. 81 px at density 3.0. The box is a square of that size
        // centred in its parent.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightLayout.addView(mTitleRightCheck, params);

        mLayoutCheck = (ViewGroup) findViewById(R.id.layout_check_list);
        mLayoutScroll = (HorizontalScrollView) findViewById(R.id.layout_scroll_view);

        mCheckBoxOriginal = (CheckBox) findViewById(R.id.cb_original);
        mCheckBoxOriginal.setOnClickListener(this);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_page);
        mPreviewAdapter = new AlbumPreviewAdapter(this, mDataList);
        mPreviewAdapter.setItemClickListener(this);
        mViewPager.setAdapter(mPreviewAdapter);
        mLayoutBottom = findViewById(R.id.layout_bottom);

        initStyle();

        // Finds the index of the first image whose path equals mCurrentPath; a match at the third
        // image breaks the loop with position 2. Without a path the pager starts at 0.
        int position = 0;
        if (!TextUtils.isEmpty(mCurrentPath)) {
            for (UriImage bean : mDataList) {
                if (mCurrentPath.equals(bean.getPath())) {
                    break;
                }
                position++;
            }
        }
        // onPageSelected is also called directly below, because setCurrentItem to the page already
        // shown (position 0) reports no page change.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(position, false);

        // Thumbnails are added in mCheckList order with their borders hidden. onPageSelected then
        // shows the border of the current image.
        if (mCheckList.isEmpty()) {
            mLayoutScroll.setVisibility(View.GONE);
        } else {
            mLayoutScroll.setVisibility(View.VISIBLE);
            for (UriImage uriImage : mCheckList) {
                View view = LayoutInflater.from(this).inflate(R.layout.album_lib_item_album_preview_check, mLayoutCheck, false);
                view.setOnClickListener(this);
                view.findViewById(R.id.border).setVisibility(View.GONE);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_preview);
                ImageLoadUtils.loadLocalImageThumbnail(imageView, uriImage.getId(),uriImage.getDegrees(), false);
                // The tag carries the UriImage so that a tap on the thumbnail can find its page in
                // mDataList.
                view.setTag(uriImage);
                mLayoutCheck.addView(view);
            }
        }
        onPageSelected(position);

        // performClick flips the unchecked box to checked and runs onClick, which fills in the
        // original label with the total size.
        if (mOriginal) {
            mCheckBoxOriginal.performClick();
        }
        // Sets the send label and enabled state. With an empty check list it also disables the
        // original box and unchecks it through setOriginalSize.
        setSendButtonState();
    }

    /**
     * Applies options from Attrs, which may blank the back text and replace the send label.
     */
    private void initStyle() {
        if (!Attrs.showTitleBarLeftText) {
            ((TextView) mTitleView.findViewById(R.id.left_tv)).setText("");
        }
        if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
            mBtnSend.setText(Attrs.sendButtonText);
        }

    }

    /**
     * Clears every thumbnail border, then highlights the one at the image's index in mCheckList
     * and scrolls it into view. An image not in the list (index -1) leaves every border off. This
     * relies on the strip's children staying in mCheckList order.
     */
    private void showCheckListSelectedBorder(UriImage uri) {
        int index = mCheckList.indexOf(uri);
        int size = mLayoutCheck.getChildCount();
        for(int i = 0; i < size; i++) {
            View childView = mLayoutCheck.getChildAt(i);
            childView.findViewById(R.id.border).setVisibility(View.GONE);
        }
        if(index != -1 && index < size) {
            View view = mLayoutCheck.getChildAt(index);
            view.findViewById(R.id.border).setVisibility(View.VISIBLE);
            changeScrollViewPosition(view);
        }

    }

    /**
     * Keeps the strip in step with mCheckList. For a removal it must run before the image leaves
     * mCheckList, since indexOf picks the child to drop. An added thumbnail is appended with its
     * border on and scrolled to through post, because its position is only known after layout.
     */
    private void updateCheckListSmallLayout(UriImage uri, boolean isAdd) {
        if(isAdd) {
            final View view = LayoutInflater.from(this).inflate(R.layout.album_lib_item_album_preview_check, mLayoutCheck, false);
            view.setOnClickListener(this);
            view.findViewById(R.id.border).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon_preview);
            ImageLoadUtils.loadLocalImageThumbnail(imageView, uri.getId(),uri.getDegrees(), false);
            view.setTag(uri);
            mLayoutCheck.addView(view);

            view.post(new Runnable() {
                @Override
                public void run() {
                    changeScrollViewPosition(view);
                }
            });
        }else {
            int index = mCheckList.indexOf(uri);
            if(index != -1) {
                mLayoutCheck.removeViewAt(index);
            }
        }

        // The strip is hidden while it holds one thumbnail or none, e.g. after removing the second
        // of two selections.
        if(mLayoutCheck.getChildCount() <= 1) {
            mLayoutScroll.setVisibility(View.GONE);
        }else {
            mLayoutScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bounds rect is overwritten by getLocalVisibleRect, which returns false when no part of
     * the view is visible inside its parents. Only then does the scroll view jump to the view's
     * offset within the strip.
     */
    private void changeScrollViewPosition(View viewAdd) {
        Point point = new Point();//取得屏幕的宽和高
        getWindowManager().getDefaultDisplay().getSize(point);
        Rect bounds = new Rect(0, 0, point.x, point.y);
        int viewX = (int) viewAdd.getX();
        int viewY = (int) viewAdd.getY();
        //如果当前view不可见，就把它移动到当前显示区域
        if(!viewAdd.getLocalVisibleRect(bounds)) {
            mLayoutScroll.scrollTo(viewX, viewY);
        }
    }

    //隐藏或者显示标题
    private void showFullScreen() {
        // A tap on an image toggles both bars independently, each flipping between VISIBLE and
        // GONE.
        if (mTitleView.getVisibility() == View.VISIBLE) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
        }
        if (mLayoutBottom.getVisibility() == View.VISIBLE) {
            mLayoutBottom.setVisibility(View.GONE);
        } else {
            mLayoutBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When something is selected and the original box is checked, the label shows the sum of
     * getSize over the selected images, passed through SDCardUtils.getFileSize and printed with
     * two decimals, e.g. 1.5 becomes 1.50. Otherwise the box is unchecked and the plain label is
     * restored.
     */
    private void setOriginalSize() {
        List<UriImage> list = mCheckList;
        if (list.size() > 0 && mCheckBoxOriginal.isChecked()) {
            //选中原图时
            long size = 0L;
            for (UriImage bean : list) {
                size += bean.getSize();
            }
            double fileSize = SDCardUtils.getFileSize(size);
            mCheckBoxOriginal.setText(getString(R.string.album_lib_original) + getString(R.string.album_lib_original_size, String.format(Locale.getDefault(), "%.2f", fileSize)));
        } else {
            mCheckBoxOriginal.setChecked(false);
            mCheckBoxOriginal.setText(R.string.album_lib_original);
        }

    }

    /**
     * With nothing selected, send and original are disabled and the label carries no count.
     * Otherwise the count is appended, e.g. three selections show the label followed by "(3)".
     */
    private void setSendButtonState() {
        if (mCheckList.size() == 0) {
            if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
                mBtnSend.setText(Attrs.sendButtonText);
            } else {
                mBtnSend.setText(R.string.album_lib_send);
            }
            mBtnSend.setEnabled(false);
            mCheckBoxOriginal.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
                mBtnSend.setText(Attrs.sendButtonText + "(" + mCheckList.size() + ")");
            } else {
                mBtnSend.setText(getString(R.string.album_lib_send) + "(" + mCheckList.size() + ")");
            }
            mBtnSend.setEnabled(true);
            mCheckBoxOriginal.setEnabled(true);
        }
        setOriginalSize();
    }

    /**
     * @param position 当前下标，用户选择后的顺序，-1 表示没有被选中
     */
    private void setImageCheckState(int position) {
        // Style 0 shows only a checked or unchecked background. Any other style also shows the
        // 1-based order, e.g. index 2 displays "3".
        if (Attrs.selectedStyle == 0) {
            mTitleRightCheck.setText("");
            if (position != -1) {//被选中
                mTitleRightCheck.setBackgroundResource(R.drawable.album_lib_nav_btn_send_picture_cheched);
                mTitleRightCheck.setSelected(true);
            } else {
                mTitleRightCheck.setBackgroundResource(R.drawable.album_lib_nav_btn_send_picture_uncheck);
                mTitleRightCheck.setSelected(false);
            }
        } else {
            if (position != -1) {//被选中
                mTitleRightCheck.setBackgroundResource(R.drawable.album_lib_picture_selected);
                mTitleRightCheck.setSelected(true);
                mTitleRightCheck.setText(String.valueOf(position + 1));
            } else {
                mTitleRightCheck.setBackgroundResource(R.drawable.album_lib_nav_btn_send_picture_uncheck);
                mTitleRightCheck.setSelected(false);
                mTitleRightCheck.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_rl_right) {
            // The new state is the inverse of the current one, since touch never toggles the check
            // box itself.
            boolean isSelected = !mTitleRightCheck.isSelected();
            int current = mViewPager.getCurrentItem();
            UriImage uri = mPreviewAdapter.getItem(current);
            if (isSelected) {
                // Adding is refused with a toast once mCheckList holds
                // AlbumActivity.ALBUM_SELECT_COUNT images. The index below is then -1, which
                // leaves the box unchecked.
                if (mCheckList.size() < AlbumActivity.ALBUM_SELECT_COUNT) {
                    if (!mCheckList.contains(uri)) {
                        mCheckList.add(uri);
                    }
                    updateCheckListSmallLayout(uri, true);
                } else {
                    Toast.makeText(this, getString(R.string.album_lib_tip_album_select_pic_limit, AlbumActivity.ALBUM_SELECT_COUNT), Toast.LENGTH_LONG).show();
                }
            } else {
                // The strip child is removed before the list entry because its index is taken from
                // mCheckList.
                updateCheckListSmallLayout(uri, false);
                mCheckList.remove(uri);
            }
            // Recomputed after the change, so it is -1 when the image was removed or refused.
            int position = mCheckList.indexOf(uri);
            //设置选择状态
            setImageCheckState(position);
            //设置发送按钮状态
            setSendButtonState();

        } else if (id == R.id.title_rl_left) {
            finish();
        } else if (id == R.id.layout_small_preview) {
            // Thumbnail tags hold the UriImage, and its page is found by equality in mDataList. A
            // thumbnail with no match leaves the pager where it is.
            final UriImage uri = (UriImage) v.getTag();
            int index = mDataList.indexOf(uri);
            if(index != -1) {
                mViewPager.setCurrentItem(index, false);
            }

        } else if (id == R.id.cb_original) {
            // The check box has already flipped by the time onClick runs, so the label follows the
            // new state.
            setOriginalSize();
        } else if(id == R.id.btn_send) {
            send();
        }
    }

    /**
     * 发送
     */
    private void send() {
        isSend = true;
        finish();
    }

    /**
     * Closing through send, the back arrow or the system back key all pass through here. The
     * caller therefore always gets RESULT_OK with the current selection, the original flag and
     * isSend, and must read isSend to tell sending apart from leaving.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("check_list", mCheckList);
        intent.putExtra(KEY_ORIGINAL, mCheckBoxOriginal.isChecked());
        intent.putExtra("isSend",isSend);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets zoom on the newly selected page and updates the counter, e.g. position 2 of 10
        // shows "3/10". It then syncs the check box and the strip border with mCheckList.
        resetZoom(position);
        //刷新数量
        mTvCount.setText((position + 1) + "/" + mPreviewAdapter.getCount());
        //刷新当前选择checkbox
        UriImage uri = mPreviewAdapter.getItem(position);
        boolean isContains = mCheckList.contains(uri);
        setImageCheckState(mCheckList.indexOf(uri));
        showCheckListSelectedBorder(uri);
    }

    private void resetZoom(int position) {
        // Pages are found by the integer tag AlbumPreviewAdapter puts on each page root; a page
        // not yet instantiated gives null and is skipped. The cast assumes R.id.icon in the page
        // layout is a PinchImageView.
        View view = mViewPager.findViewWithTag(position);
        if (view != null) {
            ((PinchImageView) view.findViewById(R.id.icon)).reset();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by AlbumPreviewAdapter when the image on a page is tapped.
     */
    @Override
    public void onClick(View v, int position) {
        showFullScreen();
    }

}
