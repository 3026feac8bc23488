/*
 * Hosts the screen for adding contacts to a favorites group, choosing between a flat contact
 * picker and an organization-tree picker based on the cloud directory type. Callers start it
 * through one of the two launchers, passing either a group name or an existing favorite node.
 * onCreateCustom reads those extras back before initView picks and commits the fragment.
 */
package com.lanvilio.videophone.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.TempValueManager;

/**
 * 描述：收藏添加联系人的页面
 */
public class FavoriteActivity extends TitleBarActivity {
    private final static String TAG = FavoriteActivity.class.getSimpleName();
    private FavoriteAddContactFragment mFavoriteAddContactFragment;
    private FavoriteAddOrganizeIdleStateFragment mFavoriteAddOrganizeIdleStateFragment;
    private String mFavoriteGroupName;
    private OrgNode mFavoriteNode;

    private BaseFragment mCurrentFragment;

    public static void launcher(Context context, String favoriteGroupName) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra("favoriteGroupName", favoriteGroupName);
        context.startActivity(intent);
    }

    /**
     * The node is parked in TempValueManager and only its key travels in the Intent;
     * onCreateCustom looks the node up again by that key.
     */
    public static void launcher(Context context, OrgNode favoriteOrgNode) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        String favoriteKey = TempValueManager.getInstance().putValue(favoriteOrgNode);
        intent.putExtra("data", favoriteKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.layout_common_content);
        // Only one of the two extras is set, depending on which launcher was used, so the other
        // reads as null.
        mFavoriteGroupName = getIntent().getStringExtra("favoriteGroupName");
        String favoriteKey = getIntent().getStringExtra("data");
        mFavoriteNode = (OrgNode) TempValueManager.getInstance().getValue(favoriteKey);
        initView();
        setTitle(R.string.add_contact);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        int cloudDirType = ContactManager.getCloudDirType();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 层级目录类型使用组织架构选择页面
        if (cloudDirType == 2) {
            if (mFavoriteNode != null) {
                mFavoriteAddOrganizeIdleStateFragment = FavoriteAddOrganizeIdleStateFragment.newInstance(mFavoriteNode);
            } else {
                mFavoriteAddOrganizeIdleStateFragment = FavoriteAddOrganizeIdleStateFragment.newInstance(mFavoriteGroupName);
            }
            mCurrentFragment = mFavoriteAddOrganizeIdleStateFragment;
        } else {
            mFavoriteAddContactFragment = FavoriteAddContactFragment.newInstance(mFavoriteGroupName);
            mCurrentFragment = mFavoriteAddContactFragment;
        }
        transaction.replace(R.id.layout_content, mCurrentFragment);

        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after the state has been saved. The cost is that this transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }
}
