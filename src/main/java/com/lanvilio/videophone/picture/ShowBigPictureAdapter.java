/*
 * Pager adapter that builds one page per feedback item. A page shows a zoomable image loaded from
 * the item's local path, or a failure placeholder when the item, its data or its path is missing.
 * Each page view is tagged with its position so the activity can find it to reset zoom, and a tap
 * on either image finishes the hosting screen.
 */
package com.lanvilio.videophone.picture;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;
import com.lanvilio.lib.ylalbum.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowBigPictureAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * The adapter's own copy of the items; updateData replaces its contents, and a null argument
     * leaves the current pages in place.
     */
    private List<FeedBackUploadListItem> mDataList = new ArrayList<>();

    public ShowBigPictureAdapter(Context context) {
        super();
        this.mContext = context;
    }

    public void updateData(List<FeedBackUploadListItem> data) {
        if (data != null) {
            mDataList.clear();
            mDataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //item的tag用来取当前的视图对象用的
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_show_big_picture, container, false);
        PinchImageView imageView = (PinchImageView) view.findViewById(R.id.iv_big_picture);
        ImageView placeHolder = (ImageView) view.findViewById(R.id.iv_placeholder);
        placeHolder.setOnClickListener(this);
        imageView.setOnClickListener(this);

        FeedBackUploadListItem chatListDataItem = mDataList.get(position);
        // A missing item, data or empty path shows the placeholder and hides the zoomable view;
        // otherwise the reverse, and the image is loaded.
        if (chatListDataItem == null || chatListDataItem.getmData() == null ||
                TextUtils.isEmpty(chatListDataItem.getmData().getmImagePath())) {
            if (placeHolder.getVisibility() != View.VISIBLE) {
                placeHolder.setVisibility(View.VISIBLE);
                placeHolder.setImageResource(R.drawable.icon_picture_default_fail);
            }
            if (imageView.getVisibility() != View.GONE) {
                imageView.setVisibility(View.GONE);
            }
        } else {
            if (placeHolder.getVisibility() != View.GONE) {
                placeHolder.setVisibility(View.GONE);
            }
            if (imageView.getVisibility() != View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }
            ImageLoadUtils.loadLocalImage(imageView, chatListDataItem.getmData().getmImagePath(), true);
        }

        container.addView(view);
        // The tag is an Integer position; ShowBigPictureActivity.resetZoom looks it up with
        // findViewWithTag using the same position.
        view.setTag(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * The context given to the constructor must be a BaseActivity, since a tap on either view
     * casts it to finish the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_big_picture:
            case R.id.iv_placeholder:
                ((BaseActivity) mContext).finish();
                break;
            default:
                break;
        }
    }
}
