/*
 * Replacement of the native engine's ylLogic.PhoneBookData (the native library cannot be had).
 * Real: one search hit of the pure-Java contact store or call log.
 */
package ylLogic;

/**
 * m_eType: 1 call log, 2 conference log, 4 contact, 8 conference contact, 256 LDAP.
 * m_nativeData is the id to pass to Contact.toContactData or Contact.toCallLog.
 */
public class PhoneBookData {
    public int m_eType;
    public long m_nativeData;
    public String m_strUserName;
    public String m_strUserNumber;

    public PhoneBookData() {
    }
}
