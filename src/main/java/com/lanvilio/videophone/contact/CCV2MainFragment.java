/*
 * A non-selectable organization contact view. It hides the search bar and the bottom menu, clears
 * the shared ContactsSourceManager data, and immediately requests favorites and org data through
 * the base class. An extra UI observer repaints rows when meeting contacts change. After each org
 * request it expands the org group once the list is ready. onDestroy removes the observer and
 * cancels the org load, and a detail-screen result carrying a number is forwarded as a
 * close-detail event.
 */
package com.lanvilio.videophone.contact;

import android.content.Intent;
import android.view.View;

import com.lanvilio.base.util.YLog;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.organize.datasource.ContactsSourceManager;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.service.UiObserver;

public class CCV2MainFragment extends CCV2BaseMainFragment {

    private static final String TAG = "CCV2MainFragment";
    private UiObserver mUiObserver = new UiObserver() {

        @Override
        public void notifyMeetingContactData() {
            if (mContactLoader != null) {
                mContactLoader.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Removed again in onDestroy, after the base class teardown.
        AppRuntime.getInstance().addObserver(mUiObserver);
        mLayoutSearch.setVisibility(View.GONE);
        mLayoutBottomMenu.setVisibility(View.GONE);
        YLog.i(TAG, "GET_CONTACT_CLOUD_LIST CCV2MainFragment initView");
        // Resetting before requestData clears rows left from earlier use of the shared source
        // before the new loads fill it.
        setEmptyData();
        requestData();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public OrgNodeDataSourceImpl getDataSource() {
        return ContactsSourceManager.getInstance();
    }

    @Override
    public boolean isExcludeVMR(){
        return false;
    }

    public boolean isContactsEmpty(){
        // Also true before the loader exists, which matches CCV1MainFragment.isContactsEmpty.
        return mContactLoader == null || mContactLoader.isEmptyOrg();
    }

    public void setEmptyData(){
        getDataSource().reset();
        mContactLoader.notifyDataSetChanged();
    }

    @Override
    public void expandGroup() {
        // Posted to the list so the expansion runs after the groups added by requestOrgData are in
        // place; a result of -1 from getGroupIndex means no such group, and nothing is expanded.
        mExpandableListView.post(new Runnable() {
            @Override
            public void run() {
                int groupIndex = mContactLoader.getGroupIndex(0);
                if (groupIndex != -1) {
                    mExpandableListView.expandGroup(groupIndex);
                }
            }
        });
    }



    @Override
    protected void onSearchLayoutPress() {
        OrganizeSearchActivity.launcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mUiObserver);
        if (mOrgLoadTask != null) {
            mOrgLoadTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1002 for request code 1001 is handled; the returned "number" extra
        // becomes the single argument of the close event.
        if (resultCode == 1002 && requestCode == 1001) {
            if (data != null) {
                String cn = data.getStringExtra("number");
                AppRuntime.getInstance().postEvent(UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT, new String[]{cn});
            }
        }
    }
}
