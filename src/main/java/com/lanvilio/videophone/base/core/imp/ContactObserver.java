/*
 * Routes contact and organisation responses to typed callbacks: onResponse compares the action
 * string with the four ACTION_ constants, unpacks the data payload into the types each callback
 * expects, and calls the matching resp method. The resp methods are empty hooks for subclasses to
 * override. Actions that match no constant are dropped.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;

import java.util.List;

public class ContactObserver extends LogicObserver {
    static final String ACTION_GET_LOCAL_CONTACT = "ACTION_GET_LOCAL_CONTACT";
    static final String ACTION_GET_CLOUD_CONTACT = "ACTION_GET_CLOUD_CONTACT";
    static final String ACTION_SEARCH_CONTACT = "ACTION_SEARCH_CONTACT";
    static final String ACTION_SEARCH_ORG = "ACTION_SEARCH_ORG";

    public void respGetContactLocalList(boolean result, List<Contact> lstContacts) {
    }

    public void respGetContactCloudList(boolean result, List<Contact> lstContacts) {
    }

    public void respSearchOrgNode(boolean result, String text, List<OrgNode> lstOrgNodes) {
    }

    public void respSearchContact(boolean result, String text, List<Contact> lstContacts, List<Contact> lstMeetingContacts) {
    }

    @Override
    public void onResponse(boolean result, String action, Object data) {

        if (ACTION_GET_LOCAL_CONTACT.equals(action)) {
            // A null payload reaches the callback as a null list rather than being cast.
            List<Contact> lstContacts = data != null ? (List<Contact>) data : null;
            respGetContactLocalList(result, lstContacts);

        } else if (ACTION_GET_CLOUD_CONTACT.equals(action)) {
            List<Contact> lstContacts = data != null ? (List<Contact>) data : null;
            respGetContactCloudList(result, lstContacts);

        } else if (ACTION_SEARCH_CONTACT.equals(action)) {
            // Search payloads are positional Object arrays: index 0 holds the search text, 1 the
            // contact list and 2 the meeting contact list. A shorter array, or one in another
            // order, throws here.
            Object[] args = (Object[]) data;
            String text = (String) args[0];
            List<Contact> lstContacts = (List<Contact>) args[1];
            List<Contact> lstMeetingContacts = (List<Contact>) args[2];
            respSearchContact(result, text, lstContacts, lstMeetingContacts);

        } else if (ACTION_SEARCH_ORG.equals(action)) {
            Object[] args = (Object[]) data;
            String keyword = (String) args[0];
            List<OrgNode> lstOrgNodes = (List<OrgNode>) args[1];
            respSearchOrgNode(result, keyword, lstOrgNodes);
        }
    }
}
