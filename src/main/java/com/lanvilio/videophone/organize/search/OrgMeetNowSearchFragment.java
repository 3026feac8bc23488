/*
 * Organization search screen for picking people for a new meeting. onViewCreated looks up the
 * shared OrgNodeDataSourceImpl by the id passed in the arguments and registers two observers.
 * Search results arrive through the contact observer in pages of 100, and a close-meeting UI event
 * finishes the host activity. OK turns the selected entries into full OrgNode data, starts the
 * meeting with them and clears the selection.
 */
package com.lanvilio.videophone.organize.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.contact.datasource.IDataSource;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgMeetNowSearchFragment extends BaseOrganizeSearchFragment {
    private OrgNodeDataSourceImpl mDataSource;


    @Override
    public void onLoadMore() {
        // Asks for the next page of 100 starting after the rows already listed; while the list is
        // empty nothing is sent.
        if (null != mSearchAdapter && mSearchAdapter.getDataList().size() > 0) {
            search(mSearchEditText.getText().toString(), mSearchAdapter.getDataList().size(), 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMode = 1;
        // OrganizeSearchActivity stored the id; the data source is resolved before
        // super.onViewCreated so getDataSource() already returns it during the base setup.
        String sourceId = getArguments().getString(OrganizeSearchActivity.KEY_SOURCE_ID, null);
        mDataSource = (OrgNodeDataSourceImpl) TempValueManager.getInstance().getValue(sourceId);

        super.onViewCreated(view, savedInstanceState);
        mSearchAdapter.setSelectable(true);
        refreshSelectedMember();
        // Both observers stay registered until onDestroy, which outlives the view.
        AppRuntime.getInstance().addObserver(mContactObserver);
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void searchOrgWhithoutLocal(String strKey, int nBegin, List<Contact> arrContact) {
            if (!isAdded()) {
                return;
            }

            if (null != mSearchAdapter) {
                // Offset 0 replaces the list, or clears it and stops paging when nothing matched;
                // other offsets append only contacts not already listed. A page shorter than 100
                // turns pull-to-load off.
                if (0 == nBegin) {
                    if (0 == arrContact.size()) {
                        mSearchResultListview.setPullLoadEnable(false);
                        mSearchAdapter.clearData();
                    } else {
                        mSearchResultListview.setAdapter(mSearchAdapter);
                        mSearchAdapter.setFilterNum(strKey);
                        if (arrContact.size() < 100) {
                            mSearchResultListview.setPullLoadEnable(false);
                        } else {
                            mSearchResultListview.setPullLoadEnable(true);
                        }
                        mSearchAdapter.setData(arrContact);
                    }
                } else {
                    mSearchAdapter.setFilterNum(strKey);
                    if (arrContact.size() < 100) {
                        mSearchResultListview.setPullLoadEnable(false);
                    } else {
                        mSearchResultListview.setPullLoadEnable(true);
                    }
                    List<Contact> arrDifData = new ArrayList<>();
                    for (Contact contact : arrContact) {
                        if (!mSearchAdapter.getDataList().contains(contact)) {
                            arrDifData.add(contact);
                        }
                    }
                    mSearchAdapter.getDataList().addAll(arrDifData);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeMeetingNow() {
            // The close-meeting event finishes the whole search activity, not just this fragment.
            if (getActivity() != null)
                getActivity().finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    @Override
    public IDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void onSelectMemberPress() {
        super.onSelectMemberPress();
        // The selected-members screen is handed this same data source.
        MeetingNowSelectedOrganizeActivity.launcher(getActivity(), mDataSource);
    }

    @Override
    protected AsyncTask searchByKey(String strKey, int begin, int size) {
        return (AsyncTask) AppRuntime.getInstance().postEvent(
                ContactEvent.SEARCHORG_WHITHOUT_LOCAL, new Serializable[]{strKey, begin, size, true});
    }

    @Override
    public void onOkPress() {
        super.onOkPress();
        final List orgNodeList = getDataSource().getSelectedList();
        // The loading indicator stays up until the lookup reports success or failure.
        showLoading();
        ContactManager.getInstance().getOrgNodeListData(orgNodeList, true, new CallBack<List<OrgNode>, Void>() {
            @Override
            public void onSuccess(List<OrgNode> data) {
                // The lookup may finish after the fragment was removed.
                if (!isAdded()) {
                    return;
                }
                CallUtils.startMeeting((Activity) getContext(), data, true);
                // Once the meeting starts, the selection is reset and the list redrawn, so coming
                // back to this screen shows nothing selected.
                getDataSource().reset();
                mSearchAdapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onFailure(Void aVoid) {
                // On failure only the loading indicator is cleared, and the selection is kept, so
                // OK can be pressed again.
                super.onFailure(aVoid);
                dismissLoading();
            }
        });

    }

    @Override
    public void onRefresh() {

    }
}
