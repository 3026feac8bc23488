package com.lanvilio.videophone.common.wrapper;

import android.util.LruCache;

import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.debug.PerformanceTrack;
import com.lanvilio.videophone.util.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ylLogic.PhoneBookData;
import ylLogic.PhoneNumPair;
import ylLogic.dataContact;

public class ContactManager {
    private static final String TAG = ContactManager.class.getSimpleName();
    private static ContactManager sInstance;

    /**
     * Maps a number to a contact name and holds at most 50 entries. An empty string records that
     * no contact matched.
     */
    private LruCache<String, String> mContactNameCache = new LruCache<String, String>(50);

    /**
     * Contacts with a letter initial sort before those with "#", and otherwise by pinyin. With the
     * same initial letter, a Chinese name sorts before a non-Chinese one.
     */
    public static final Comparator<Contact> COMPARATOR = new Comparator<Contact>() {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            int result = -1;
            String alphaL = lhs.getFirstLetter();
            String alphaR = rhs.getFirstLetter();

            if (alphaL.equals("#") || alphaR.equals("#")) {
                if (alphaL.equals("#") && alphaR.equals("#")) {
                    result = lhs.pinyin.compareTo(rhs.pinyin);
                } else if (alphaL.equals("#")) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                if (alphaL.equals(alphaR) && lhs.isChinese && !rhs.isChinese) {
                    result = -1;
                } else if (alphaL.equals(alphaR) && !lhs.isChinese && rhs.isChinese) {
                    result = 1;
                } else {
                    result = lhs.pinyin.compareTo(rhs.pinyin);
                }
            }

            return result;
        }
    };

    public static synchronized ContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactManager();
        }
        return sInstance;
    }

    public ContactManager() {
    }

    public List<Contact> getAll() {
        return search("");
    }

    /**
     * Evicts the cached name for every number of the contact, so the next getCachedName call reads
     * it again.
     */
    private void refreshContactNameCache(Contact contact) {
        if (contact.numbers == null) {
            return;
        }
        for (Contact.NumberItem number : contact.numbers) {
            mContactNameCache.remove(number.number);
        }
    }

    /**
     * A miss queries natively once. "" is stored for unknown numbers so later lookups of the same
     * number do not query again; android.util.LruCache rejects null values, hence "" rather than
     * null.
     */
    public String getCachedName(String number) {
        String name = mContactNameCache.get(number);
        if (name == null) {
            Contact contact = searchByNumber(number);
            if (contact == null) {
                name = "";
            } else {
                name = contact.name;
            }
            DebugLog.i(TAG, "build cache " + number + " " + name);
            mContactNameCache.put(number, name);
        }
        return name;
    }

    public List<Contact> search(String searchKey) {
        PerformanceTrack.startTrack("search contact");
        DebugLog.i(TAG, "search " + searchKey);
        String s;
        if (searchKey == null) {
            s = "";
        } else {
            s = searchKey;
        }
        ArrayList<Contact> result = new ArrayList<Contact>();
        PhoneBookData[] phoneBookDatas = ylLogic.Contact.searchContact(s);
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                Contact contact = new Contact();
                dataContact nativeContact = null;
                // Only type 4 (SearchResult.TYPE_CONTACT) entries are converted. Others are logged
                // and dropped.
                if (data.m_eType == 4) {
                    nativeContact = ylLogic.Contact.toContactData(data.m_nativeData);
                }
                if (nativeContact != null) {
                    convertContact(nativeContact, contact);
                    result.add(contact);
                } else {
                    DebugLog.e(TAG, "nativeContact is null!");
                }
            }
        }

        // Sorting happens here, so every caller, getAll included, gets results in COMPARATOR
        // order.
        Collections.sort(result, COMPARATOR);

        PerformanceTrack.endTrackWithWarning("search contact");
        return result;
    }

    public Contact searchByNumber(String searchKey) {
        PerformanceTrack.startTrack("searchByNumber");
        DebugLog.i(TAG, "search " + searchKey);
        String s;
        if (searchKey == null) {
            s = "";
        } else {
            s = searchKey;
        }
        Contact contact = null;
        dataContact nativeContact = ylLogic.Contact.searchContactByNumber(s);
        if (nativeContact != null) {
            contact = new Contact();
            convertContact(nativeContact, contact);
        }
        PerformanceTrack.endTrackWithWarning("searchByNumber");
        return contact;
    }

    /**
     * The cache is evicted before the native add, so a cached "" for a new number cannot hide the
     * new name.
     */
    public boolean add(Contact contact) {
        DebugLog.i(TAG, "add " + contact.name);
        PerformanceTrack.startTrack("add contact");
        refreshContactNameCache(contact);
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        boolean r = ylLogic.Contact.addContact(nativeContact);
        PerformanceTrack.endTrackWithWarning("add contact");
        return r;
    }

    public boolean delete(Contact contact) {
        // An id of 0 is rejected before any cache eviction or native call.
        if (contact.mId == 0) {
            throw new IllegalArgumentException("contact.mId == 0");
        }
        PerformanceTrack.startTrack("delete contact");
        refreshContactNameCache(contact);
        DebugLog.i(TAG, "delete " + contact.name);
        boolean r = ylLogic.Contact.deleteContact(contact.getId());
        PerformanceTrack.endTrackWithWarning("delete contact");
        return r;
    }

    public boolean edit(Contact contact) {
        if (contact.mId == 0) {
            throw new IllegalArgumentException("contact.mId == 0");
        }
        PerformanceTrack.startTrack("edit contact");
        // Both the stored and the edited numbers are evicted, which covers numbers the edit
        // removes, adds or renames.
        Contact oldContact = toContact(contact.mId);
        refreshContactNameCache(oldContact);
        refreshContactNameCache(contact);
        DebugLog.i(TAG, "edit " + contact);
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        boolean r = ylLogic.Contact.updateContact(contact.getId(),
                nativeContact);
        PerformanceTrack.endTrackWithWarning("edit contact");
        return r;
    }

    private static void convertContact(dataContact from, Contact to) {
        to.mId = from.m_nativeData;
        to.group = from.m_mskGroup;
        to.name = from.m_strDisplayName;
        // Pinyin is stored in uppercase, which getFirstLetter relies on. isChinese is true
        // whenever the uppercased name differs from that pinyin.
        to.pinyin = PinYinUtils.getPingYin(from.m_strDisplayName).toUpperCase();
        to.isChinese = !to.name.toUpperCase().equals(to.pinyin);

        // A null native list leaves numbers null rather than empty.
        if (from.m_listNumber != null) {
            to.numbers = new ArrayList<Contact.NumberItem>();
            convertPhoneNumberPair(from.m_listNumber, to.numbers);
        }
    }

    private static void convertContact(Contact from, dataContact to) {
        to.m_mskGroup = from.group;

        if (from.numbers != null) {
            // The array is sized to the list, so convertPhoneNumberPair fills every slot by index.
            to.m_listNumber = new PhoneNumPair[from.numbers.size()];
            convertPhoneNumberPair(from.numbers, to.m_listNumber);
        }
        to.m_nativeData = from.getId();
        to.m_strDisplayName = from.name;
    }

    public static Contact toContact(long id) {
        Contact contact = new Contact();
        dataContact nativeContact = ylLogic.Contact.toContactData(id);
        convertContact(nativeContact, contact);
        return contact;
    }

    private static void convertPhoneNumberPair(PhoneNumPair[] from, List<Contact.NumberItem> to) {
        for (PhoneNumPair pair : from) {
            Contact.NumberItem item = new Contact.NumberItem(pair.m_strNum, pair.m_iType);
            to.add(item);
        }
    }

    private static void convertPhoneNumberPair(List<Contact.NumberItem> from, PhoneNumPair[] to) {
        for (int i = 0; i < from.size(); ++i) {
            Contact.NumberItem item = from.get(i);
            PhoneNumPair pair = new PhoneNumPair();
            pair.m_iType = item.type;
            pair.m_strNum = item.number;
            to[i] = pair;
        }
    }
    
    public void dump() {
        DebugLog.i(TAG, "dump contact list:");
        List<Contact> contacts = getAll();
        for (Contact contact : contacts) {
            DebugLog.i(TAG, contact.toString());
        }
    }
}
