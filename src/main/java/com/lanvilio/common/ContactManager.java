/*
 * Converts between the native phone book records of ylLogic.Contact and app Contact objects, and
 * builds lookups on top of them: sorted search, a number-to-name LRU cache, pinyin and keypad
 * matching for highlights, a recent-search list and the cloud directory. Every native read goes
 * through one of the two convertContact overloads, which also derives the pinyin and isChinese
 * that COMPARATOR sorts by. add, edit and delete evict the numbers they touch from the name cache
 * before changing the store, so getCachedName reads those numbers again afterwards. The recent
 * list is a JSON file under the settings work dir, read and rewritten whole under mHistoryLock.
 * Cloud calls go through CloudRpc, either blocking or as tasks reporting to a CallBack, and the
 * user's node id is kept in mMyId once known.
 */
package com.lanvilio.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import java.util.LinkedHashMap;
import java.util.Map;
import android.util.LruCache;

import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.videophone.util.PinYinUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
     * Maps a number to a display name and holds at most 50 entries. An unknown number is cached as
     * "" so that repeated misses skip the store. Entries are evicted around add, edit and delete.
     */
    private LruCache<String, String> mContactNameCache = new LruCache<String, String>(50);

    /**
     * Orders contacts by first letter and pinyin. Entries whose first letter is "#" sort after all
     * others and by pinyin among themselves, so "#" against "A" compares as 1.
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
                // When both first letters match, a Chinese name sorts before a non-Chinese one.
                // Two Chinese names, or two non-Chinese names, fall through to the pinyin
                // comparison.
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

    /**
     * Creates the shared instance lazily, and synchronized so that two first callers cannot build
     * two managers. The public constructor still lets callers make separate instances, each with
     * its own name cache and history lock.
     */
    public static synchronized ContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactManager();
        }
        return sInstance;
    }

    public ContactManager() {
    }

    /**
     * Returns what the native search gives for the empty key, converted and sorted by COMPARATOR.
     */
    public List<Contact> getAll() {
        return search("");
    }

    /**
     * Drops the cached name of each of the contact's numbers. A contact whose numbers list is null
     * leaves the cache unchanged.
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
     * Resolves a number through the LRU cache and falls back to searchByNumber on a miss. A null
     * number returns "" without touching the cache, since LruCache rejects null keys. A number
     * with no contact, or whose contact has a null name, is cached as "", so the result is never
     * null.
     */
    public String getCachedName(String number) {
        if (number == null) {
            return "";
        }
        String name = mContactNameCache.get(number);
        if (name == null) {
            Contact contact = searchByNumber(number);
            if (contact == null || contact.name == null) {
                name = "";
            } else {
                name = contact.name;
            }
            YLog.i(TAG, "build cache " + number + " " + name);
            mContactNameCache.put(number, name);
        }
        return name;
    }

    /**
     * A null key is searched as "". Only entries of type 4 are loaded through toContactData.
     * Entries of other types, and type-4 entries that cannot be loaded, are logged as errors and
     * left out.
     */
    public List<Contact> search(String searchKey) {
        PerformanceTrack.startTrack("search contact");
        YLog.i(TAG, "search " + searchKey);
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
                if (data.m_eType == 4) {
                    nativeContact = ylLogic.Contact.toContactData(data.m_nativeData);
                }
                if (nativeContact != null) {
                    convertContact(nativeContact, contact);
                    result.add(contact);
                } else {
                    YLog.e(TAG, "nativeContact is null!");
                }
            }
        }

        // Sorting here gives callers COMPARATOR order whatever order the native search returns.
        Collections.sort(result, COMPARATOR);

        PerformanceTrack.endTrackWithWarning("search contact");
        return result;
    }

    /**
     * Looks up one contact by number, and a null key is searched as "". Returns null when the
     * store finds nothing. getCachedName calls it on every cache miss.
     */
    public Contact searchByNumber(String searchKey) {
        PerformanceTrack.startTrack("searchByNumber");
        YLog.i(TAG, "search " + searchKey);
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
     * new name. Returns the stored contact with the id the store gave it, or null when the store
     * refused it (e.g. the phone book is full).
     */
    public Contact add(Contact contact) {
        YLog.i(TAG, "add " + contact.name);
        PerformanceTrack.startTrack("add contact");
        refreshContactNameCache(contact);
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        // addContact returns only a flag, so the new record and its id are found again by
        // findAdded, and only after a successful add.
        boolean r = ylLogic.Contact.addContact(nativeContact);
        Contact added = null;
        if (r) {
            added = findAdded(nativeContact);
        }
        PerformanceTrack.endTrackWithWarning("add contact");
        return added;
    }

    /**
     * The store hands out rising ids, so the newly added entry is the matching one with the
     * highest id.
     */
    private Contact findAdded(dataContact added) {
        Contact result = null;
        PhoneBookData[] phoneBookDatas = ylLogic.Contact.searchContact("");
        if (phoneBookDatas == null) {
            return null;
        }
        for (PhoneBookData data : phoneBookDatas) {
            // Skips entries that are not type 4. After the first match, it also skips any entry
            // whose id is not higher, so each later match must beat the current best. Example:
            // matches with ids 7 and 12 end with the contact of id 12, whatever their order in the
            // list.
            if (data.m_eType != 4 || (result != null && data.m_nativeData <= result.getId())) {
                continue;
            }
            dataContact stored = ylLogic.Contact.toContactData(data.m_nativeData);
            if (stored != null && sameContact(stored, added)) {
                result = new Contact();
                convertContact(stored, result);
            }
        }
        return result;
    }

    /**
     * Compares the display name and the numbers in order, but not number types or groups. Two null
     * names count as equal, and so do a null number list and an empty one, since both give length
     * 0.
     */
    private static boolean sameContact(dataContact a, dataContact b) {
        if (!TextUtils.equals(a.m_strDisplayName, b.m_strDisplayName)) {
            return false;
        }
        int na = a.m_listNumber == null ? 0 : a.m_listNumber.length;
        int nb = b.m_listNumber == null ? 0 : b.m_listNumber.length;
        if (na != nb) {
            return false;
        }
        for (int i = 0; i < na; i++) {
            if (!TextUtils.equals(a.m_listNumber[i].m_strNum, b.m_listNumber[i].m_strNum)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a stored contact (mId not 0) and throws otherwise. The contact's numbers are
     * evicted before the native delete, whether or not the delete succeeds, and the native result
     * is returned.
     */
    public boolean delete(Contact contact) {
        if (contact.mId == 0) {
            throw new IllegalArgumentException("contact.mId == 0");
        }
        PerformanceTrack.startTrack("delete contact");
        refreshContactNameCache(contact);
        YLog.i(TAG, "delete " + contact.name);
        boolean r = ylLogic.Contact.deleteContact(contact.getId());
        PerformanceTrack.endTrackWithWarning("delete contact");
        return r;
    }

    public boolean edit(Contact contact) {
        if (contact.mId == 0) {
            throw new IllegalArgumentException("contact.mId == 0");
        }
        PerformanceTrack.startTrack("edit contact");
        // Loads the stored version first so the numbers it had are evicted too. Otherwise a number
        // removed by this edit would keep showing the old name. When the store has no record for
        // the id, the edit ends with false.
        Contact oldContact = toContact(contact.mId);
        if (oldContact == null) {
            PerformanceTrack.endTrackWithWarning("edit contact");
            return false;
        }
        refreshContactNameCache(oldContact);
        refreshContactNameCache(contact);
        YLog.i(TAG, "edit " + contact);
        // nativeContact carries the group, numbers, id and display name. pinyin and isChinese stay
        // on the Java side and are rebuilt on every read.
        dataContact nativeContact = new dataContact();
        convertContact(contact, nativeContact);
        boolean r = ylLogic.Contact.updateContact(contact.getId(),
                nativeContact);
        PerformanceTrack.endTrackWithWarning("edit contact");
        return r;
    }

    /**
     * Copies the id, group, name and numbers, and derives an upper-case pinyin. isChinese is true
     * when the upper-cased name differs from that pinyin, so a name the conversion leaves
     * unchanged apart from case is not Chinese. A null native number list leaves to.numbers as it
     * was.
     */
    private static void convertContact(dataContact from, Contact to) {
        to.mId = from.m_nativeData;
        to.group = from.m_mskGroup;
        to.name = from.m_strDisplayName;
        to.pinyin = PinYinUtils.getPingYin(from.m_strDisplayName).toUpperCase();
        to.isChinese = to.name != null && !to.name.toUpperCase().equals(to.pinyin);

        if (from.m_listNumber != null) {
            to.numbers = new ArrayList<Contact.NumberItem>();
            convertPhoneNumberPair(from.m_listNumber, to.numbers);
        }
    }

    /**
     * The reverse copy, without pinyin or isChinese. When numbers is null, m_listNumber keeps
     * whatever the new dataContact starts with.
     */
    private static void convertContact(Contact from, dataContact to) {
        to.m_mskGroup = from.group;

        if (from.numbers != null) {
            to.m_listNumber = new PhoneNumPair[from.numbers.size()];
            convertPhoneNumberPair(from.numbers, to.m_listNumber);
        }
        to.m_nativeData = from.getId();
        to.m_strDisplayName = from.name;
    }

    /**
     * Returns null when the store has no record for the id. edit uses it to load the old version,
     * and SearchResult.toContact uses it for contact hits.
     */
    public static Contact toContact(long id) {
        Contact contact = new Contact();
        dataContact nativeContact = ylLogic.Contact.toContactData(id);
        if (nativeContact == null) {
            return null;
        }
        convertContact(nativeContact, contact);
        return contact;
    }

    private static void convertPhoneNumberPair(PhoneNumPair[] from, List<Contact.NumberItem> to) {
        for (PhoneNumPair pair : from) {
            Contact.NumberItem item = new Contact.NumberItem(pair.m_strNum, pair.m_iType);
            to.add(item);
        }
    }

    /**
     * to must already have room for from.size() entries; convertContact sizes it that way.
     */
    private static void convertPhoneNumberPair(List<Contact.NumberItem> from, PhoneNumPair[] to) {
        for (int i = 0; i < from.size(); ++i) {
            Contact.NumberItem item = from.get(i);
            PhoneNumPair pair = new PhoneNumPair();
            pair.m_iType = item.type;
            pair.m_strNum = item.number;
            to[i] = pair;
        }
    }
    
    /**
     * Logs every local contact, one line each, in COMPARATOR order.
     */
    public void dump() {
        YLog.i(TAG, "dump contact list:");
        List<Contact> contacts = getAll();
        for (Contact contact : contacts) {
            YLog.i(TAG, contact.toString());
        }
    }

    // ============================== local contacts, search, history ==============================

    /**
     * search(key, cloud, block): local contacts when cloud is false, cloud phonebook members when
     * true. A contact matches when the key (case ignored) is part of its name, its pinyin, the
     * initials of its pinyin or one of its numbers; "" or null matches all. block only matters
     * for the cloud side (wait for the directory instead of answering from what is loaded).
     */
    public List<Contact> search(String key, boolean cloud, boolean block) {
        // A failed cloud load (null from getAllCloudContact) gives an empty list rather than null.
        List<Contact> all = cloud ? getAllCloudContact() : getAllLocaleContact();
        List<Contact> result = new ArrayList<Contact>();
        if (all == null) {
            return result;
        }
        // An empty key returns a new list holding all the contacts, so callers may change it
        // without touching the source list.
        if (TextUtils.isEmpty(key)) {
            result.addAll(all);
            return result;
        }
        for (Contact contact : all) {
            if (matches(contact, key)) {
                result.add(contact);
            }
        }
        return result;
    }

    private boolean matches(Contact contact, String key) {
        String k = key.toLowerCase();
        String name = contact.getName();
        // The name is tried as a plain substring first, then through matchSubKey without keypad
        // digits, so pinyin spellings and initials also match. Numbers are matched only as
        // substrings.
        if (name != null && (name.toLowerCase().contains(k) || !TextUtils.isEmpty(matchSubKey(name, key, false)))) {
            return true;
        }
        if (contact.getNumbers() != null) {
            for (Contact.NumberItem item : contact.getNumbers()) {
                if (item.number != null && item.number.toLowerCase().contains(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All local contacts, sorted like {@link #COMPARATOR}.
     */
    public List<Contact> getAllLocaleContact() {
        return getAll();
    }

    /**
     * The local contact with exactly this name (the first in sort order), or null.
     */
    public Contact searchContactByName(String name) {
        if (name == null) {
            return null;
        }
        for (Contact contact : getAllLocaleContact()) {
            if (name.equals(contact.getName())) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The part of text to highlight for the search key, or "" when nothing matches. The key is
     * looked for in text itself (case ignored), then as the pinyin of a run of Chinese characters,
     * spelled out ("zhangs" in 张三) or by initials ("zs" in 张三). With t9 set, digits of the
     * key stand for the letters of the phone keypad (2 abc ... 9 wxyz).
     */
    public String matchSubKey(String text, String key, boolean t9) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return "";
        }
        String k = key.toLowerCase();
        // A direct hit returns the text in its own case. For example, key "bo" in "Bob" returns
        // "Bo".
        int index = text.toLowerCase().indexOf(k);
        if (index >= 0 && index + key.length() <= text.length()) {
            return text.substring(index, index + key.length());
        }
        // Pinyin of each character, lower case; non-Chinese characters stand for themselves.
        String[] syllables = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            syllables[i] = PinYinUtils.getCharPinYin(text.charAt(i)).toLowerCase();
        }
        // Tries each start position from the left and returns the first run that matches, so the
        // leftmost match wins. Example: 张三 with key "zs" matches from 0 to 2 and returns 张三. With
        // t9 set, key "97" does the same, because z is on key 9 and s on key 7.
        for (int start = 0; start < syllables.length; start++) {
            int end = matchSyllables(syllables, start, k, 0, t9);
            if (end > start) {
                return text.substring(start, end);
            }
        }
        return "";
    }

    /**
     * Matches key[from..] against the syllables from index i on: each syllable takes either a
     * prefix of itself (the whole syllable or, for the last one, any part of it) or its first
     * letter. Returns the index after the last syllable used, or -1.
     */
    private static int matchSyllables(String[] syllables, int i, String key, int from, boolean t9) {
        // The key is used up, so the match ends just before syllable i.
        if (from >= key.length()) {
            return i;
        }
        // Running out of text, or reaching a character with no pinyin, fails this path.
        if (i >= syllables.length || syllables[i].isEmpty()) {
            return -1;
        }
        String syllable = syllables[i];
        // Longest take first: the whole syllable, then shorter prefixes down to one letter.
        for (int len = Math.min(syllable.length(), key.length() - from); len >= 1; len--) {
            if (!sameKeys(syllable, 0, key, from, len, t9)) {
                continue;
            }
            // When the key ends inside this syllable, any prefix may close the match. For example,
            // "zha" against 张三 returns 1, the run 张.
            if (from + len == key.length()) {
                return i + 1;
            }
            // A syllable in the middle must be taken whole or by its first letter. So "zhas" does
            // not match 张三: "zha" is neither, and after "z" the rest, "has", does not fit "san".
            if (len == syllable.length() || len == 1) {
                int end = matchSyllables(syllables, i + 1, key, from + len, t9);
                // A failed deeper match falls back to the next shorter take of this syllable.
                if (end > 0) {
                    return end;
                }
            }
        }
        return -1;
    }

    /**
     * Compares len characters exactly. With t9 set, a key digit also matches any letter on that
     * keypad key. Both sides must already be lower case, as matchSubKey makes them.
     */
    private static boolean sameKeys(String syllable, int s, String key, int k, int len, boolean t9) {
        for (int j = 0; j < len; j++) {
            char a = syllable.charAt(s + j);
            char b = key.charAt(k + j);
            if (a == b) {
                continue;
            }
            if (t9 && b >= '0' && b <= '9' && t9Digit(a) == b) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the keypad digit of a lower-case letter. For example, 'k' is in "jkl" at index 3, so
     * '2' + 3 gives '5'. Any other character gives char 0, which no key digit equals.
     */
    private static char t9Digit(char c) {
        final String[] keys = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].indexOf(c) >= 0) {
                return (char) ('2' + i);
            }
        }
        return 0;
    }

    /**
     * Forgets the cached contact name of a number, so the next lookup reads the store again (used
     * around adding, editing and deleting contacts).
     */
    public void releaseCache(String number) {
        if (number != null) {
            mContactNameCache.remove(number);
        }
    }

    /**
     * Clears what the manager keeps besides the phone book: the name cache and the recent search
     * history. Returns true when the history file is gone afterwards.
     */
    public boolean syncClearCache() {
        // Evicting the whole cache also forgets the cached "" entries, so every number is looked
        // up again.
        mContactNameCache.evictAll();
        deleteAllHistoryContact();
        File file = historyFile();
        // With no work dir there is no history file, which counts as cleared.
        return file == null || !file.exists();
    }

    // ---- recent searches: contacts opened from a search, the latest first, kept in
    // <workDir>/data/history-contacts.json. Entries carry their own ids (getId()), which
    // deleteHistoryContact takes.

    private static final int MAX_HISTORY = 20;
    /**
     * Guards every read-modify-write of the history file, so concurrent adds and deletes through
     * this manager do not lose each other's entries.
     */
    private final Object mHistoryLock = new Object();

    /**
     * Puts the contact at the top of the recent list; an entry for the same contact (type, name
     * and number) moves up instead of being repeated.
     */
    public void addHistoryContact(Contact contact) {
        if (contact == null) {
            return;
        }
        synchronized (mHistoryLock) {
            List<Contact> list = readHistory();
            // The new id is one more than the highest id in the file (1 for an empty list). It is
            // computed while scanning, before duplicates are removed, so a moved entry gets a
            // fresh id. Example: ids 3, 5 and 4 give 6.
            long nextId = 1;
            // Walking backwards lets list.remove(i) drop matches without skipping the next
            // element.
            for (int i = list.size() - 1; i >= 0; i--) {
                Contact old = list.get(i);
                nextId = Math.max(nextId, old.getId() + 1);
                if (old.getType() == contact.getType()
                        && TextUtils.equals(old.getName(), contact.getName())
                        && TextUtils.equals(old.getSerialNumber(), contact.getSerialNumber())) {
                    list.remove(i);
                }
            }
            // Stores a copy that holds only the fields written to the file, with its own number
            // items. Later changes to the caller's contact do not reach the history.
            Contact entry = new Contact();
            entry.setId(nextId);
            entry.setType(contact.getType());
            entry.setName(contact.getName());
            entry.setPinyin(contact.getPinyin());
            entry.setChinese(contact.isChinese());
            entry.setI18nKey(contact.getI18nKey());
            entry.setGroup(contact.getGroup());
            if (contact.getNumbers() != null) {
                entry.setNumbers(new ArrayList<Contact.NumberItem>());
                for (Contact.NumberItem item : contact.getNumbers()) {
                    entry.getNumbers().add(new Contact.NumberItem(item.number, item.type));
                }
            }
            list.add(0, entry);
            // The oldest entries fall off the end once the list passes MAX_HISTORY (20).
            while (list.size() > MAX_HISTORY) {
                list.remove(list.size() - 1);
            }
            writeHistory(list);
        }
    }

    /**
     * The recent list, the latest first; never null.
     */
    public List<Contact> getHistoryContactList() {
        synchronized (mHistoryLock) {
            return readHistory();
        }
    }

    /**
     * Removes every entry with that id, then rewrites the file even when nothing matched.
     */
    public void deleteHistoryContact(long id) {
        synchronized (mHistoryLock) {
            List<Contact> list = readHistory();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getId() == id) {
                    list.remove(i);
                }
            }
            writeHistory(list);
        }
    }

    /**
     * Deletes the file instead of writing an empty list, and readHistory then returns an empty
     * list. A failed delete is only logged.
     */
    public void deleteAllHistoryContact() {
        synchronized (mHistoryLock) {
            File file = historyFile();
            if (file != null && file.exists() && !file.delete()) {
                YLog.e(TAG, "delete " + file + " failed");
            }
        }
    }

    /**
     * The path follows the current work dir and is null when the dir is empty. Every history
     * method then acts as if there is no history, and writes are dropped with a log line.
     */
    private static File historyFile() {
        String dir = SettingsManager.getInstance().getWorkDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return new File(dir + "/data/history-contacts.json");
    }

    /**
     * Builds a fresh list on each call, so callers own the result. Any read or parse error is
     * logged and gives an empty list, and the next write then replaces the file with only what
     * that list holds.
     */
    private List<Contact> readHistory() {
        List<Contact> list = new ArrayList<Contact>();
        File file = historyFile();
        if (file == null || !file.isFile()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(readText(file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Contact c = new Contact();
                c.setId(o.optLong("id"));
                c.setType(o.optInt("type"));
                // A null default keeps a missing name as null. This matches writeHistory, where
                // org.json's put with a null value leaves the key out. A missing id, type or group
                // reads as 0.
                c.setName(o.optString("name", null));
                c.setPinyin(o.optString("pinyin", null));
                c.setChinese(o.optBoolean("chinese"));
                c.setI18nKey(o.optString("i18nKey", null));
                c.setGroup(o.optInt("group"));
                JSONArray numbers = o.optJSONArray("numbers");
                if (numbers != null) {
                    c.setNumbers(new ArrayList<Contact.NumberItem>());
                    for (int j = 0; j < numbers.length(); j++) {
                        JSONObject n = numbers.getJSONObject(j);
                        c.getNumbers().add(new Contact.NumberItem(n.optString("number", null), n.optInt("type")));
                    }
                }
                list.add(c);
            }
        } catch (Exception e) {
            YLog.e(TAG, "read " + file + " failed:" + e.getLocalizedMessage());
            list.clear();
        }
        return list;
    }

    private void writeHistory(List<Contact> list) {
        File file = historyFile();
        if (file == null) {
            YLog.e(TAG, "writeHistory: no work dir");
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (Contact c : list) {
                JSONObject o = new JSONObject();
                o.put("id", c.getId());
                o.put("type", c.getType());
                o.put("name", c.getName());
                o.put("pinyin", c.getPinyin());
                o.put("chinese", c.isChinese());
                o.put("i18nKey", c.getI18nKey());
                o.put("group", c.getGroup());
                if (c.getNumbers() != null) {
                    JSONArray numbers = new JSONArray();
                    for (Contact.NumberItem item : c.getNumbers()) {
                        JSONObject n = new JSONObject();
                        n.put("number", item.number);
                        n.put("type", item.type);
                        numbers.put(n);
                    }
                    o.put("numbers", numbers);
                }
                array.put(o);
            }
            File dir = file.getParentFile();
            // The data directory is created on the first write.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                YLog.e(TAG, "mkdirs " + dir + " failed");
                return;
            }
            // Writes to a .tmp file in the same directory and renames it over the real file, so
            // the old file stays whole if writing fails partway. If the rename fails, it is logged
            // and the old file is kept.
            File tmp = new File(dir, file.getName() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                YLog.e(TAG, "rename " + tmp + " failed");
            }
        } catch (Exception e) {
            YLog.e(TAG, "write " + file + " failed:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the whole file into memory and decodes it once at the end, so UTF-8 characters split
     * across 4096-byte reads come out whole.
     */
    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // ==================================== cloud directory ====================================
    // Organisation tree, cloud phonebook, favorite groups and the user's own entry. They come from
    // the engine's cloud side through CloudRpc; callbacks run on the main thread, and an AsyncTask
    // returned here may be cancelled to drop its answer.

    private volatile String mMyId;

    /**
     * 0 no cloud directory (or not logged in), 1 the general cloud phonebook, 2 the organisation.
     */
    public static int getCloudDirType() {
        // A failed profile call, or any state other than 2, reads as 0.
        CloudRpc.ProfileResult r = CloudManager.getInstance().profile();
        return r.ok() && r.state == 2 ? r.dirType : 0;
    }

    /**
     * Blocking search of the directory members (name, number or pinyin contains key), paged.
     */
    public List<OrgNode> syncSearchOrgTree(String key, int start, int limit, boolean block) {
        // A null key is sent as "". Any failure gives an empty list, so a failure looks the same
        // as no hits.
        CloudRpc.NodesResult r = CloudRpc.call("org.search", CloudRpc.params("key", key != null ? key : "",
                "start", start, "limit", limit), CloudRpc.NodesResult.class);
        return r.ok() ? r.toOrgNodes() : new ArrayList<OrgNode>();
    }

    /**
     * Blocking: every cloud contact (the phonebook, or all organisation members), sorted like
     * {@link #COMPARATOR}, as the sectioned lists that show them expect.
     */
    public List<Contact> getAllCloudContact() {
        // Unlike syncSearchOrgTree, this returns null on failure; search(key, true, ...) turns
        // that into an empty result.
        CloudRpc.NodesResult r = CloudRpc.call("dir.contacts", null, CloudRpc.NodesResult.class);
        if (!r.ok()) {
            return null;
        }
        // The OrgNode entries are copied into a Contact list so that COMPARATOR can sort them.
        List<Contact> list = new ArrayList<Contact>(r.toOrgNodes());
        Collections.sort(list, COMPARATOR);
        return list;
    }

    /**
     * The logged-in user's node id ("" when not known).
     */
    public String getMyId() {
        // null means not yet known, so the profile is asked again on each call until it yields a
        // user number. The id is then kept until clearMyId. The field is volatile because
        // getMyInfo's task writes it too.
        String id = mMyId;
        if (id == null) {
            CloudRpc.ProfileResult r = CloudManager.getInstance().profile();
            id = r.ok() && r.state == 2 && r.userNumber != null ? r.userNumber : null;
            mMyId = id;
        }
        return id != null ? id : "";
    }

    public void clearMyId() {
        mMyId = null;
    }

    public void getMyInfo(CallBack<OrgNode, String> callBack) {
        // On success the task also stores the node id in mMyId, so getMyId answers without asking
        // the profile. A failure's message goes to the callback.
        new CloudRpc.Task<OrgNode, String>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                OrgNode node = node(CloudRpc.call("org.my", null, CloudRpc.NodeResult.class));
                mMyId = node.getNodeId();
                return node;
            }

            @Override
            String error(CloudRpc.Failure failure) {
                return failure.getMessage();
            }
        }.start();
    }

    /**
     * A member by node id (number).
     */
    public void getUserData(final String id, CallBack<OrgNode, Void> callBack) {
        new CloudRpc.Task<OrgNode, Void>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                return node(CloudRpc.call("org.user", CloudRpc.params("id", id), CloudRpc.NodeResult.class));
            }
        }.start();
    }

    /**
     * The organisation root, loaded, its children as id-only nodes.
     */
    public AsyncTask getOrgRoot(final boolean excludeVmr, CallBack<OrgNode, Void> callBack) {
        // Returns the started task so the caller can cancel it and drop the answer;
        // getFavoriteRoot does the same.
        return new CloudRpc.Task<OrgNode, Void>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                return node(CloudRpc.call("org.root", CloudRpc.params("excludeVmr", excludeVmr),
                        CloudRpc.NodeResult.class));
            }
        }.start();
    }

    /**
     * The data of an id-only node (a new, loaded node; the caller copies what it needs).
     */
    public void getOrgNodeData(final OrgNode node, final boolean excludeVmr, CallBack<OrgNode, Void> callBack) {
        new CloudRpc.Task<OrgNode, Void>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                return node(CloudRpc.call("org.node", CloudRpc.params("id", node.getNodeId(),
                        "excludeVmr", excludeVmr), CloudRpc.NodeResult.class));
            }
        }.start();
    }

    /**
     * Loaded copies of the given nodes: members stay members, a department becomes all members
     * below it (for dialling a whole selection). Unknown ids are left out.
     */
    public void getOrgNodeListData(final List<OrgNode> nodes, final boolean excludeVmr,
                                   CallBack<List<OrgNode>, Void> callBack) {
        new CloudRpc.Task<List<OrgNode>, Void>(callBack) {
            @Override
            List<OrgNode> work() throws CloudRpc.Failure {
                // seen holds the ids already added, so a member reached twice appears once,
                // whether directly and through a department or through two departments. Department
                // members come first, in selection order, followed by the directly chosen ones.
                // Example: [A, department D holding A and B] gives A and B from D, and A from
                // org.nodes is skipped.
                List<OrgNode> result = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                if (nodes == null) {
                    return result;
                }
                List<String> ids = new ArrayList<>();
                for (OrgNode n : nodes) {
                    if (n == null || TextUtils.isEmpty(n.getNodeId())) {
                        continue;
                    }
                    if (n.getType() == OrgNode.TYPE_DEPARTMENT) {
                        // syncGetLeafNode blocks inside work(). A failed leaf query adds nothing
                        // instead of failing the task.
                        for (OrgNode leaf : syncGetLeafNode(n)) {
                            // With excludeVmr set, leaves of type 3 are dropped here; the
                            // org.nodes call is given excludeVmr instead.
                            if (!(excludeVmr && leaf.getType() == 3) && !seen.contains(leaf.getNodeId())) {
                                seen.add(leaf.getNodeId());
                                result.add(leaf);
                            }
                        }
                    } else {
                        ids.add(n.getNodeId());
                    }
                }
                if (!ids.isEmpty()) {
                    CloudRpc.NodesResult r = CloudRpc.call("org.nodes", CloudRpc.params("ids", ids,
                            "excludeVmr", excludeVmr), CloudRpc.NodesResult.class);
                    // check() lets a failed batch call end work() with its Failure, dropping any
                    // department members gathered so far.
                    r.check();
                    for (OrgNode n : r.toOrgNodes()) {
                        if (!seen.contains(n.getNodeId())) {
                            seen.add(n.getNodeId());
                            result.add(n);
                        }
                    }
                }
                return result;
            }
        }.start();
    }

    /**
     * The children of an organisation node as id-only nodes.
     */
    public void getOrgChildIdList(final String nodeId, final boolean excludeVmr, CallBack<List<OrgNode>, Void> callBack) {
        new CloudRpc.Task<List<OrgNode>, Void>(callBack) {
            @Override
            List<OrgNode> work() throws CloudRpc.Failure {
                return nodes(CloudRpc.call("org.children", CloudRpc.params("id", nodeId, "excludeVmr", excludeVmr),
                        CloudRpc.NodesResult.class));
            }
        }.start();
    }

    public static AsyncTask getFavoriteRoot(final boolean excludeVmr, CallBack<OrgNode, Void> callBack) {
        return new CloudRpc.Task<OrgNode, Void>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                return node(CloudRpc.call("fav.root", CloudRpc.params("excludeVmr", excludeVmr),
                        CloudRpc.NodeResult.class));
            }
        }.start();
    }

    public static void getFavoriteNodeData(final OrgNode node, final boolean excludeVmr, CallBack<OrgNode, Void> callBack) {
        new CloudRpc.Task<OrgNode, Void>(callBack) {
            @Override
            OrgNode work() throws CloudRpc.Failure {
                return node(CloudRpc.call("fav.node", CloudRpc.params("id", node.getNodeId(),
                        "excludeVmr", excludeVmr), CloudRpc.NodeResult.class));
            }
        }.start();
    }

    public static void getFavoriteChildNodeList(final String nodeId, final boolean excludeVmr,
                                                CallBack<List<OrgNode>, Void> callBack) {
        new CloudRpc.Task<List<OrgNode>, Void>(callBack) {
            @Override
            List<OrgNode> work() throws CloudRpc.Failure {
                return nodes(CloudRpc.call("fav.children", CloudRpc.params("id", nodeId, "excludeVmr", excludeVmr),
                        CloudRpc.NodesResult.class));
            }
        }.start();
    }

    /**
     * members: node id to node type, in list order. onSuccess(true) when saved, onFailure(a
     * FavoriteError code) otherwise; the FavoriteListeners learn the outcome too.
     */
    public static void addFavoriteGroup(String name, LinkedHashMap<String, Integer> members,
                                        CallBack<Boolean, Integer> callBack) {
        // Only the member ids are sent, in the map's insertion order, and the node types are not.
        // A null map sends an empty member list.
        saveFavoriteGroup("fav.add", CloudRpc.params("name", name,
                "members", new ArrayList<>(members != null ? members.keySet() : new ArrayList<String>())), callBack);
    }

    public static void editFavoriteGroup(String name, String nodeId, LinkedHashMap<String, Integer> members,
                                         CallBack<Boolean, Integer> callBack) {
        saveFavoriteGroup("fav.edit", CloudRpc.params("id", nodeId, "name", name,
                "members", new ArrayList<>(members != null ? members.keySet() : new ArrayList<String>())), callBack);
    }

    private static void saveFavoriteGroup(final String method, final Map<String, Object> params,
                                          CallBack<Boolean, Integer> callBack) {
        new CloudRpc.Task<Boolean, Integer>(callBack) {
            @Override
            Boolean work() throws CloudRpc.Failure {
                CloudRpc.Result r = CloudRpc.call(method, params);
                // The favorite listeners learn the result before check() can end work() on
                // failure, so they hear about failures too.
                NotifyManager.instance().notifyFavoriteUpdateResult(r.ok());
                r.check();
                return true;
            }

            @Override
            Integer error(CloudRpc.Failure failure) {
                // The failure code, not the message, goes to the callback's failure side.
                return failure.code;
            }
        }.start();
    }

    /**
     * members is what the group held when the user chose to delete it; the server drops the whole
     * group.
     */
    public static void deleteFavoriteGroup(final String nodeId, LinkedHashMap<String, Integer> members,
                                           CallBack<Boolean, Void> callBack) {
        new CloudRpc.Task<Boolean, Void>(callBack) {
            @Override
            Boolean work() throws CloudRpc.Failure {
                CloudRpc.Result r = CloudRpc.call("fav.delete", CloudRpc.params("id", nodeId));
                NotifyManager.instance().notifyFavoriteUpdateResult(r.ok());
                r.check();
                return true;
            }
        }.start();
    }

    public static void isCloudContactAvaileable(CallBack<Boolean, Void> callBack) {
        new CloudRpc.Task<Boolean, Void>(callBack) {
            @Override
            Boolean work() {
                // getCloudDirType asks the profile here, inside the task. Only dir type 1 or 2
                // counts as available.
                int type = getCloudDirType();
                return type == 1 || type == 2;
            }
        }.start();
    }

    public static void isFavoriteAvaileable(CallBack<Boolean, Void> callBack) {
        new CloudRpc.Task<Boolean, Void>(callBack) {
            @Override
            Boolean work() {
                CloudRpc.FlagResult r = CloudRpc.call("org.available", null, CloudRpc.FlagResult.class);
                // A failed call reads as not available rather than reaching the failure side.
                return r.ok() && r.available;
            }
        }.start();
    }

    public static String localizeDepartName(String name, String i18nKey) {
        return TranslateUtils.translateNodeName(name, i18nKey);
    }

    /**
     * Blocking: all members below a department (every level) or in a favorite group, loaded.
     */
    public static List<OrgNode> syncGetLeafNode(OrgNode node) {
        // A node without an id gives an empty list. A node that is not a department is returned as
        // it is, with no server call. A department passes its isFavorite flag to org.leaves, and a
        // failure gives an empty list.
        if (node == null || TextUtils.isEmpty(node.getNodeId())) {
            return new ArrayList<>();
        }
        if (node.getType() != OrgNode.TYPE_DEPARTMENT) {
            List<OrgNode> self = new ArrayList<>();
            self.add(node);
            return self;
        }
        CloudRpc.NodesResult r = CloudRpc.call("org.leaves", CloudRpc.params("id", node.getNodeId(),
                "favorite", node.isFavorite()), CloudRpc.NodesResult.class);
        return r.ok() ? r.toOrgNodes() : new ArrayList<OrgNode>();
    }

    /**
     * Turns a failed or empty single-node answer into a Failure carrying the server's code and
     * message, so tasks take their failure path instead of returning null.
     */
    private static OrgNode node(CloudRpc.NodeResult r) throws CloudRpc.Failure {
        if (!r.ok() || r.node == null) {
            throw new CloudRpc.Failure(r.code, r.msg);
        }
        return r.node.toOrgNode();
    }

    /**
     * This is the list counterpart of node(): r.check() runs before the nodes are converted.
     */
    private static List<OrgNode> nodes(CloudRpc.NodesResult r) throws CloudRpc.Failure {
        r.check();
        return r.toOrgNodes();
    }
}
