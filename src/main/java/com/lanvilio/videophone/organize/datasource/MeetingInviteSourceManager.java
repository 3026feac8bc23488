/*
 * Provides a lazily created singleton whose root replacement and reset post
 * NOTIFY_MEETING_CONTACT_DATA through AppRuntime. Release is inherited unchanged, so releasing it
 * posts no event.
 */
package com.lanvilio.videophone.organize.datasource;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.service.UiEvent;

public class MeetingInviteSourceManager extends OrgNodeDataSourceImpl {

    private static MeetingInviteSourceManager manager;

    private MeetingInviteSourceManager(){

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still yield a single instance.
     */
    public synchronized static MeetingInviteSourceManager getInstance(){
        if(manager == null){
            manager = new MeetingInviteSourceManager();
        }

        return manager;
    }

    @Override
    public void setRootOrgNode(OrgNode rootOrgNode) {
        super.setRootOrgNode(rootOrgNode);
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }


    @Override
    public void reset() {
        super.reset();
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }

}
