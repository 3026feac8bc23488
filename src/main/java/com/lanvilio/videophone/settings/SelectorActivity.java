/*
 * Single-choice picker for one setting. start() passes a SelectParam and launches this screen for
 * a result with its request code; onCreateCustom reads it back and, only if present, sets the
 * title bar and fills the list with an adapter showing the current selection. Tapping a row only
 * moves the check mark; pressing back returns the chosen string under KEY_RESULT_SELECT_ITEM with
 * RESULT_OK and finishes.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;

public class SelectorActivity extends TitleBarActivity {
    private static final String TAG = "SelectorActivity";
    private static final String KEY_SELECT_PARAM = "key_select_param";
    /**
     * Public so PortRangeActivity returns its result under the same key and callers read both the
     * same way.
     */
    public static final String KEY_RESULT_SELECT_ITEM = "key_result_select_item";

    private SelectParam mSelectParam;
    private ListView mListView;
    private SelectListAdapter mAdapter;

    public static void start(Activity activity, SelectParam selectParam) {
        if (selectParam == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, SelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SELECT_PARAM, selectParam);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, selectParam.getRequestCode());
    }

    @Override
    public void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        if (getIntent() != null) {
            // The extra is looked up from the bundle and cast, so it must have been stored as a
            // SelectParam.
            mSelectParam = (SelectParam) getIntent().getExtras().get(KEY_SELECT_PARAM);
        }
        setContentView(R.layout.activity_selector);

        // Without a param no adapter is created, and back then finishes without setting a result.
        if (mSelectParam != null) {
            initToolBar();
            initView();
        }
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

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new SelectListAdapter(SelectorActivity.this, mSelectParam.getSelectedItem());
        mAdapter.setData(mSelectParam.getList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row does not finish the screen; the choice is returned only when
                // back is pressed.
                mAdapter.setSelectedItem((String) mAdapter.getItem(position));
            }
        });
    }

    private void initToolBar() {
        setTitleBarText(2, "");
        setTitle(mSelectParam.getTitle());
        setTitleBarText(1, mSelectParam.getSuperTitle());
    }

    private void setResultAndFinish() {
        // With no adapter no result is set, so the caller gets the platform default of
        // RESULT_CANCELED.
        if (mAdapter != null) {
            Intent intent = new Intent();
            intent.putExtra(SelectorActivity.KEY_RESULT_SELECT_ITEM, mAdapter.getSelectedItem());
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        setResultAndFinish();
    }
}
