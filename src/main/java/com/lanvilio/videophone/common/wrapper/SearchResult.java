package com.lanvilio.videophone.common.wrapper;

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

    public int type;
    public String name;
    public String number;
    /**
     * The native id passed to the manager converter that type selects.
     */
    protected long mId;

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
