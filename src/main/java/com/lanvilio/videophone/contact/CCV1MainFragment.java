/*
 * Shows a flat phone-book contact list that is first filled from the meeting-now data source and
 * later replaced by cloud results. initView registers two runtime observers, seeds the adapter and
 * builds a periodic-task helper. That helper's runnable shows the spinner, cancels any earlier
 * load and posts a cloud-list request event, whose result comes back through the contact observer
 * into initData. requestData does nothing until initView has created the helper, and onDestroy
 * removes both observers and cancels the last load.
 */
package com.lanvilio.videophone.contact;

import android.os.AsyncTask;
import android.view.View;

import com.lanvilio.base.util.RegularTaskUtil;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiObserver;

import java.util.List;

public class CCV1MainFragment extends PhoneBookFragment {

    /**
     * Cloud contact results arrive through this observer; a null list only closes the spinner, so
     * the rows already shown stay in place.
     */
    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactCloudList(List<Contact> contactList) {
            if (contactList != null) {
                initData(contactList);
            } else {
                dismissLoading();
            }
        }

    };

    /**
     * Created in initView; before that, requestData is a no-op.
     */
    private RegularTaskUtil mRegularTaskUtil;

    /**
     * Repaints the existing rows when meeting contact data changes, without replacing the
     * adapter's list.
     */
    private UiObserver mUiObserver = new UiObserver() {

        @Override
        public void notifyMeetingContactData() {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Latest cloud request, cast from the value postEvent returns; kept so the next request or
     * onDestroy can cancel it.
     */
    private AsyncTask mDataLoadTask;

    @Override
    protected void initView(View view) {
        super.initView(view);
        AppRuntime.getInstance().addObserver(mContactObserver);
        AppRuntime.getInstance().addObserver(mUiObserver);
        initData(MeetingNowDataSource.getInstance().getDataSource(false));
        mRegularTaskUtil = new RegularTaskUtil(new Runnable() {
            @Override
            public void run() {
                showLoading();
                // Cancelling first means only the newest request stays tracked in mDataLoadTask.
                if (mDataLoadTask != null) {
                    mDataLoadTask.cancel(true);
                }
                mDataLoadTask = (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
            }
        });
    }

    @Override
    protected void requestData() {
        if (mRegularTaskUtil != null) {
            mRegularTaskUtil.excuteTask();
        }
    }

    /**
     * Also true before the adapter exists, so an uninitialized view counts as empty.
     */
    public boolean isContactsEmpty() {
        return mAdapter == null || mAdapter.isEmpty();
    }

    /**
     * Shared by the initial seed and the cloud observer; the spinner is dismissed even when there
     * is no adapter yet.
     */
    public void initData(List<Contact> contactList) {
        if (mAdapter != null) {
            mAdapter.setData(contactList);
        }
        dismissLoading();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches only when the tab becomes visible with no rows and a cloud login, so returning
        // to a filled list sends no request.
        if (!hidden && mAdapter.isEmpty() && SettingsManager.getInstance().isCloudLogin()) {
            requestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observers stops runtime events from reaching this fragment after it is
        // destroyed.
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
        if (mDataLoadTask != null) {
            mDataLoadTask.cancel(true);
        }
    }

}
