/*
 * Hosts the organization browser in one of four modes chosen by the caller: plain calling, instant
 * meeting, adding a favorite or editing one. Each launcher stores the start node in
 * TempValueManager and sends its key, the title, the data-source type and a mode number from 0 to
 * 3 as intent extras. onCreateCustom reads these back, builds the matching fragment and shows it,
 * and back presses go to that fragment first. A UiObserver registered with AppRuntime at creation
 * and removed in onDestroy lets other parts of the app close this screen.
 */
package com.lanvilio.videophone.organize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.base.StatusBarActivity;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.favorite.FavoriteAddOrgIdleStateFragment;
import com.lanvilio.videophone.meetingnow.org.MeetingNowOrgIdleStateFragment;
import com.lanvilio.videophone.service.UiObserver;

public class CCV2OrganizeActivity extends StatusBarActivity {

    public static final String TAG = "CCV2OrganizeActivity";

    // 启动组织架构组织模式
    private int mMode = 0;
    // 组织架构数据源类型
    private int mType = 0;
    private OrgNode mCurrentOrgNode;// 当前展示组织节点数据
    /**
     * Created in onCreateCustom; onBackPressed asks this fragment first before finishing.
     */
    private CCV2OrganizeBaseFragment mContactOrganizeFragment;
    private String mTitle;
    // 收藏表中要编辑的项目
    private OrgNode mFavoriteNode;
    // 收藏组名，用户添加收藏时需要使用
    private String mFavoriteGroupName;

    /**
     * 启动普通呼叫组织架构
     *
     * @param context     当前上下文
     * @param title       页面标题
     * @param orgNode     首次展示的组织节点
     * @param dataSource  数据源
     */
    public static void launcherForIdle(Context context, String title, OrgNode orgNode, int dataSource) {
        Intent intent = new Intent(context, CCV2OrganizeActivity.class);
        intent.putExtra("currentOrgNode", TempValueManager.getInstance().putValue(orgNode));
        intent.putExtra("title", title);
        // Calling mode has no favorite group, so an empty name is sent.
        intent.putExtra("favoriteGroupName", "");
        intent.putExtra("OrgMode", 0);
        intent.putExtra("OrgType", dataSource);
        context.startActivity(intent);
    }

    /**
     * 启动即时会议组织架构
     *
     * @param context    当前上下文
     * @param title      页面标题
     * @param orgNode    首次展示的组织节点
     * @param dataSource 数据源
     */
    public static void launcherForMeetingNow(Context context, String title,
                                             OrgNode orgNode, int dataSource) {
        Intent intent = new Intent(context, CCV2OrganizeActivity.class);
        intent.putExtra("currentOrgNode", TempValueManager.getInstance().putValue(orgNode));
        intent.putExtra("title", title);
        intent.putExtra("OrgMode", 1);
        intent.putExtra("favoriteGroupName", "");
        intent.putExtra("OrgType", dataSource);
        context.startActivity(intent);
    }

    /**
     * 启动编辑收藏列表模式
     *
     * @param context      当前上下文
     * @param title        页面标题
     * @param orgNode      首次展示的组织节点
     * @param dataSource   数据源
     * @param favoriteNode 要编辑的收藏节点
     */
    public static void launcherForEditFavorite(Context context, String title,
                                             OrgNode orgNode, int dataSource,
                                             OrgNode favoriteNode) {
        Intent intent = new Intent(context, CCV2OrganizeActivity.class);
        intent.putExtra("currentOrgNode", TempValueManager.getInstance().putValue(orgNode));
        intent.putExtra("title", title);
        intent.putExtra("OrgMode", 3);
        // Only the edit launcher sends a favorite node; the other launchers send no "data" extra.
        intent.putExtra("data", TempValueManager.getInstance().putValue(favoriteNode));
        intent.putExtra("OrgType", dataSource);
        context.startActivity(intent);
    }

    /**
     * 启动添加收藏列表模式
     *
     * @param context           当前上下文
     * @param title             页面标题
     * @param orgNode           首次展示的组织节点
     * @param dataSource        数据源
     * @param favoriteGroupName 添加收藏表时对应的收藏分组
     */
    public static void launcherForAddFavorite(Context context, String title, OrgNode orgNode, int dataSource, String favoriteGroupName) {
        Intent intent = new Intent(context, CCV2OrganizeActivity.class);
        intent.putExtra("currentOrgNode", TempValueManager.getInstance().putValue(orgNode));
        intent.putExtra("title", title);
        intent.putExtra("OrgMode", 2);
        // Mode 2 passes this group name on to FavoriteAddOrgIdleStateFragment.
        intent.putExtra("favoriteGroupName", favoriteGroupName);
        intent.putExtra("OrgType", dataSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);

        // Registered before the fragment is shown, so close events are received while the screen
        // is up; onDestroy removes the observer.
        AppRuntime.getInstance().addObserver(mUiObserver);

        Intent intent = getIntent();
        // 默认页面标题
        mTitle = intent.getStringExtra("title");
        // 获取组织架构页面显示模式
        mMode = intent.getIntExtra("OrgMode", 0);
        // 获取数据源类型
        mType = intent.getIntExtra("OrgType", 0);
        // 页面默认显示组织节点
        String key = intent.getStringExtra("currentOrgNode");
        mCurrentOrgNode = (OrgNode) TempValueManager.getInstance().getValue(key);
        // 获取要编辑的收藏项
        String value = intent.getStringExtra("data");
        mFavoriteNode = (OrgNode) TempValueManager.getInstance().getValue(value);
        // 添加收藏模式下需要的数据
        mFavoriteGroupName = intent.getStringExtra("favoriteGroupName");

        // For example, launcherForMeetingNow sends OrgMode 1, which builds
        // MeetingNowOrgIdleStateFragment from the node and type. Modes 2 and 3 build the same
        // favorite fragment, one given the group name and the other the node to edit.
        switch (mMode) {
            case 0:
                mContactOrganizeFragment = CCV2OrganizeIdleFragment.newInstance(mCurrentOrgNode, mType);
                break;
            case 1:
                mContactOrganizeFragment = MeetingNowOrgIdleStateFragment.newInstance(mCurrentOrgNode, mType);
                break;
            case 2:
                mContactOrganizeFragment = FavoriteAddOrgIdleStateFragment.newInstance(mCurrentOrgNode, mFavoriteGroupName, mType);
                break;
            case 3:
                mContactOrganizeFragment = FavoriteAddOrgIdleStateFragment.newInstance(mCurrentOrgNode, mFavoriteNode, mType);
                break;
            default:
                break;
        }
        mContactOrganizeFragment.show(getSupportFragmentManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        // Each save stores the node again and writes the new key, so the saved bundle points at
        // the node held at that moment.
        outState.putString("currentOrgNode", TempValueManager.getInstance().putValue(mCurrentOrgNode));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreateCustom, so the fragment has already been built from the intent's
        // node; the restored node only updates the field.
        super.onRestoreInstanceState(savedInstanceState);
        mTitle = savedInstanceState.getString("title");
        String currentOrgNode = savedInstanceState.getString("currentOrgNode");
        mCurrentOrgNode = (OrgNode) TempValueManager.getInstance().getValue(currentOrgNode);
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true has handled the press itself, so the activity stays open.
        if (mContactOrganizeFragment != null
                && mContactOrganizeFragment.onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that no close event reaches an activity that is being
        // torn down.
        AppRuntime.getInstance().removeObserver(mUiObserver);
        super.onDestroy();
    }

    /**
     * As a field initializer, the observer already exists when onCreateCustom registers it.
     */
    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeMeetingNow() {
            // An instant-meeting close finishes the screen whatever the mode.
            finish();
        }

        @Override
        public void closeAddFavorite() {
            // 添加或编辑收藏模式下关闭页面
            if (mMode == 2
                    || mMode == 3) {
                finish();
            }
        }

        @Override
        public void closeContactDetailFragment(String broadCastId) {
            // The base handling runs before the screen is finished.
            super.closeContactDetailFragment(broadCastId);
            finish();
        }
    };
}
