/*
 * Shows a grid of on-device images from the media store so the user can pick up to a limit, and
 * returns the picked file paths plus an "original size" flag to the caller. Style attributes are
 * copied into the static Attrs fields first, then the adapter is built and a background query
 * groups images into an "ALL" album and one album per parent folder. The title bar's left button
 * opens the folder list, whose result swaps the images in the grid. The selection lives in the
 * adapter; its listener and a data-set observer both route into onCheckedChanged, which refreshes
 * the send, preview and original-size controls.
 */
package com.lanvilio.lib.ylalbum;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvilio.lib.ylalbum.model.Album;
import com.lanvilio.lib.ylalbum.model.UriImage;
import com.lanvilio.lib.ylalbum.utils.SDCardUtils;
import com.lanvilio.lib.ylalbum.utils.TempValueManager;
import com.lanvilio.lib.ylalbum.view.Attrs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlbumActivity extends TitleBarActivity implements AlbumAdapter.OnChangeListener, View.OnClickListener {

    /**
     * Extra key used both for the path list that send returns and for the UriImage list read back
     * under request code 1000.
     */
    public static final String DATA_KEY_CHECK_LIST = "check_list";

    /**
     * Extra key for the original-size flag, used both when returning results and when reading them
     * back from request code 1000.
     */
    public static final String DATA_KEY_ORIGINAL = "original";

    /**
     * Used when the launching intent carries no "limit" extra.
     */
    private static final int DEFAULT_LIMIT = 10;

    /**
     * Static so AlbumAdapter can read it to cap the selection and grey out cells; onCreate
     * overwrites it from the intent, so it holds the limit of the most recently created picker.
     */
    public static int ALBUM_SELECT_COUNT = 10;

    /**
     * Request code used by the two-argument launchers.
     */
    public static final int REQ_CODE = 1001;

    private GridView mGridView;

    private AlbumAdapter mAlbumAdapter;

    /**
     * Albums from the background query; null until onPostExecute runs, and also null if the query
     * returned no cursor; when any image exists, the first entry is the "ALL" album.
     */
    private ArrayList<Album> mDatas;

    private TextView mBtnSend;
    private TextView mBtnPreview;
    private CheckBox mCheckBoxOriginal;
    private AlbumDataChangeObserver mObserver;

    public static void launcher(Activity context, int maxImgCount) {
        launcher(context, maxImgCount, R.style.YlAlbumStyle, REQ_CODE);
    }

    /**
     * The "limit" and "styleID" extras are read back in onCreate and initAttributes; the result
     * reaches the calling activity under reqCode.
     */
    public static void launcher(Activity context,int maxImgCount, int styleResId, int reqCode) {
        Intent album = new Intent(context, AlbumActivity.class);
        album.putExtra("limit", maxImgCount);
        album.putExtra("styleID", styleResId);
        context.startActivityForResult(album, reqCode);
    }

    public static void launcher(Fragment fragment, int maxImgCount) {
        launcher(fragment, maxImgCount, R.style.YlAlbumStyle, REQ_CODE);
    }

    /**
     * Same as the activity variant, but the result is delivered to the fragment.
     */
    public static void launcher(Fragment fragment, int maxImgCount, int styleResId, int reqCode) {
        Intent album = new Intent(fragment.getContext(), AlbumActivity.class);
        album.putExtra("limit", maxImgCount);
        album.putExtra("styleID", styleResId);
        fragment.startActivityForResult(album, reqCode);
    }

    /**
     * Kept so onDestroy can cancel a query that is still running.
     */
    private AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before initStyle and before the AlbumAdapter constructor, both of which read
        // the Attrs fields it fills.
        initAttributes();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_lib_activity_album);
        setTitle(R.string.album_lib_all);
        setTitleBarText(2, R.string.album_lib_btn_cancel);

        setTitleBarOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The left button (index 1) opens the folder list with whatever mDatas holds now; the
        // reply comes back under AlbumFileActivity.REQ_CODE.
        setTitleBarOnClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumFileActivity.launcher(AlbumActivity.this, mDatas);
            }
        });
        // Sets the static cap before the adapter can read it.
        ALBUM_SELECT_COUNT = getIntent().getIntExtra("limit", DEFAULT_LIMIT);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mBtnPreview = (TextView) findViewById(R.id.btn_preview);
        mBtnPreview.setOnClickListener(this);
        mCheckBoxOriginal = (CheckBox) findViewById(R.id.btn_original);
        mCheckBoxOriginal.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.pic_gridview);
        // Needs mBtnSend already found, because it may replace the send button's text.
        initStyle();
        mAlbumAdapter = new AlbumAdapter(this, Attrs.selectedStyle);
        mObserver = new AlbumDataChangeObserver();
        // With the observer, every notifyDataSetChanged (from updateData, setCheckList or a check
        // click) also refreshes the bottom bar through onCheckedChanged(null).
        mAlbumAdapter.registerDataSetObserver(mObserver);
        mAlbumAdapter.setListener(this);
        ((TextView) findViewById(R.id.tv_none)).setText(R.string.album_lib_no_picture);
        mGridView.setAdapter(mAlbumAdapter);
        // The query runs asynchronously, so the grid stays empty until onPostExecute.
        getLocalImageFromAlbum();
    }

    /**
     * 从相册资源文件夹获取一个内容提供者
     */
    private void getLocalImageFromAlbum() {
        // Builds an optional MIME filter from Attrs.imageFormat, queries external images sorted by
        // newest modification first, and groups the rows by folder.
        mAsyncTask = new AsyncTask<Void, Integer, ArrayList<Album>>() {

            @Override
            protected ArrayList<Album> doInBackground(Void... params) {
                // Each format is tested as a bit of the Attrs.imageFormat mask with containsFlag.
                boolean all = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.ALL.getFlag());
                boolean jpg = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.JPG.getFlag());
                boolean jpeg = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.JPEG.getFlag());
                boolean png = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.PNG.getFlag());
                boolean bmp = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.BMP.getFlag());
                boolean gif = containsFlag(Attrs.imageFormat, Attrs.ImageFormat.GIF.getFlag());
                String selection = null;
                String[] selectionArg = null;
                // A filter is built only when the ALL bit is clear and at least one specific bit
                // is set; otherwise selection stays null and every image type is returned.
                if (!all && (jpg || jpeg || png || bmp || gif)) {
                    List<String> filterList = new ArrayList<>();
                    if (jpg) {
                        filterList.add("image/jpg");
                    }
                    if (jpeg) {
                        filterList.add("image/jpeg");
                    }
                    if (png) {
                        filterList.add("image/png");
                    }
                    if (bmp) {
                        filterList.add("image/bmp");
                    }
                    if (gif) {
                        filterList.add("image/gif");
                    }
                    int count = filterList.size();

                    // Example: with jpg and png set, count is 2, selection becomes " in (?,?)" and
                    // selectionArg becomes {"image/jpg","image/png"}; the query then prefixes the
                    // MIME_TYPE column to form the WHERE clause.
                    StringBuilder sb = new StringBuilder();
                    sb.append(" in (");
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            sb.append("?");
                        } else {
                            sb.append(",?");
                        }
                    }
                    sb.append(")");
                    selection = sb.toString();
                    selectionArg = filterList.toArray(new String[count]);
                }
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // The DATE_MODIFIED DESC order makes each album list newest first, and makes
                // folder albums appear in the order of their newest image.
                Cursor cursor = contentResolver.query(uri, null, TextUtils.isEmpty(selection) ? null : MediaStore.Images.Media.MIME_TYPE + selection, selectionArg, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    // LinkedHashMap keeps insertion order; "ALL" is inserted on the first existing
                    // file, so it is always first in the list, which onPostExecute relies on.
                    Map<String, Album> map = new LinkedHashMap<>();
                    while (cursor.moveToNext()) {
                        // 获取图片的路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        int degrees = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                        File file = new File(path);
                        // Rows whose file no longer exists on disk are skipped, so an album can
                        // hold fewer images than the cursor has rows.
                        if (file.exists()) {
                            // Each image is added twice, as two separate UriImage objects with the
                            // same values: once to the "ALL" album and once to its folder's album.
                            String all_key = "ALL";
                            if (!map.containsKey(all_key)) {
                                Album album = new Album();
                                album.setFolderName(all_key);
                                UriImage uriImage = new UriImage();
                                uriImage.setPath(path);
                                uriImage.setSize(size);
                                uriImage.setId(id);
                                uriImage.setWidth(width);
                                uriImage.setHeight(height);
                                uriImage.setDegrees(degrees);
                                album.getFileList().add(uriImage);
                                map.put(all_key, album);
                            } else {
                                UriImage uriImage = new UriImage();
                                uriImage.setPath(path);
                                uriImage.setSize(size);
                                uriImage.setId(id);
                                uriImage.setWidth(width);
                                uriImage.setHeight(height);
                                uriImage.setDegrees(degrees);
                                map.get(all_key).getFileList().add(uriImage);
                            }
                            // Albums are keyed by the parent directory's name alone, so folders
                            // that share a name under different paths land in one album.
                            String key = file.getParentFile().getName();
                            if (!map.containsKey(key)) {
                                Album album = new Album();
                                album.setFolderName(key);
                                UriImage uriImage = new UriImage();
                                uriImage.setPath(path);
                                uriImage.setSize(size);
                                uriImage.setId(id);
                                uriImage.setWidth(width);
                                uriImage.setHeight(height);
                                uriImage.setDegrees(degrees);
                                album.getFileList().add(uriImage);
                                map.put(key, album);
                            } else {
                                UriImage uriImage = new UriImage();
                                uriImage.setPath(path);
                                uriImage.setSize(size);
                                uriImage.setId(id);
                                uriImage.setWidth(width);
                                uriImage.setHeight(height);
                                uriImage.setDegrees(degrees);
                                map.get(key).getFileList().add(uriImage);
                            }
                        }
                    }
                    ArrayList<Album> list = new ArrayList<>();
                    for (String s : map.keySet()) {
                        list.add(map.get(s));
                    }
                    cursor.close();
                    return list;
                }
                // Reached only when the query gives no cursor; mDatas then becomes null and the
                // grid stays empty.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Album> list) {
                mDatas = list;
                // The empty view is attached only now, so the "no picture" layout does not appear
                // while loading.
                mGridView.setEmptyView(findViewById(R.id.layout_empty));
                if (list != null && list.size() > 0) {
                    // Index 0 is the "ALL" album; when no image exists the list is empty and the
                    // grid keeps no items.
                    mAlbumAdapter.updateData(list.get(0).getFileList());
                }
            }
        }.execute();
    }

    private void initAttributes() {
        // Reads the YlAlbum attributes from the style passed as "styleID", falling back to
        // R.style.YlAlbumStyle; each attribute has its own default.
        TypedArray a = this.obtainStyledAttributes(getIntent().getIntExtra("styleID", R.style.YlAlbumStyle), R.styleable.YlAlbum);
        Attrs.statusBarColor = a.getColor(R.styleable.YlAlbum_statusBarColor, getResources().getColor(R.color.album_lib_status_bar_color));
        Attrs.showTitleBarLeftText = a.getBoolean(R.styleable.YlAlbum_showTitleBarLeftText, true);
        // The default of the ALL flag means no MIME filter is applied.
        Attrs.imageFormat = a.getInt(R.styleable.YlAlbum_imageFormat, Attrs.ImageFormat.ALL.getFlag());
        Attrs.sendButtonText = a.getText(R.styleable.YlAlbum_sendButtonText);
        // 0 matches AlbumAdapter.TYPE_CHECK; any other value makes the adapter show selection
        // numbers.
        Attrs.selectedStyle = a.getInt(R.styleable.YlAlbum_selectedStyle, 0);
        // The TypedArray must be recycled after all values have been copied out.
        a.recycle();
    }

    private void initStyle() {
        getTitleView().setBackgroundColor(Attrs.statusBarColor);
        getStatusBarView().setBackgroundColor(Attrs.statusBarColor);
        if (!Attrs.showTitleBarLeftText) {
            // An empty string hides the left button's text.
            setTitleBarText(1, "");
        } else {
            setTitleBarText(1, R.string.album_lib_album);
        }
        // The send text is replaced only when the style supplies one; otherwise the layout's text
        // stays.
        if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
            mBtnSend.setText(Attrs.sendButtonText);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAlbumAdapter != null && mObserver != null) {
            mAlbumAdapter.unregisterDataSetObserver(mObserver);
        }
        // Cancelling stops onPostExecute from touching the views of a destroyed activity, because
        // AsyncTask runs onCancelled instead.
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder list returns an Album stored in TempValueManager under the key in the "data"
        // extra; the "ALL" album gets the localized title instead of its raw name.
        if (requestCode == AlbumFileActivity.REQ_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String key = data.getStringExtra("data");
                Album album = (Album) TempValueManager.getInstance().getValue(key);
                if ("ALL".equals(album.getFolderName())) {
                    setTitle(R.string.album_lib_all);
                } else {
                    setTitle(album.getFolderName());
                }
                mAlbumAdapter.updateData(album.getFileList());
                // Posted so that the scroll back to the top runs after the grid has processed the
                // new data.
                mGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.setSelection(0);
                    }
                });
            } else if (resultCode == RESULT_FIRST_USER) {
                finish();
            }
        } else if (requestCode == 1000) {
            mAlbumAdapter.setCheckList(data.<UriImage>getParcelableArrayListExtra(DATA_KEY_CHECK_LIST));
            boolean original = data.getBooleanExtra(DATA_KEY_ORIGINAL, false);
            mCheckBoxOriginal.setChecked(original);
            setOriginalSize();
            if (data.getBooleanExtra("isSend", false)) {
                send();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_preview) {
            // Preview shows only the selected images, starting at the first one, and passes the
            // same list as both the image list and the check list.
            ArrayList<UriImage> checkList = (ArrayList<UriImage>) mAlbumAdapter.getCheckList();
            if (checkList.size() > 0) {
                AlbumPreviewActivity.launcher(this, checkList.get(0).getPath(), (ArrayList<? extends Parcelable>) checkList, checkList, mCheckBoxOriginal.isChecked());
            }
        } else if (id == R.id.btn_original) {
            // setOriginalSize shows the total size when the box is ticked, and unticks it again
            // when nothing is selected.
            setOriginalSize();
        } else if (id == R.id.btn_send) {
            send();
        }
    }

    /**
     * Returns RESULT_OK with the selected paths, in the selection list's order, plus the original
     * flag, and closes the picker.
     */
    private void send() {
        boolean isOriginal = mCheckBoxOriginal.isChecked();
        ArrayList<String> paths = new ArrayList<>();
        for (UriImage uriImage : mAlbumAdapter.getCheckList()) {
            paths.add(uriImage.getPath());
        }
        Intent data = new Intent();
        data.putExtra(DATA_KEY_ORIGINAL, isOriginal);
        data.putStringArrayListExtra(DATA_KEY_CHECK_LIST, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sums the byte sizes of the selection, converts the total with SDCardUtils.getFileSize and
     * formats it to two decimals in the default locale; with an empty selection or an unticked
     * box, the box is forced off and shows the plain label.
     */
    private void setOriginalSize() {
        List<UriImage> checkList = mAlbumAdapter.getCheckList();
        if (checkList.size() > 0 && mCheckBoxOriginal.isChecked()) {
            long size = 0L;
            for (UriImage uriImage : checkList) {
                size += uriImage.getSize();
            }
            double fileSize = SDCardUtils.getFileSize(size);
            mCheckBoxOriginal.setText(getString(R.string.album_lib_original) + getString(R.string.album_lib_original_size, String.format(Locale.getDefault(), "%.2f", fileSize)));
        } else {
            mCheckBoxOriginal.setChecked(false);
            mCheckBoxOriginal.setText(R.string.album_lib_original);
        }
    }

    @Override
    public void onCheckedChanged(View view) {
        if (mAlbumAdapter.getCheckList().size() == 0) {
            if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
                mBtnSend.setText(Attrs.sendButtonText);
            } else {
                mBtnSend.setText(R.string.album_lib_send);
            }
            mBtnSend.setEnabled(false);
            mBtnPreview.setEnabled(false);
            mCheckBoxOriginal.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(Attrs.sendButtonText)) {
                mBtnSend.setText(Attrs.sendButtonText + "(" + mAlbumAdapter.getCheckList().size() + ")");
            } else {
                mBtnSend.setText(getString(R.string.album_lib_send) + "(" + mAlbumAdapter.getCheckList().size() + ")");
            }
            mBtnSend.setEnabled(true);
            mBtnPreview.setEnabled(true);
            mCheckBoxOriginal.setEnabled(true);
        }
        setOriginalSize();
    }

    @Override
    public void onSingleTapUp(View view) {
        // The iv_card tag holds the image path set in AlbumAdapter.getView; the preview opens the
        // whole current album at the tapped image.
        AlbumPreviewActivity.launcher(this, (String) view.getTag(R.id.iv_card), (ArrayList<? extends Parcelable>) mAlbumAdapter.getImageList(), (ArrayList<? extends Parcelable>) mAlbumAdapter.getCheckList(), mCheckBoxOriginal.isChecked());
    }

    /**
     * True when every bit of flag is already set in imageFlag: e.g. imageFlag 0b0101 with flag
     * 0b0100 ORs to 0b0101, so true; with flag 0b0010 it gives 0b0111, so false. A flag of 0
     * always counts as contained.
     */
    private boolean containsFlag(int imageFlag, int flag) {
        return (imageFlag | flag) == imageFlag;
    }

    /**
     * Forwards every adapter data change to onCheckedChanged so the bottom bar follows the
     * selection.
     */
    private class AlbumDataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            AlbumActivity.this.onCheckedChanged(null);
        }
    }
}
