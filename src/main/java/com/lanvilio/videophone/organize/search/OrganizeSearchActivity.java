/*
 * Hosts organization search and picks one of four fragments by the mode extra. The launchers store
 * the OrgNodeDataSourceImpl, and for favorites an OrgNode, in TempValueManager and put only the
 * returned string ids in the Intent. onCreateCustom copies those ids into the fragment arguments,
 * and the fragment looks the objects up again with them. A UI event that closes a contact detail
 * also finishes this activity.
 */
package com.lanvilio.videophone.organize.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.UiObserver;

public class OrganizeSearchActivity extends BaseActivity {

    public static final String KEY_MODE = "key_mode";
    public static final String KEY_SOURCE_ID = "key_source_id";     // 共享的Key

    public final static int MODE_IDLE = 0;                        // 联系人一般的搜索
    public final static int MODE_MEET_INVITE = 1;                      // 搜索邀请
    public final static int MODE_MEET_NOW = 2;                   // 发起会议时选择人
    public final static int MODE_ADD_FAVORITE = 3;

    private int mMode = MODE_IDLE;

    /**
     * Without a mode or data source the activity starts in MODE_IDLE with no source id.
     */
    public static void launcher(Context context) {
        context.startActivity(new Intent(context, OrganizeSearchActivity.class));
    }

    public static void launcher(Fragment fragment) {
        fragment.startActivity(
                new Intent(fragment.getActivity(), OrganizeSearchActivity.class));
    }

    public static void launcher(Context context, int mode, OrgNodeDataSourceImpl dataSource) {
        Intent intent = new Intent();
        intent.setClass(context, OrganizeSearchActivity.class);
        intent.putExtra(KEY_MODE, mode);

        // The Intent carries only this id; the chosen fragment uses it to fetch the data source.
        String sourceId = TempValueManager.getInstance().putValue(dataSource);
        intent.putExtra(KEY_SOURCE_ID, sourceId);
        context.startActivity(intent);
    }

    public static void launcher(Fragment fragment, int mode, OrgNodeDataSourceImpl dataSource) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), OrganizeSearchActivity.class);
        intent.putExtra(KEY_MODE, mode);

        String sourceId = TempValueManager.getInstance().putValue(dataSource);
        intent.putExtra(KEY_SOURCE_ID, sourceId);
        fragment.startActivity(intent);
    }

    /**
     * Both favorite launchers force MODE_ADD_FAVORITE; this one adds a group name, and the next
     * one adds an OrgNode under its own TempValueManager id.
     */
    public static void launcher(Fragment fragment, String groupName, OrgNodeDataSourceImpl dataSource) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), OrganizeSearchActivity.class);
        intent.putExtra(KEY_MODE, MODE_ADD_FAVORITE);

        String sourceId = TempValueManager.getInstance().putValue(dataSource);
        intent.putExtra(KEY_SOURCE_ID, sourceId);
        intent.putExtra("favoriteGroupName", groupName);
        fragment.startActivity(intent);
    }


    public static void launcher(Fragment fragment, OrgNode orgNode, OrgNodeDataSourceImpl dataSource) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), OrganizeSearchActivity.class);
        intent.putExtra(KEY_MODE, MODE_ADD_FAVORITE);

        String sourceId = TempValueManager.getInstance().putValue(dataSource);
        intent.putExtra(KEY_SOURCE_ID, sourceId);


        String data = TempValueManager.getInstance().putValue(orgNode);
        intent.putExtra("data", data);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_search_contact);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        String sourceId = getIntent().getStringExtra(KEY_SOURCE_ID);
        String favoriteGroupName = getIntent().getStringExtra("favoriteGroupName");
        String data = getIntent().getStringExtra("data");
        // The node is read back by its id, then stored again below under the id putValue returns,
        // and that new id goes into the fragment arguments.
        OrgNode orgNode = (OrgNode) TempValueManager.getInstance().getValue(data);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SOURCE_ID, sourceId);
        bundle.putString("favoriteGroupName", favoriteGroupName);
        bundle.putString("data", TempValueManager.getInstance().putValue(orgNode));
        // A missing mode extra falls back to MODE_IDLE. A value outside 0 to 3 matches no case, so
        // nothing is put in the frame, yet the transaction is still committed.
        mMode = getIntent().getIntExtra(KEY_MODE, MODE_IDLE);
        switch (mMode) {
            case MODE_IDLE:
                fragmentTransaction.replace(R.id.search_frame_layout,
                        Fragment.instantiate(this, OrgIdleSearchFragment.class.getName(), bundle), OrgIdleSearchFragment.class.getName());
                break;
            case MODE_MEET_INVITE:
                fragmentTransaction.replace(R.id.search_frame_layout,
                        Fragment.instantiate(this, OrgMeetInviteSearchFragment.class.getName(), bundle), OrgMeetInviteSearchFragment.class.getName());
                break;
            case MODE_MEET_NOW:
                fragmentTransaction.replace(R.id.search_frame_layout,
                        Fragment.instantiate(this, OrgMeetNowSearchFragment.class.getName(), bundle), OrgMeetNowSearchFragment.class.getName());
                break;
            case MODE_ADD_FAVORITE:
                fragmentTransaction.replace(R.id.search_frame_layout,
                        Fragment.instantiate(this, OrgFavoriteAddSearchFragment.class.getName(), bundle), OrgFavoriteAddSearchFragment.class.getName());

                break;

        }

        // commitAllowingStateLoss lets the commit go through even when state has already been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeContactDetailFragment(String contactId) {
            super.closeContactDetailFragment(contactId);
            // Any contact-detail close event finishes the search, whatever contactId it carries.
            OrganizeSearchActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy, matching its registration in
        // onCreateCustom.
        AppRuntime.getInstance().removeObserver(mUiObserver);
        super.onDestroy();
    }
}
