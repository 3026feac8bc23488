/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the local phone book, kept in <workDir>/data/contact-list.xml.
 */
package ylLogic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Contacts with ids from 1 (never reused), at most MAX_CONTACTS; search is case-insensitive on
 * the name and the numbers. Every method hands out copies. Each change is written to the file
 * and followed by PhoneBookEvent.OnPhoneBookChanged through the handler.
 */
final class ContactStore {
    static final int MAX_CONTACTS = 100;
    static final String FILE = "data/contact-list.xml";

    private static final class Entry {
        long id;
        int group;
        String name;
        List<String> numbers = new ArrayList<String>();
        List<Integer> types = new ArrayList<Integer>();
    }

    private static final Object LOCK = new Object();
    private static final List<Entry> sEntries = new ArrayList<Entry>();
    private static long sNextId = 1;
    /** The work dir the entries were loaded from; "" = not loaded yet, null = memory only. */
    private static String sLoadedFrom = "";

    private ContactStore() {
    }

    /** (Re)reads the file of the current work dir. */
    static void load() {
        synchronized (LOCK) {
            sEntries.clear();
            sNextId = 1;
            String dir = Engine.workDir();
            sLoadedFrom = dir;
            File f = Engine.file(FILE);
            if (f == null) {
                return;
            }
            try {
                Entry cur = null;
                for (XmlLite.Tag t : XmlLite.read(f)) {
                    if ("contactList".equals(t.name)) {
                        sNextId = Math.max(sNextId, t.getLong("nextId", 1));
                    } else if ("contact".equals(t.name)) {
                        cur = new Entry();
                        cur.id = t.getLong("id", 0);
                        if (cur.id <= 0) {
                            cur.id = sNextId;
                        }
                        cur.group = t.getInt("group", 0);
                        cur.name = t.get("name", "");
                        sEntries.add(cur);
                        sNextId = Math.max(sNextId, cur.id + 1);
                    } else if ("number".equals(t.name) && cur != null) {
                        cur.numbers.add(t.get("num", ""));
                        cur.types.add(t.getInt("type", 0));
                    }
                }
            } catch (IOException e) {
                YlLog.e(Engine.TAG, "contact store: cannot read " + f + ": " + e);
            }
        }
    }

    private static void ensureLoaded() {
        if (!Objects.equals(sLoadedFrom, Engine.workDir())) {
            load();
        }
    }

    private static void save() {
        File f = Engine.file(FILE);
        if (f == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<contactList nextId=\"").append(sNextId).append("\">\n");
        for (Entry e : sEntries) {
            sb.append("    <contact id=\"").append(e.id).append("\" group=\"").append(e.group)
                    .append("\" name=\"").append(XmlLite.escape(e.name)).append("\">\n");
            for (int i = 0; i < e.numbers.size(); i++) {
                sb.append("        <number num=\"").append(XmlLite.escape(e.numbers.get(i)))
                        .append("\" type=\"").append(e.types.get(i)).append("\"/>\n");
            }
            sb.append("    </contact>\n");
        }
        sb.append("</contactList>\n");
        try {
            XmlLite.write(f, sb.toString());
        } catch (IOException ex) {
            YlLog.e(Engine.TAG, "contact store: cannot write " + f + ": " + ex);
        }
    }

    static int count() {
        synchronized (LOCK) {
            ensureLoaded();
            return sEntries.size();
        }
    }

    private static Entry find(long id) {
        for (Entry e : sEntries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private static void fill(Entry e, dataContact from) {
        e.group = from.m_mskGroup;
        e.name = from.m_strDisplayName == null ? "" : from.m_strDisplayName;
        e.numbers.clear();
        e.types.clear();
        if (from.m_listNumber != null) {
            for (PhoneNumPair p : from.m_listNumber) {
                if (p != null && p.m_strNum != null) {
                    e.numbers.add(p.m_strNum);
                    e.types.add(p.m_iType);
                }
            }
        }
    }

    private static dataContact copy(Entry e) {
        dataContact c = new dataContact();
        c.m_nativeData = e.id;
        c.m_mskGroup = e.group;
        c.m_strDisplayName = e.name;
        c.m_listNumber = new PhoneNumPair[e.numbers.size()];
        for (int i = 0; i < e.numbers.size(); i++) {
            PhoneNumPair p = new PhoneNumPair();
            p.m_strNum = e.numbers.get(i);
            p.m_iType = e.types.get(i);
            c.m_listNumber[i] = p;
        }
        return c;
    }

    static boolean add(dataContact c) {
        if (c == null) {
            return false;
        }
        synchronized (LOCK) {
            ensureLoaded();
            if (sEntries.size() >= MAX_CONTACTS) {
                YlLog.w(Engine.TAG, "addContact: phone book full (" + MAX_CONTACTS + ")");
                return false;
            }
            Entry e = new Entry();
            e.id = sNextId++;
            fill(e, c);
            sEntries.add(e);
            save();
        }
        Engine.phoneBookChanged();
        return true;
    }

    static boolean update(long id, dataContact c) {
        if (c == null) {
            return false;
        }
        synchronized (LOCK) {
            ensureLoaded();
            Entry e = find(id);
            if (e == null) {
                return false;
            }
            fill(e, c);
            save();
        }
        Engine.phoneBookChanged();
        return true;
    }

    static boolean delete(long id) {
        synchronized (LOCK) {
            ensureLoaded();
            Entry e = find(id);
            if (e == null) {
                return false;
            }
            sEntries.remove(e);
            save();
        }
        Engine.phoneBookChanged();
        return true;
    }

    static dataContact get(long id) {
        synchronized (LOCK) {
            ensureLoaded();
            Entry e = find(id);
            return e == null ? null : copy(e);
        }
    }

    /** The first contact holding number (trimmed, case-insensitive), or null. */
    static dataContact byNumber(String number) {
        if (number == null || number.trim().length() == 0) {
            return null;
        }
        String n = number.trim();
        synchronized (LOCK) {
            ensureLoaded();
            for (Entry e : sEntries) {
                for (String num : e.numbers) {
                    if (num != null && num.trim().equalsIgnoreCase(n)) {
                        return copy(e);
                    }
                }
            }
        }
        return null;
    }

    /** The name of the contact holding number, or null. */
    static String nameOf(String number) {
        dataContact c = byNumber(number);
        return c == null || c.m_strDisplayName == null || c.m_strDisplayName.length() == 0
                ? null : c.m_strDisplayName;
    }

    /**
     * One hit (type 4) per contact whose name or a number contains key; "" lists all. With
     * perNumber, only contacts with a number are listed, the hit carrying the matching number
     * (the first one when the name matched) and, for a key of digits, T9 matches of the name too.
     */
    static PhoneBookData[] search(String key, boolean dialer) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        boolean t9 = dialer && isDigits(k);
        List<PhoneBookData> out = new ArrayList<PhoneBookData>();
        synchronized (LOCK) {
            ensureLoaded();
            for (Entry e : sEntries) {
                if (dialer && e.numbers.isEmpty()) {
                    continue;
                }
                String hitNumber = null;
                boolean nameHit = k.length() == 0 || e.name.toLowerCase(Locale.ROOT).contains(k)
                        || (t9 && toT9(e.name).contains(k));
                for (String num : e.numbers) {
                    if (k.length() > 0 && num.toLowerCase(Locale.ROOT).contains(k)) {
                        hitNumber = num;
                        break;
                    }
                }
                if (!nameHit && hitNumber == null) {
                    continue;
                }
                PhoneBookData d = new PhoneBookData();
                d.m_eType = 4;
                d.m_nativeData = e.id;
                d.m_strUserName = e.name;
                d.m_strUserNumber = hitNumber != null ? hitNumber
                        : (e.numbers.isEmpty() ? "" : e.numbers.get(0));
                out.add(d);
            }
        }
        return out.toArray(new PhoneBookData[out.size()]);
    }

    static boolean isDigits(String k) {
        if (k.length() == 0) {
            return false;
        }
        for (int i = 0; i < k.length(); i++) {
            if (k.charAt(i) < '0' || k.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** The keypad digits of a latin name ("Anna" -> "2662"); other characters become spaces. */
    static String toT9(String name) {
        final String keys = "22233344455566677778889999";
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = Character.toLowerCase(name.charAt(i));
            if (c >= 'a' && c <= 'z') {
                sb.append(keys.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
