/*
 * Lists albums handed over through TempValueManager and returns the one the user picks. The
 * launcher stores the list and passes its key as "datas"; tapping a row stores that album and
 * returns its key under "data" with RESULT_OK. Cancel returns RESULT_FIRST_USER, which
 * AlbumActivity treats as a reason to close itself too.
 */
package com.lanvilio.lib.ylalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.lib.ylalbum.model.Album;
import com.lanvilio.lib.ylalbum.utils.TempValueManager;

import java.util.ArrayList;

public class AlbumFileActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private AlbumFileAdapter mAlbumFileAdapter;

    /**
     * Request code that AlbumActivity checks in onActivityResult.
     */
    public static final int REQ_CODE = 1111;

    public static void launcher(Activity context, ArrayList<Album> datas) {
        Intent albumFile = new Intent(context, AlbumFileActivity.class);
        albumFile.putExtra("datas", TempValueManager.getInstance().putValue(datas));
        context.startActivityForResult(albumFile, REQ_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_lib_activity_album_file);
        setTitle(getString(R.string.album_lib_album));
        setTitleBarText(2, R.string.album_lib_btn_cancel);
        setTitleBarVisibility(1, View.GONE);
        setTitleBarOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_FIRST_USER, not RESULT_CANCELED, so that the caller finishes as well.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        mAlbumFileAdapter = new AlbumFileAdapter(this);
        ((TextView) findViewById(R.id.tv_none)).setText(R.string.album_lib_no_picture);
        listView.setEmptyView(findViewById(R.id.layout_empty));
        listView.setAdapter(mAlbumFileAdapter);
        String key = getIntent().getStringExtra("datas");
        ArrayList<Album> datas = (ArrayList<Album>) TempValueManager.getInstance().getValue(key);
        // A null or empty list leaves the adapter empty and shows the empty view.
        if (datas != null && !datas.isEmpty()) {
            mAlbumFileAdapter.updateData(datas);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Only a TempValueManager key goes into the intent; the receiver looks the Album up with
        // it.
        data.putExtra("data", TempValueManager.getInstance().putValue(mAlbumFileAdapter.getItem(position)));
        setResult(RESULT_OK, data);
        finish();
    }
}
