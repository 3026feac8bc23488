/*
 * Backs a list of album folders for an AdapterView. updateData replaces the held list and triggers
 * a redraw, and getView binds each Album to a recycled row showing its first image as the cover,
 * its folder name and its image count.
 */
package com.lanvilio.lib.ylalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.lib.ylalbum.model.Album;
import com.lanvilio.lib.ylalbum.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

class AlbumFileAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned list of albums. It is never null, since the constructor creates it empty and only
     * updateData refills it.
     */
    private List<Album> mAlbumBeanList;

    public AlbumFileAdapter(Context context) {
        mContext = context;
        mAlbumBeanList = new ArrayList<>();
    }

    /**
     * A null or empty list leaves the current rows unchanged. Otherwise the contents are replaced
     * and the view is told to redraw.
     */
    public void updateData(List<Album> list) {
        if(list != null && !list.isEmpty()) {
            mAlbumBeanList.clear();
            mAlbumBeanList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if(mAlbumBeanList != null) {
            return mAlbumBeanList.size();
        }
        return 0;
    }

    @Override
    public Album getItem(int position) {
        return mAlbumBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id only identifies the same album until the
        // list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // When a row is first built, its child views are looked up once and cached in a ViewHolder
        // on the row's tag. Recycled rows reuse that holder instead of searching again.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.album_lib_item_album_file, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Album albumBean = getItem(position);
        ImageLoadUtils.loadLocalImage(viewHolder.ivCover, albumBean.getFirstImagePath());
        // The folder named "ALL" is shown with the localized label instead of its raw name.
        if("ALL".equals(albumBean.getFolderName())) {
            viewHolder.tvFolder.setText(R.string.album_lib_all);
        }else {
            viewHolder.tvFolder.setText(albumBean.getFolderName());
        }
        // The count is inserted into a formatted string resource, so that resource must take one
        // format argument.
        viewHolder.tvCount.setText(mContext.getString(R.string.album_lib_count, albumBean.getCounts()));

        return convertView;
    }

    private class ViewHolder {
        private ImageView ivCover;
        private TextView tvFolder;
        private TextView tvCount;

        ViewHolder(View view) {
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            tvFolder = (TextView) view.findViewById(R.id.tv_folder_name);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
