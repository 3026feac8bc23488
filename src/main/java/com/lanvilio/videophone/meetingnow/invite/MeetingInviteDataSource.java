/*
 * Lazily creates one process-wide contact data source that holds the invite screen's loaded
 * contacts and selection.
 */
package com.lanvilio.videophone.meetingnow.invite;

import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;

public class MeetingInviteDataSource extends ContactDataSourceImpl {
    private static MeetingInviteDataSource INSTANCE;
    private MeetingInviteDataSource(){}
    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized  static MeetingInviteDataSource getInstance(){
        if (INSTANCE == null){
            INSTANCE = new MeetingInviteDataSource();
        }
        return INSTANCE;
    }
}
