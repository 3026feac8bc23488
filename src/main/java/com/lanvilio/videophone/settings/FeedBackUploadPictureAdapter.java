package com.lanvilio.videophone.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists feedback items of two kinds, chosen by each item's mType: a picture cell with a remove
 * icon, or a text tip. Clicks on the picture or on the remove icon report the item's position to
 * the listener.
 */
public class FeedBackUploadPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final String TAG                              = "FeedBackUploadPictureAdapter";
    /**
     * These must match the values returned by FeedBackUploadListItem.getmType(). Any type other
     * than 0 gets the text layout.
     */
    public static final int    FEEDBACKUPLOAD_TYPE_DATA_IMAGE   = 0;
    public static final int    FEEDBACKUPLOAD_TYPE_DATA_TEXT    = 1;

    private final Context      mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Never null in this class. It is created in the constructor and afterwards only cleared or
     * refilled.
     */
    private List<FeedBackUploadListItem> mDataList;

    public FeedBackUploadPictureAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    public void setData(List<FeedBackUploadListItem> dataList) {
        // A null list is ignored and the current items stay. The items are copied, so later
        // changes to the caller's list do not reach the adapter until setData is called again. Use
        // clearData to empty it.
        if(dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if(mDataList != null) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * @param parent   The ViewGroup into which the new View will be added
     *                 after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Click listeners are attached once when the holder is created, not on every bind. The
        // position is read from the view's tag when the click happens.
        if(viewType == FEEDBACKUPLOAD_TYPE_DATA_IMAGE) {
            View imageView = mLayoutInflater.inflate(R.layout.feedback_upload_picture_item, parent, false);
            ImageView imageViewChild = (ImageView)imageView.findViewById(R.id.iv_upload_picture);
            imageViewChild.setOnClickListener(this);
            ImageView deleteView = (ImageView)imageView.findViewById(R.id.iv_upload_picture_remove);
            deleteView.setOnClickListener(this);
            return new ImageViewHolder(imageView);
        } else {
            return new TextViewHolder(mLayoutInflater.inflate(R.layout.feedback_upload_text_item, parent, false));
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method updates the
     * contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which
     * will have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).title.setText(mDataList.get(position).getmTitle());
        } else {
            // Picture type 0 is shown from a drawable resource with the remove icon hidden. Any
            // other type is loaded from a local file path and can be removed.
            if(mDataList.get(position).getmData().getmPictureType() == 0) {
                ((ImageViewHolder)holder).delete.setVisibility(View.GONE);
                ((ImageViewHolder)holder).picture.setImageResource(mDataList.get(position).getmData().getmImageRes());
            } else {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.delete.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadLocalImage(((ImageViewHolder)holder).picture, mDataList.get(position).getmData().getmImagePath());
            }
            ((ImageViewHolder)holder).picture.setTag(R.id.iv_upload_picture, position);
            ((ImageViewHolder)holder).delete.setTag(R.id.iv_upload_picture_remove, position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own mType, so onCreateViewHolder and onBindViewHolder agree
        // on the layout.
        return mDataList.get(position).getmType();
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onClick(View v) {
        YLog.d(TAG, "view.getId" + v.getId());
        if(mOnItemClickListener != null) {
            // Only the picture and remove icons get this listener, and both carry a tag under
            // their own id. With no listener set, the click is only logged.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag(v.getId()));
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        ImageView delete;

        ImageViewHolder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.iv_upload_picture);
            delete = (ImageView) view.findViewById(R.id.iv_upload_picture_remove);
        }
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_upload_tip);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
