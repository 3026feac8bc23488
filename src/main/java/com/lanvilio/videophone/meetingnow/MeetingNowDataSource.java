/*
 * Adapts the shared contact list for meeting-now selection. After each new list, reset or release,
 * it posts NOTIFY_MEETING_CONTACT_DATA so observers reload. On a new list or a reset, the contact
 * whose serial number matches the signed-in cloud profile's userNumber is locked as selected and
 * disabled, so it stays in the selection but cannot be toggled.
 */
package com.lanvilio.videophone.meetingnow;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.service.UiEvent;

import java.util.List;

public class MeetingNowDataSource extends ContactDataSourceImpl {
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static MeetingNowDataSource INSTANCE;

    private MeetingNowDataSource() {
    }

    public synchronized static MeetingNowDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MeetingNowDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void setDataSource(List<Contact> dataSource) {
        super.setDataSource(dataSource);
        // Runs after super.setDataSource so it marks the list just stored, before observers are
        // notified.
        excludeCurrentAccount();
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }


    private void excludeCurrentAccount() {
        CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
        // With no cloud profile nothing is excluded; the loop stops at the first matching contact.
        if (profile != null && mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.getSerialNumber().equals(profile.userNumber)) {
                    contact.setEnabled(false);
                    contact.setSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    public void reset() {
        if (mDataSource != null) {
            CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
            for (Contact contact : mDataSource) {
                // Unlike excludeCurrentAccount, this visits every contact: the current account
                // goes back to locked-selected and every other contact to enabled and unselected.
                if (profile != null && contact
                        .getSerialNumber().equals(profile.userNumber)) {
                    contact.setEnabled(false);
                    contact.setSelected(true);
                    continue;
                }
                contact.setEnabled(true);
                contact.setSelected(false);
            }
        }
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }

    @Override
    public void release() {
        super.release();
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }
}
