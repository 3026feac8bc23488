/*
 * Replacement of the native engine's ylLogic.Contact (the native library cannot be had).
 * Real: the local phone book (ContactStore, <workDir>/data/contact-list.xml) and the call log
 * (CallLogStore, <workDir>/data/calllog-list.xml). Callers write it in full as ylLogic.Contact.
 */
package ylLogic;

/**
 * Static access to the phone book and the call log. Results are copies; each change is followed
 * by PhoneBookEvent.OnPhoneBookChanged through the engine's handler.
 */
public class Contact {

    /** One hit (m_eType 4, m_nativeData the id) per contact whose name or a number contains key; "" = all. */
    public static PhoneBookData[] searchContact(String key) {
        return ContactStore.search(key, false);
    }

    /**
     * Dialer search: contacts with a number whose name or a number contains key (a key of digits
     * also matches the name's keypad digits), each hit carrying the name and the matching number.
     */
    public static PhoneBookData[] searchContactList(String key) {
        return ContactStore.search(key, true);
    }

    /** The contact holding this number (case-insensitive), or null. */
    public static dataContact searchContactByNumber(String number) {
        return ContactStore.byNumber(number);
    }

    /** A copy of contact id, or null when there is none. */
    public static dataContact toContactData(long id) {
        return ContactStore.get(id);
    }

    /** Adds a copy under a new id; false when the phone book already holds 100 contacts. */
    public static boolean addContact(dataContact contact) {
        return ContactStore.add(contact);
    }

    public static boolean deleteContact(long id) {
        return ContactStore.delete(id);
    }

    public static boolean updateContact(long id, dataContact contact) {
        return ContactStore.update(id, contact);
    }

    /**
     * Call-log hits (m_eType 1) whose type shares a bit with typeMask (1 outgoing, 2 incoming,
     * 4 missed, 8 conference) and whose name or number contains key, newest first.
     */
    public static PhoneBookData[] searchCallLog(int typeMask, String key) {
        return CallLogStore.search(typeMask, key);
    }

    /** A copy of call-log entry id, or null. */
    public static dataCallLog toCallLog(long id) {
        return CallLogStore.get(id);
    }

    public static boolean deleteCallLog(long id) {
        return CallLogStore.delete(id);
    }

    /** Sets the missed-call counter (reported by OnMissCall) back to 0. */
    public static void resetMissCallCount() {
        CallLogStore.resetMissed();
    }
}
