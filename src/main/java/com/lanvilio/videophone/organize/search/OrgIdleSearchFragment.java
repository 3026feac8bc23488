/*
 * An organization search screen that combines remote and local matches, without selection or a
 * data source. Searches are posted as ContactEvent.SEARCHORG_CONTAIN_LOCAL with the app resources.
 * Results arrive through mContactObserver, which is registered in onViewCreated and removed in
 * onDestroy. The first page shows both result lists together; later pages append only local
 * matches.
 */
package com.lanvilio.videophone.organize.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.contact.datasource.IDataSource;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;

import java.util.ArrayList;
import java.util.List;

public class OrgIdleSearchFragment extends BaseOrganizeSearchFragment {

    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void searchOrgContainLocal(String key, int offset, List<Contact> contactList, List<Contact> localContactList) {
            if (!isAdded()) {
                return;
            }
            if (mSearchAdapter != null) {
                if (offset == 0) {
                    // The list is cleared only when both the remote and local lists are empty.
                    if (contactList.size() == 0 && localContactList.size() == 0) {
                        mSearchResultListview.setPullLoadEnable(false);
                        mSearchAdapter.clearData();
                    } else {
                        mSearchResultListview.setAdapter(mSearchAdapter);
                        mSearchAdapter.setFilterNum(key);
                        // Pull-to-load is decided by the local list's size alone, and 100 or more
                        // entries enable it.
                        if (localContactList.size() < 100) {
                            mSearchResultListview.setPullLoadEnable(false);
                        } else {
                            mSearchResultListview.setPullLoadEnable(true);
                        }
                        // Remote results come first, followed by local results, in one list.
                        List<Contact> totalContactList = new ArrayList<>();
                        totalContactList.addAll(contactList);
                        totalContactList.addAll(localContactList);
                        mSearchAdapter.setData(totalContactList);
                    }
                } else {
                    mSearchAdapter.setFilterNum(key);
                    if (localContactList.size() < 100) {
                        mSearchResultListview.setPullLoadEnable(false);
                    } else {
                        mSearchResultListview.setPullLoadEnable(true);
                    }

                    List<Contact> tempList = new ArrayList<>();
                    // Only local contacts not already shown are added on later pages.
                    for (Contact contact : localContactList) {
                        if (!mSearchAdapter.getDataList().contains(contact)) {
                            tempList.add(contact);
                        }
                    }
                    mSearchAdapter.getDataList().addAll(tempList);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onLoadMore() {
        // The offset for the next page is the adapter's org-node count, with a page size of 100.
        if (mSearchAdapter != null && mSearchAdapter.getOrgNodeList().size() > 0) {
            search(mSearchEditText.getText().toString(), mSearchAdapter.getOrgNodeList().size(), 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The mode is set before super.onViewCreated runs.
        mMode = 0;
        super.onViewCreated(view, savedInstanceState);
        AppRuntime.getInstance().addObserver(mContactObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mContactObserver);
    }

    @Override
    protected AsyncTask searchByKey(String key, int offset, int limit) {
        // The payload is the resources, key, offset, limit and false, in that order.
        return (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.SEARCHORG_CONTAIN_LOCAL, new Object[]{AppWrapper.getResources(), key, offset, limit, false});
    }

    @Override
    public IDataSource getDataSource() {
        // No selection data source backs this screen.
        return null;
    }

    @Override
    public void onRefresh() {
    }
}
