/*
 * Contact events ContactManager sends to its observers; each constant's string is the name of the
 * matching ContactObserver method, and getMethod returns it.
 */
package com.lanvilio.videophone.service;

import com.lanvilio.event.IEvent;

public enum ContactEvent implements IEvent<ContactManager> {


    SEARCHORG_CONTAIN_LOCAL("searchOrgContainLocal"), //搜索本地和云端的回调
    SEARCHORG_WHITHOUT_LOCAL("searchOrgWhithoutLocal"),//只搜云端的回调

    SEARCH_CONTACT("searchContact"),  //搜索本地方法的回调
    /**
     * Sent by getContactLocalList and getContactCloudList with the full list as the only argument.
     */
    GET_CONTACT_LOCAL_LIST("getContactLocalList"),
    GET_CONTACT_CLOUD_LIST("getContactCloudList"),
    ORG_LOAD_FINISH("orgLoadFinish");


    private String mMethod;

    private ContactEvent(String method) {
        mMethod = method;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }


}
