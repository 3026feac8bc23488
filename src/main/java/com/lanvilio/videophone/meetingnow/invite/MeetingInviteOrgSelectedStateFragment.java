package com.lanvilio.videophone.meetingnow.invite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.meetingnow.MeetingNowOrganizeSelectedBaseFragment;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;

/**
 * The selected members of an invitation during a call, shown over the call screen's invite
 * lists. Save applies the removals to the source and closes the list; Cancel and Back close it.
 * While it is shown it takes the call screen's keys, so Back closes this list first.
 */
public class MeetingInviteOrgSelectedStateFragment extends MeetingNowOrganizeSelectedBaseFragment implements View.OnKeyListener {

    /**
     * Only the data source is passed. It is stored in TempValueManager and referenced by key.
     */
    public static MeetingInviteOrgSelectedStateFragment newInstance(OrgNodeDataSourceImpl dataSourceManager) {
        Bundle args = new Bundle();

        String dataSourceKey = TempValueManager.getInstance().putValue(dataSourceManager);
        args.putString(KEY_SOURCE_MANAGER, dataSourceKey);

        MeetingInviteOrgSelectedStateFragment fragment = new MeetingInviteOrgSelectedStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (getActivity() instanceof CallActivity) {
            ((CallActivity) getActivity()).registerKeyListener(this);
        }
    }

    @Override
    protected void dismiss(int arg1, int arg2) {
        // The keys go back to the invite list underneath.
        if (getActivity() instanceof CallActivity) {
            ((CallActivity) getActivity()).unregisterKeyListener(this);
        }
        super.dismiss(arg1, arg2);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back acts on key release; every key is consumed while this list is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }
        return true;
    }
}
