package com.lanvilio.common.data;

import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.ContactManager;

public class SearchResult {
    /**
     * Apart from 0, the values are distinct powers of two; for example, 256 is 1 << 8.
     */
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_CALL_LOG = 1;
    public static final int TYPE_CONFERENCE_LOG = 2;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_CONFERENCE_CONTACT = 8;
    public static final int TYPE_LDAP_CONTACE = 256;
    /**
     * A member of the cloud directory found on the server; see {@link #cloudContact}.
     */
    public static final int TYPE_CLOUD_CONTACT = 512;

    public int type;
    public String name;
    public String number;
    /**
     * The native id passed to the manager converter that type selects.
     */
    public long mId;

    /**
     * Set for TYPE_CLOUD_CONTACT.
     */
    public OrgNode cloudContact;

    /**
     * Set for TYPE_CALL_LOG: the matching calls of one number, the latest first.
     */
    private CallLogGroup mCallLogGroup;

    /**
     * Only for type == 1; null otherwise.
     */
    public CallLogGroup getCallLogGroup() {
        return type == TYPE_CALL_LOG ? mCallLogGroup : null;
    }

    public void setCallLogGroup(CallLogGroup group) {
        mCallLogGroup = group;
    }

    /**
     * 只有type==1时，调用此方法才有效
     */
    public Calllog toCallLog() {
        if (type == TYPE_CALL_LOG) {
            return CalllogManager.toCallLog(mId);
        } else {
            return null;
        }
    }

    /**
     * 只有type==4时，调用此方法才有效
     */
    public Contact toContact() {
        if (type == TYPE_CONTACT) {
            return ContactManager.toContact(mId);
        } else {
            return null;
        }
    }
}
