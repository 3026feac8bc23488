/*
 * Lets the user pick a video quality mode from three labels and returns it as an int. start passes
 * the current mode in KEY_MODE, onCreateCustom reads it, and initView preselects the matching
 * label in a SelectListAdapter. Tapping a row only moves the selection. Pressing back sends the
 * chosen mode back with RESULT_OK under the same key and then finishes.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class CallQualityActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String KEY_REQUESTCODE = "requestcode";
    /**
     * The same key carries both the incoming current mode and the returned choice.
     */
    public static final String KEY_MODE = "RESULT_MODE";
    private SelectListAdapter mAdapter;
    private ListView mListView;
    private TextView mTvTip;
    private int mMode;


    public static void start(Activity activity, int requestCode, int mode) {
        Intent intent = new Intent();
        intent.setClass(activity, CallQualityActivity.class);
        intent.putExtra(KEY_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The page name reported to the analytics page start and end calls.
     */
    public static final String TAG = "BandwidthActivity";

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_bandwidth);
        // A missing extra defaults to 0, which is smooth.
        mMode = getIntent().getIntExtra(KEY_MODE, 0);
        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initToolBar() {
        setTitleBarText(2, "");
		setTitle(R.string.wlan);
        setTitleBarText(1, R.string.setting_call_function);
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        List<String> listData = new ArrayList<>();
        listData.add(getString(R.string.smooth_mode));
        listData.add(getString(R.string.standard_mode));
        listData.add(getString(R.string.hd_mode));
        // The standard label given here is replaced at the end of initView by the label for mMode.
        mAdapter = new SelectListAdapter(this, getString(R.string.standard_mode));
        mAdapter.setData(listData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only changes the selection; nothing is returned until back is pressed.
                mAdapter.setSelectedItem((String) mAdapter.getItem(i));
            }
        });
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        findViewById(R.id.llyt_bandwith_up).setOnClickListener(this);
        findViewById(R.id.llyt_bandwith_down).setOnClickListener(this);
        String mode=getMode(mMode);

        mAdapter.setSelectedItem(mode);
    }

    /**
     * Uses the same mapping as the fragment's setMode: 0 is smooth, 1 is standard, and anything
     * else is HD.
     */
    private String getMode(int mode) {
        return mode==0?getString(R.string.smooth_mode):mode==1?getString(R.string.standard_mode):getString(R.string.hd_mode);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onBackPressed() {
        setResultAndFinish();
    }

    private void setResultAndFinish() {
        Intent data = new Intent();
        // Maps the label back to an int; for example, the standard label gives 1, and any label
        // other than smooth or standard gives 2.
        String result = mAdapter.getSelectedItem().toString();
        if (getString(R.string.smooth_mode).equals(result)) {
            data.putExtra(KEY_MODE, 0);
        } else if (getString(R.string.standard_mode).equals(result)) {
            data.putExtra(KEY_MODE, 1);
        } else {
            data.putExtra(KEY_MODE, 2);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
