/*
 * Backs the image grid: it holds the current album's images and the ordered selection list, binds
 * thumbnails and check boxes, and enforces the cap in AlbumActivity.ALBUM_SELECT_COUNT. A check
 * box click changes the selection, calls notifyDataSetChanged and then tells the listener; taps on
 * a thumbnail are forwarded through the same listener. In number mode each checked box shows its
 * item's 1-based place in the selection.
 */
package com.lanvilio.lib.ylalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lanvilio.lib.ylalbum.model.UriImage;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;
import com.lanvilio.lib.ylalbum.view.AlbumImageView;

import java.util.ArrayList;
import java.util.List;

class AlbumAdapter extends BaseAdapter implements View.OnClickListener, AlbumImageView.OnFlingListener {

    private Context mContext;

    /**
     * Selected images in the order they were checked; getCheckList returns this live list, so
     * callers see later changes.
     */
    private List<UriImage> mCheckList;

    private List<UriImage> mImageList;

    public static final int TYPE_CHECK = 0;

    public static final int TYPE_NUMBER = 1;

    /**
     * TYPE_CHECK shows a plain tick; any other value takes the numbered branch in getView.
     */
    private int type = TYPE_CHECK;

    private OnChangeListener mListener;

    public AlbumAdapter(Context mContext, int type) {
        this.mContext = mContext;
        this.type = type;
        mCheckList = new ArrayList<>();
        mImageList = new ArrayList<>();
    }

    public void updateData(List<UriImage> list) {
        // Null or empty input is ignored, so the grid keeps the previous album.
        if (list != null && !list.isEmpty()) {
            mImageList.clear();
            mImageList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<UriImage> getCheckList() {
        return mCheckList;
    }

    public void setCheckList(List<UriImage> checkList) {
        if (checkList != null) {
            // Adopts the caller's list itself instead of copying it.
            mCheckList = checkList;
            notifyDataSetChanged();
        }
    }

    public List<UriImage> getImageList() {
        return mImageList;
    }

    @Override
    public int getCount() {
        if (mImageList != null) {
            return mImageList.size();
        } else return 0;
    }

    @Override
    public UriImage getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_lib_item_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UriImage item = getItem(position);
        String path = item.getPath();
        // Thumbnails are loaded by media id and rotated by the stored orientation.
        ImageLoadUtils.loadLocalImageThumbnail(holder.mImageViewCard, item.getId(), item.getDegrees(), false);
        holder.mImageViewCard.setOnFlingListener(this);
        holder.mImageViewCard.setTag(R.id.iv_card, path);
        holder.mCheckBox.setTag(item);
        boolean isCheck = false;
        // Relies on UriImage.equals, so images that come back from another screen must compare
        // equal to the grid's items to show as checked.
        int index = mCheckList.indexOf(item);
        if (index != -1) {
            isCheck = true;
        }
        if (type == TYPE_CHECK) {
            holder.mCheckBox.setText("");
            holder.mCheckBox.setBackgroundResource(R.drawable.album_lib_selector_album_multi);
        } else {
            holder.mCheckBox.setBackgroundResource(R.drawable.album_lib_selector_album_multi_number);
            if (isCheck) {
                // Example: the first selected image has index 0 and shows "1".
                holder.mCheckBox.setText(String.valueOf(index + 1));
            } else {
                holder.mCheckBox.setText("");
            }
        }
        holder.mCheckBox.setChecked(isCheck);
        holder.mCheckBox.setOnClickListener(this);

        // Cells are greyed only when the cap is reached and the cell is unchecked; e.g. with a cap
        // of 10 and 10 selected, only the 10 checked cells stay clear.
        if (mCheckList.size() < AlbumActivity.ALBUM_SELECT_COUNT) {
            holder.mLayer.setVisibility(View.GONE);
        } else if (isCheck) {
            holder.mLayer.setVisibility(View.GONE);
        } else {
            holder.mLayer.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_check) {
            CheckBox checkBox = (CheckBox) v;
            UriImage uriImage = (UriImage) checkBox.getTag();
            // A CheckBox has already toggled itself before onClick runs; when the cap is reached,
            // the tick is reverted and a toast names the limit.
            if (checkBox.isChecked()) {
                if (mCheckList.size() < AlbumActivity.ALBUM_SELECT_COUNT) {
                    if (!mCheckList.contains(uriImage)) {
                        mCheckList.add(uriImage);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.album_lib_tip_album_select_pic_limit, AlbumActivity.ALBUM_SELECT_COUNT), Toast.LENGTH_SHORT).show();
                    checkBox.setChecked(false);
                }
            } else {
                mCheckList.remove(uriImage);
            }
            // Refreshes numbering and overlays; through AlbumActivity's observer this also runs
            // onCheckedChanged, which the listener call then runs a second time.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onCheckedChanged(v);
            }
        }
    }

    @Override
    public void onFling(View view) {

    }

    @Override
    public void onSingleTapUp(View view) {
        if (mListener != null) {
            mListener.onSingleTapUp(view);
        }
    }

    public void setListener(OnChangeListener listener) {
        this.mListener = listener;
    }

    private class ViewHolder {
        AlbumImageView mImageViewCard;
        CheckBox mCheckBox;
        View mLayer;

        ViewHolder(View view) {
            mImageViewCard = (AlbumImageView) view.findViewById(R.id.iv_card);
            mCheckBox = (CheckBox) view.findViewById(R.id.iv_check);
            mLayer = view.findViewById(R.id.layer);
        }
    }

    public interface OnChangeListener {
        void onSingleTapUp(View view);

        void onCheckedChanged(View view);
    }
}
