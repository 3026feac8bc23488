/*
 * UI events that UiManger broadcasts to observers; each constant's string equals the name of a
 * UiObserver method, and getMethod hands that name out.
 */
package com.lanvilio.videophone.service;

import com.lanvilio.event.IEvent;

public enum UiEvent implements IEvent<UiManger> {

    PRE_LOGIN_OUT("preLoginOut"),//退出登录前通知
    CALL_FINISH("callFinish"), //通话结束
    CALL_ESTABLISH("callEstablish"),//通话建立
    CLOSE_MEETING_NOW("closeMeetingNow"),
    CLOSE_ADD_FAVORITE("closeAddFavorite"),
    CLOSE_CONTACT_DETAIL_FRAGMENT("closeContactDetailFragment"),
    CLOSE_ORG_FRAGMENT("closeOrgFragment"),
    NOTIFY_MEETING_CONTACT_DATA("notifyMeetingContactData"),
    /**
     * Carries one UpdateManager.UpdateInfo, the result of an update check.
     */
    UPDATE_CHECK_RESULT("updateCheckResult");


    private String mMethod;

    private UiEvent(String method) {
        mMethod = method;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }
}
