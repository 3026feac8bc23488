/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the call log, kept in <workDir>/data/calllog-list.xml in the format
 * test/testdata/GenTestData writes, and the missed-call counter (<workDir>/data/misscall-count).
 */
package ylLogic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Entries newest first; ids are given at load (1, 2, ... in file order) and to each new entry, and
 * stay valid for the run. Changes are written at once and followed by OnPhoneBookChanged.
 */
final class CallLogStore {
    static final String FILE = "data/calllog-list.xml";
    static final String MISSED_FILE = "data/misscall-count";
    /** Oldest entries beyond this are dropped. */
    static final int MAX_ENTRIES = 1000;

    private static final class Entry {
        long id;
        int type;
        int streamType;
        long time; // epoch seconds
        String number;
        String name;
        int duration;
        int protocol;
    }

    private static final Object LOCK = new Object();
    private static final List<Entry> sEntries = new ArrayList<Entry>();
    private static long sNextId = 1;
    private static int sMissed;
    private static String sLoadedFrom = "";

    private static final Comparator<Entry> NEWEST_FIRST = new Comparator<Entry>() {
        @Override
        public int compare(Entry a, Entry b) {
            if (a.time != b.time) {
                return a.time > b.time ? -1 : 1;
            }
            return a.id > b.id ? -1 : (a.id < b.id ? 1 : 0);
        }
    };

    private CallLogStore() {
    }

    static void load() {
        synchronized (LOCK) {
            sEntries.clear();
            sMissed = 0;
            sLoadedFrom = Engine.workDir();
            File f = Engine.file(FILE);
            if (f == null) {
                return;
            }
            try {
                for (XmlLite.Tag t : XmlLite.read(f)) {
                    if (!"calllog".equals(t.name)) {
                        continue;
                    }
                    Entry e = new Entry();
                    e.id = sNextId++;
                    e.type = t.getInt("type", 1);
                    e.streamType = t.getInt("streamType", 1);
                    e.time = parseTime(t.get("time", ""));
                    e.number = t.get("number", "");
                    e.name = t.get("name", e.number);
                    e.duration = t.getInt("duration", 0);
                    e.protocol = t.getInt("protocol", 2);
                    sEntries.add(e);
                }
            } catch (IOException e) {
                YlLog.e(Engine.TAG, "call log: cannot read " + f + ": " + e);
            }
            Collections.sort(sEntries, NEWEST_FIRST);
            File m = Engine.file(MISSED_FILE);
            if (m != null && m.isFile()) {
                try {
                    List<XmlLite.Tag> tags = XmlLite.read(m);
                    sMissed = tags.isEmpty() ? 0 : tags.get(0).getInt("count", 0);
                } catch (IOException e) {
                    sMissed = 0;
                }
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
        sb.append("<calllogList>\n");
        for (Entry e : sEntries) {
            sb.append(String.format(Locale.ROOT, "    <calllog type=\"%d\" streamType=\"%d\" time=\"%s\" number=\"%s\" "
                            + "name=\"%s\" duration=\"%d\" protocol=\"%d\"/>\n",
                    e.type, e.streamType, formatTime(e.time), XmlLite.escape(e.number),
                    XmlLite.escape(e.name), e.duration, e.protocol));
        }
        sb.append("</calllogList>\n");
        try {
            XmlLite.write(f, sb.toString());
        } catch (IOException ex) {
            YlLog.e(Engine.TAG, "call log: cannot write " + f + ": " + ex);
        }
    }

    private static void saveMissed() {
        File m = Engine.file(MISSED_FILE);
        if (m == null) {
            return;
        }
        try {
            XmlLite.write(m, "<missCall count=\"" + sMissed + "\"/>\n");
        } catch (IOException ex) {
            YlLog.e(Engine.TAG, "call log: cannot write " + m + ": " + ex);
        }
    }

    /** "Y-M-D h:m:s" in local time, unpadded, as GenTestData writes it. */
    static String formatTime(long epochSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochSeconds * 1000L);
        return String.format(Locale.ROOT, "%d-%d-%d %d:%d:%d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    static long parseTime(String s) {
        String[] parts = s.trim().split("[^0-9]+");
        if (parts.length < 3) {
            return 0;
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]),
                    parts.length > 3 ? Integer.parseInt(parts[3]) : 0,
                    parts.length > 4 ? Integer.parseInt(parts[4]) : 0,
                    parts.length > 5 ? Integer.parseInt(parts[5]) : 0);
            return cal.getTimeInMillis() / 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int count() {
        synchronized (LOCK) {
            ensureLoaded();
            return sEntries.size();
        }
    }

    /**
     * Appends one entry (a call that ended) and fires OnMissCall (for type 4) and
     * OnPhoneBookChanged. Called by Calls after it has posted the call's finish/fail callback.
     */
    static void append(int type, boolean video, long startSeconds, String number, String name,
                       int duration, int protocol) {
        int missed = -1;
        synchronized (LOCK) {
            ensureLoaded();
            Entry e = new Entry();
            e.id = sNextId++;
            e.type = type;
            e.streamType = video ? 2 : 1;
            e.time = startSeconds;
            e.number = number == null ? "" : number;
            e.name = name == null || name.length() == 0 ? e.number : name;
            e.duration = Math.max(0, duration);
            e.protocol = protocol;
            sEntries.add(e);
            Collections.sort(sEntries, NEWEST_FIRST);
            while (sEntries.size() > MAX_ENTRIES) {
                sEntries.remove(sEntries.size() - 1);
            }
            save();
            if ((type & 4) != 0) {
                missed = ++sMissed;
                saveMissed();
            }
        }
        if (missed >= 0) {
            Engine.missCall(missed);
        }
        Engine.phoneBookChanged();
    }

    static int missedCount() {
        synchronized (LOCK) {
            ensureLoaded();
            return sMissed;
        }
    }

    static void resetMissed() {
        synchronized (LOCK) {
            ensureLoaded();
            if (sMissed == 0) {
                return;
            }
            sMissed = 0;
            saveMissed();
        }
    }

    static boolean delete(long id) {
        synchronized (LOCK) {
            ensureLoaded();
            Entry found = null;
            for (Entry e : sEntries) {
                if (e.id == id) {
                    found = e;
                    break;
                }
            }
            if (found == null) {
                return false;
            }
            sEntries.remove(found);
            save();
        }
        Engine.phoneBookChanged();
        return true;
    }

    static dataCallLog get(long id) {
        synchronized (LOCK) {
            ensureLoaded();
            for (Entry e : sEntries) {
                if (e.id == id) {
                    return copy(e);
                }
            }
        }
        return null;
    }

    private static dataCallLog copy(Entry e) {
        dataCallLog d = new dataCallLog();
        d.m_nativeData = e.id;
        d.m_iType = e.type;
        d.m_tickBorn = (int) e.time;
        d.m_nDuration = e.duration;
        d.m_strName = e.name;
        d.m_strNumber = e.number;
        d.m_iStreamType = e.streamType;
        d.m_uProtocol = e.protocol;
        return d;
    }

    /**
     * Entries whose type shares a bit with typeMask and whose name or number contains key (case
     * insensitive; a key of digits also matches the keypad digits of the name), newest first.
     */
    static PhoneBookData[] search(int typeMask, String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        boolean t9 = ContactStore.isDigits(k);
        List<PhoneBookData> out = new ArrayList<PhoneBookData>();
        synchronized (LOCK) {
            ensureLoaded();
            for (Entry e : sEntries) {
                if ((e.type & typeMask) == 0) {
                    continue;
                }
                if (k.length() > 0 && !e.number.toLowerCase(Locale.ROOT).contains(k)
                        && !e.name.toLowerCase(Locale.ROOT).contains(k)
                        && !(t9 && ContactStore.toT9(e.name).contains(k))) {
                    continue;
                }
                PhoneBookData d = new PhoneBookData();
                d.m_eType = 1;
                d.m_nativeData = e.id;
                d.m_strUserName = e.name;
                d.m_strUserNumber = e.number;
                out.add(d);
            }
        }
        return out.toArray(new PhoneBookData[out.size()]);
    }
}
