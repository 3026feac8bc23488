/*
 * Dialog that lists the members chosen for an instant meeting, where each one can be removed and
 * the removals committed with Save. initView takes the data source out of TempValueManager, using
 * the key passed in the arguments. It feeds the source's selected list to
 * MeetingNowSelectedOrganizeAdapter and watches that adapter: any change enables Save and updates
 * the count in the title. doSave hands the adapter's removed nodes to cancelSelected and closes
 * the dialog once that succeeds.
 */
package com.lanvilio.videophone.meetingnow;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarDialogFragment;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;

import java.util.List;

public class MeetingNowOrganizeSelectedBaseFragment extends TitleBarDialogFragment implements View.OnClickListener {

    /**
     * Arguments key holding the TempValueManager key for the data source, not the source itself.
     */
    public static final String KEY_SOURCE_MANAGER = "sourceManager";

    protected View mLayoutBottomSpace;
    private OrgNodeDataSourceImpl mSourceManager;
    private MeetingNowSelectedOrganizeAdapter mAdapter;
    private DataRemoveChangeObserver mDataRemoveChangeObserver;

    @Override
    protected void initView(View view) {

        mLayoutBottomSpace = view.findViewById(R.id.layout_bottom_space);
        updateBoottomLayer();

        setTitleBarDrawable(1, null, null);
        setTitleBarText(1, R.string.cancel);
        setTitleBarText(2, R.string.save);
        setTitleBarOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        // Save starts disabled and only the adapter observer enables it, so a dialog with no edits
        // has nothing to save.
        setTitleBarEnabled(2, false);
        String key = getArguments().getString(KEY_SOURCE_MANAGER);
        mSourceManager = (OrgNodeDataSourceImpl) TempValueManager.getInstance().getValue(key);
        // The first count comes from the source; after each change the adapter's running total is
        // used instead.
        setTitle(getString(R.string.title_meeting_selected, mSourceManager.getSelectedMemberCount()));

        mAdapter = new MeetingNowSelectedOrganizeAdapter(getContext());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        mDataRemoveChangeObserver = new DataRemoveChangeObserver();
        // Paired with the unregister in onDestroyView.
        mAdapter.registerDataSetObserver(mDataRemoveChangeObserver);
        mAdapter.setData(mSourceManager.getSelectedList());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_meeting_selected_organize;
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    protected void doSave() {
        List<OrgNode> list = mAdapter.getRemoveNodeList();
        // The source learns of removals only through this call, and the dialog is dismissed only
        // from the success callback.
        mSourceManager.cancelSelected(list, new CallBack<Void, Void>() {
            @Override
            public void onSuccess(Void data) {
                // The callback can arrive after the dialog is detached, and dismiss is skipped
                // then.
                if (!isAdded()){
                    return;
                }
                dismiss();
            }
        });
    }

    /**
     * Runs on every notifyDataSetChanged from the adapter, which includes each remove click and
     * each finished row load.
     */
    private class DataRemoveChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            setTitleBarEnabled(2, true);
            refreshTitle();
        }
    }

    private void refreshTitle() {
        setTitle(getString(R.string.title_meeting_selected, mAdapter.getTotalCount()));
    }

    private void updateBoottomLayer() {
        // A hidden spacer keeps its current layout params.
        if (mLayoutBottomSpace.getVisibility() != View.VISIBLE) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayoutBottomSpace.getLayoutParams();
        boolean isPortraitPhone = isPortraitPhone();
        // Portrait phones get a spacer as tall as the navigation bar when DisplayUtils reports one
        // is shown, otherwise 0; every other layout gets 0.
        if (isPortraitPhone) {
            boolean isNeedShowBottom = DisplayUtils.isNeedShowBottom(getActivity());
            int height = 0;
            if (isNeedShowBottom) {
                height = DisplayUtils.getNavigationBarHeight(getActivity(), isPortraitPhone);
            }
            lp.height = height;
        } else {
            lp.height = 0;
        }
        mLayoutBottomSpace.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so adapter notifications stop reaching this fragment once its
        // views are gone.
        if (mDataRemoveChangeObserver != null && mAdapter != null){
            mAdapter.unregisterDataSetObserver(mDataRemoveChangeObserver);
        }
        super.onDestroyView();
    }
}
