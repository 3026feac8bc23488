/*
 * Replacement of the native engine's ylLogic.PhoneNumPair (the native library cannot be had).
 * Real: one number of a contact in the pure-Java contact store.
 */
package ylLogic;

public class PhoneNumPair {
    public String m_strNum;
    public int m_iType;

    public PhoneNumPair() {
    }
}
