/*
 * Replacement of the native engine's ylLogic.dataContact (the native library cannot be had).
 * Real: a copy of one contact of the pure-Java contact store (ContactStore).
 */
package ylLogic;

/**
 * m_nativeData is the contact id (from 1); a contact to be added carries 0.
 */
public class dataContact {
    public long m_nativeData;
    public int m_mskGroup;
    public String m_strDisplayName;
    public PhoneNumPair[] m_listNumber;

    public dataContact() {
    }
}
