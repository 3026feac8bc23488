/*
 * Shows the members chosen for an instant meeting and closes the host activity once the user saves
 * or goes back. newInstance stores the given data source in TempValueManager and passes only its
 * key in the arguments.
 */
package com.lanvilio.videophone.meetingnow.org;

import android.os.Bundle;
import android.view.View;

import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.meetingnow.MeetingNowOrganizeSelectedBaseFragment;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;

public class MeetingNowOrganizeSelectedIdleStateFragment extends MeetingNowOrganizeSelectedBaseFragment {

    public static MeetingNowOrganizeSelectedIdleStateFragment newInstance(OrgNodeDataSourceImpl dataSourceManager) {
        Bundle args = new Bundle();

        String dataSourceKey = TempValueManager.getInstance().putValue(dataSourceManager);
        args.putString("sourceManager", dataSourceKey);

        MeetingNowOrganizeSelectedIdleStateFragment fragment = new MeetingNowOrganizeSelectedIdleStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // 移除组织结构底部间隔空间
        mLayoutBottomSpace.setVisibility(View.GONE);
    }

    @Override
    protected void doSave() {
        // The base save runs first, so its work is finished before the host activity closes.
        super.doSave();
        getActivity().finish();

    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        getActivity().finish();
        // Returning true tells the caller the press was handled, since finishing the activity has
        // already closed the screen.
        return true;
    }
}
