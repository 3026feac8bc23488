/*
 * Hosts a two-field editor for a port range passed in and returned as one "min~max" string.
 * start() packs a Param and the current value into an intent and launches this screen for a result
 * using the param's request code. onCreateCustom reads both back and sets up the title bar and
 * fields only when both are present. Pressing back is the way out: both fields must parse to an
 * integer from 1 to 65535, and the joined text is returned under
 * SelectorActivity.KEY_RESULT_SELECT_ITEM with RESULT_OK; otherwise a toast is shown and the
 * screen stays open.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.util.PortInputFilter;

public class PortRangeActivity extends TitleBarActivity {
    private static final String TAG = "PortRangeActivity";
    private static final String KEY_PARAM = "key_param";
    private static final String KEY_VALUE = "key_value";

    private Param mParam;
    private String mValue;
    private EditText mEtMinValue;
    private EditText mEtMaxValue;

    /**
     * Does nothing for a null param; the param's request code lets the caller's onActivityResult
     * tell which setting came back.
     */
    public static void start(Activity activity, Param param, String value) {
        if (param == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, PortRangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PARAM, param);
        bundle.putString(KEY_VALUE, value);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, param.getRequestCode());
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_port_range);

        mParam = getIntent().getParcelableExtra(KEY_PARAM);
        mValue = getIntent().getStringExtra(KEY_VALUE);

        // This early return leaves both EditText fields null, which onBackPressed checks before
        // validating anything.
        if (mParam == null || TextUtils.isEmpty(mValue)) {
            return;
        }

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
        setTitle(mParam.getTitle());
        setTitleBarText(1, mParam.getSuperTitle());
    }

    private void initView() {
        mEtMinValue = (EditText) findViewById(R.id.et_min_value);
        mEtMaxValue = (EditText) findViewById(R.id.et_max_value);
        addPortInputFilter(mEtMinValue);
        addPortInputFilter(mEtMaxValue);
        // value is stored as "min~max"
        String[] ranges = mValue.split("~");
        // Only a value that splits into exactly two pieces is prefilled: "5000~6000" fills 5000
        // and 6000, while "5000" or "1~2~3" leaves both fields blank.
        if (ranges.length == 2) {
            mEtMinValue.setText(ranges[0]);
            // Puts the cursor after the prefilled text so typing appends rather than inserts at
            // the start.
            mEtMinValue.setSelection(mEtMinValue.length());
            mEtMaxValue.setText(ranges[1]);
            mEtMaxValue.setSelection(mEtMaxValue.length());
        }
    }

    /**
     * Blank or non-numeric text makes parseInt throw, which is caught and reported as illegal; for
     * example "0" and "70000" give false, "1" and "65535" give true.
     */
    private boolean isPortLegal(EditText editText) {
        try {
            int value = Integer.parseInt(editText.getText().toString());
            if (value >= 1 && value <= 65535) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setResultAndFinish() {
        // Both fields must pass; the returned string is built from the raw field text with "~"
        // between, in the same form initView splits.
        if (isPortLegal(mEtMinValue) && isPortLegal(mEtMaxValue)) {
            Intent intent = new Intent();
            intent.putExtra(SelectorActivity.KEY_RESULT_SELECT_ITEM, mEtMinValue.getText().toString() + "~" + mEtMaxValue.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure nothing is returned and the activity is not finished, so the user can
            // correct the input.
            ToastUtil.toast(PortRangeActivity.this, R.string.retatin_port_illegal);
        }
    }

    /**
     * When the fields were never set up, back finishes through super without a result; otherwise
     * finishing only happens through setResultAndFinish.
     */
    @Override
    public void onBackPressed() {
        if (mEtMinValue == null || mEtMaxValue == null) {
            super.onBackPressed();
            return;
        }
        setResultAndFinish();
    }

    /**
     * Appends a PortInputFilter to the field's existing filters instead of replacing them, so
     * filters already set on the view keep working.
     */
    private void addPortInputFilter(EditText et) {
        InputFilter[] filters = et.getFilters();
        InputFilter[] newFilters;
        if (filters != null) {
            newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[filters.length] = new PortInputFilter(0, 65535.0, 0);
        } else {
            // Covers a view reporting no filter array at all; the port filter then becomes the
            // only one.
            newFilters = new InputFilter[]{new PortInputFilter(0, 65535.0, 0)};
        }
        et.setFilters(newFilters);
    }
}
