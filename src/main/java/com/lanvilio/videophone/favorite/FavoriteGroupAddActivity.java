/*
 * Collects the group name as the first step of creating or editing a favorite group. In edit mode
 * the group node arrives through a TempValueManager key, and its leaf children are loaded on a
 * ThreadPool Job before initView runs. The Next button is enabled only while the name field holds
 * text. Pressing it launches FavoriteActivity with either the new name or the updated node. Cancel
 * posts CLOSE_ADD_FAVORITE, which this activity and the member picker fragment both observe in
 * order to finish. onDestroy resets the shared FavoriteContactsSourceManager selection.
 */
package com.lanvilio.videophone.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.organize.datasource.FavoriteContactsSourceManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.view.ClearEditText;

public class FavoriteGroupAddActivity extends TitleBarActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "FavoriteGroupAddActivity";

    public static void launcherForAdd(Context context) {
        Intent intent = new Intent(context, FavoriteGroupAddActivity.class);
        context.startActivity(intent);
    }

    public static void launcherForEdit(Context context, OrgNode group) {
        Intent intent = new Intent(context, FavoriteGroupAddActivity.class);
        intent.putExtra("data", TempValueManager.getInstance().putValue(group));
        context.startActivity(intent);
    }

    private ClearEditText mEtGroupName;
    private OrgNode mFavoriteNode;
    /**
     * Set in onDestroy so that the background load's finish callback does not build views on a
     * destroyed activity.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_contact_group_add);

        setTitleBarText(1, R.string.cancel);
        setTitleBarDrawable(1, 0, 0);
        setTitleBarOnClickListener(1, this);
        setTitleBarText(2, R.string.next);
        setTitleBarVisibility(2, View.VISIBLE);
        setTitleBarOnClickListener(2, this);

        String key = getIntent().getStringExtra("data");
        mFavoriteNode = (OrgNode)TempValueManager.getInstance().getValue(key);
        if (mFavoriteNode != null) {
            final Job<OrgNode> job = new Job<OrgNode>("LoadDataForFavoriteGroup") {

                @Override
                public OrgNode run() {
                    // Runs off the main thread because syncGetLeafNode fetches synchronously. The
                    // node's child-load status is set before its children are replaced with the
                    // fetched leaves.
                    mFavoriteNode.setChildLoadStatus(2);
                    mFavoriteNode.setChildren(ContactManager.getInstance().syncGetLeafNode(mFavoriteNode));
                    return mFavoriteNode;
                }

                @Override
                public void finish(OrgNode result) {
                    if (mDestroyed) {
                        return;
                    }
                    initView();
                }

            };
            ThreadPool.post(job);
        } else {
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showEditContact");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        AppRuntime.getInstance().removeObserver(mUiObserver);
        // Clears the shared singleton selection so that the next add or edit starts empty.
        getDataSource().reset();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeAddFavorite() {
            finish();
        }
    };

    private void initView() {
        // In edit mode this registration happens only after the background load, so a close event
        // posted before then is not received here.
        AppRuntime.getInstance().addObserver(mUiObserver);
        mEtGroupName = (ClearEditText) findViewById(R.id.et_group_name);
        if (mFavoriteNode == null) {
            mEtGroupName.setText("");
            setTitleBarText(3, R.string.add_group);
            toShow(false);
        } else if (!(TextUtils.isEmpty(mFavoriteNode.getData().getName()))) {
            mEtGroupName.setText(mFavoriteNode.getData().getName());
            setTitleBarText(3, R.string.edit_group);
            mEtGroupName.setSelection(mFavoriteNode.getData().getName().length());
            toShow(true);
        }
        // Added after setText so that prefilling the field does not go through onTextChanged.
        mEtGroupName.addTextChangedListener(this);
    }

    public void toShow(boolean state) {
        // The colour and the clickability of the right title button are changed together, so a
        // greyed button cannot be pressed.
        setTitleBarTextColor(2, ContextCompat.getColor(this, state ? R.color.setting_title_right_text : R.color.setting_title_right_text_disable));
        findViewById(R.id.title_rl_right).setClickable(state);
    }

    public OrgNodeDataSourceImpl getDataSource() {
        return FavoriteContactsSourceManager.getInstance();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables Next, including text that is only spaces.
        toShow(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_rl_right) {
            if (mEtGroupName == null) {
                return;
            }
            String name = mEtGroupName.getText().toString();
            if (mFavoriteNode != null) {
                mFavoriteNode.getData().setName(name);
                // The children are replaced with the current selection only when something is
                // selected. Otherwise the leaf nodes loaded at creation are kept.
                if (getDataSource().getSelectedList() != null && !getDataSource().getSelectedList().isEmpty()) {
                    mFavoriteNode.getChildren().clear();
                    mFavoriteNode.getChildren().addAll(getDataSource().getSelectedList());
                }
                FavoriteActivity.launcher(this, mFavoriteNode);
            } else if (!TextUtils.isEmpty(name)) {
                FavoriteActivity.launcher(this, name);
            }
        } else if (v.getId() == R.id.title_rl_left) {
            // Posted as an event rather than calling finish directly, so that every observer of
            // CLOSE_ADD_FAVORITE, this activity included, closes.
            AppRuntime.getInstance().postEvent(UiEvent.CLOSE_ADD_FAVORITE);
        }
    }
}
