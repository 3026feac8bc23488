/*
 * Loads the locally stored contacts through the app runtime's event bus and shows them in the
 * adapter inherited from PhoneBookFragment. requestData posts GET_CONTACT_LOCAL_LIST, and the list
 * arrives through mContactObserver. mEventObserver starts a new load on each local contact update.
 * Both observers are registered in initView and removed in onDestroy.
 */
package com.lanvilio.videophone.contact;

import android.os.AsyncTask;
import android.view.View;

import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.base.core.imp.EventObserver;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;

import java.util.List;

public class ContactsLocalFragment extends PhoneBookFragment {

    /**
     * Handle of the last posted load. postEvent's return value is treated as an AsyncTask so the
     * load can be cancelled.
     */
    private AsyncTask mDataLoadTask;

    @Override
    protected void initView(View view) {
        super.initView(view);
        requestData();
        getAppRuntime().addObserver(mEventObserver);
        AppRuntime.getInstance().addObserver(mContactObserver);
    }

    private EventObserver mEventObserver = new EventObserver() {
        @Override
        public void respLocalContactUpdate(Contact result) {
            requestData();
        }
    };

    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactLocalList(List<Contact> contacts) {
            // A null result only hides the loading indicator and leaves the current rows in place.
            dismissLoading();
            if (contacts != null) {
                mAdapter.setData(contacts);
            }
        }
    };

    @Override
    protected void requestData() {
        // Cancels the previous load before posting a new one.
        if (mDataLoadTask != null) {
            mDataLoadTask.cancel(true);
        }
        mDataLoadTask = (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_LOCAL_LIST);
    }

    @Override
    public void onDestroy() {
        getAppRuntime().removeObserver(mEventObserver);
        AppRuntime.getInstance().removeObserver(mContactObserver);
        if (mDataLoadTask != null) {
            mDataLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Replaces the rows directly, without posting a load.
     */
    public void initData(List<Contact> contacts) {
        mAdapter.setData(contacts);
    }
}
