/*
 * Pages through a list of UriImage for a ViewPager, inflating one page per image and loading its
 * thumbnail by id and rotation. Each page root is tagged with its position so the activity can
 * find it, and taps on the image are forwarded to an OnItemClickListener with the page position.
 */
package com.lanvilio.lib.ylalbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilio.lib.ylalbum.model.UriImage;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片预览，横向拖动vp的adapter
 */

class AlbumPreviewAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * The same list object the caller passed in, held by reference, so the owner and the pager
     * share indexes.
     */
    private List<UriImage> mList;
    private OnItemClickListener mItemClickListener;

    public AlbumPreviewAdapter(Context context, List<UriImage> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Returns null instead of throwing for a null list or a position outside 0 to size-1.
     */
    public UriImage getItem(int position) {
        UriImage uri = null;
        if (mList != null && position >= 0 && position < mList.size()) {
            uri = mList.get(position);
        }
        return uri;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.album_lib_item_album_preview, container, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        ImageLoadUtils.loadLocalImageThumbnail(imageView, mList.get(position).getId(),mList.get(position).getDegrees(), false);
        imageView.setOnClickListener(this);
        // The position is stored under the R.id.icon key so that onClick can report it. The plain
        // tag on the root is what the activity uses to find pages.
        imageView.setTag(R.id.icon, position);
        container.addView(convertView);
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View convertView = (View) object;
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        Drawable drawable = imageView.getDrawable();
        if(drawable != null) {
            // A GifDrawable is recycled and cleared when its page is destroyed; other drawables
            // are left as they are.
            if(drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).recycle();
                imageView.setImageDrawable(null);//kill drawable obj
            }
        }
        container.removeView(convertView);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Unboxes the position stored by instantiateItem; taps are dropped while no listener
            // is set.
            mItemClickListener.onClick(v, (int) v.getTag(R.id.icon));
        }
    }

    public void setItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

}
