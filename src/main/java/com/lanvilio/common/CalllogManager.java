package com.lanvilio.common;

import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;

import java.util.ArrayList;
import java.util.List;

import ylLogic.PhoneBookData;
import ylLogic.TalkListenerManager;
import ylLogic.TalkLogicEvent;
import ylLogic.dataCallLog;

/**
 * Wraps native call-log access and keeps an unread count. It also receives phone book change
 * events and forwards them to registered listeners.
 */
public class CalllogManager implements TalkLogicEvent.PhoneBookEvent {
    private static final String TAG = CalllogManager.class.getSimpleName();
    private static CalllogManager sInstance;

    private int mUnreadCount;
    private List<CalllogListener> mLsnrs = new ArrayList<CalllogListener>();

    public interface CalllogListener {
        public void onCalllogChanged();
    }

    public static synchronized CalllogManager getInstance() {
        if (sInstance == null) {
            sInstance = new CalllogManager();
        }
        return sInstance;
    }

    /**
     * Every construction registers that instance as the phone book event listener, so getInstance
     * is the way to obtain the shared manager.
     */
    public CalllogManager() {
        TalkListenerManager.setPhoneBookEventListener(this);
    }

    public List<Calllog> getAll() {
        return search(15);
    }

    public List<Calllog> search(int type) {
        return search(type, "");
    }

    public List<Calllog> search(int type, String key) {
        PerformanceTrack.startTrack("search calllog");
        YLog.i(TAG, "search type:" + type + " key:" + key);
        ArrayList<Calllog> result = new ArrayList<Calllog>();
        PhoneBookData[] phoneBookDatas = ylLogic.Contact.searchCallLog(type, key);
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                Calllog calllog = new Calllog();
                dataCallLog nativeCallLog = null;
                // Only entries of type 1 (SearchResult.TYPE_CALL_LOG) are converted. Others are
                // logged and skipped, so the result can be shorter than the native array.
                if (data.m_eType == 1) {
                    nativeCallLog = ylLogic.Contact.toCallLog(data.m_nativeData);
                }
                if (nativeCallLog != null) {
                    convertCalllog(nativeCallLog, calllog);
                    result.add(calllog);
                } else {
                    YLog.e(TAG, "nativeCalllog is null!");
                }
            }
        }

        PerformanceTrack.endTrackWithWarning("search calllog");
        return result;
    }

    /**
     * All call logs, newest first, in groups of neighbouring calls with the same number. Each log
     * carries the contact its number belongs to (a local contact first, else a cloud contact while
     * the cloud account is logged in).
     */
    public List<CallLogGroup> searchCallLogAll() {
        return group(fillContacts(getAll()));
    }

    /**
     * Groups neighbouring logs (the list is newest first) with the same number.
     */
    static List<CallLogGroup> group(List<Calllog> calllogs) {
        List<CallLogGroup> groups = new ArrayList<CallLogGroup>();
        CallLogGroup current = null;
        for (Calllog calllog : calllogs) {
            if (current == null || !TextUtils.equals(current.getNumber(), calllog.number == null ? "" : calllog.number)) {
                current = new CallLogGroup();
                groups.add(current);
            }
            current.addCalllog(calllog);
        }
        return groups;
    }

    /**
     * Sets mContact and cloudCallLog of each log; numbers are looked up once each.
     */
    static List<Calllog> fillContacts(List<Calllog> calllogs) {
        ContactManager cm = ContactManager.getInstance();
        boolean cloud = SettingsManager.getInstance().isCloudLogin();
        List<Contact> cloudContacts = null;
        java.util.Map<String, Contact> found = new java.util.HashMap<String, Contact>();
        for (Calllog calllog : calllogs) {
            String number = calllog.number;
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            Contact contact;
            if (found.containsKey(number)) {
                contact = found.get(number);
            } else {
                contact = cm.searchByNumber(number);
                if (contact == null && cloud) {
                    if (cloudContacts == null) {
                        cloudContacts = cm.getAllCloudContact();
                    }
                    contact = findByNumber(cloudContacts, number);
                }
                found.put(number, contact);
            }
            calllog.mContact = contact;
            calllog.cloudCallLog = contact != null && contact.getType() != Contact.TYPE_LOCAL;
        }
        return calllogs;
    }

    private static Contact findByNumber(List<Contact> contacts, String number) {
        if (contacts == null) {
            return null;
        }
        for (Contact contact : contacts) {
            if (contact.getNumbers() == null) {
                continue;
            }
            for (Contact.NumberItem item : contact.getNumbers()) {
                if (number.equals(item.number)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Deletes every call of the group.
     */
    public boolean deleteCalllogGroup(CallLogGroup group) {
        if (group == null) {
            return false;
        }
        for (Calllog calllog : group.getCallLogList()) {
            delete(calllog);
        }
        return true;
    }

    /**
     * The number of the latest call in the log, "" when the log is empty.
     */
    public static String getRecentNumber() {
        PhoneBookData[] phoneBookDatas = ylLogic.Contact.searchCallLog(Calllog.TYPE_ALL, "");
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                if (data.m_eType == 1) {
                    dataCallLog log = ylLogic.Contact.toCallLog(data.m_nativeData);
                    if (log != null) {
                        return log.m_strNumber == null ? "" : log.m_strNumber;
                    }
                }
            }
        }
        return "";
    }

    public boolean delete(Calllog calllog) {
        YLog.i(TAG, "delete " + calllog.name);
        PerformanceTrack.startTrack("delete calllog");
        ylLogic.Contact.deleteCallLog(calllog.getId());
        PerformanceTrack.endTrackWithWarning("delete calllog");
        return true;
    }

    public synchronized boolean hasUnread() {
        return mUnreadCount != 0;
    }

    public synchronized int getUnreadCount() {
        return mUnreadCount;
    }

    /**
     * Does nothing when the count is already zero, so repeated calls cause no native reset and no
     * listener callback.
     */
    public synchronized void markAsRead() {
        YLog.i(TAG, "markAsRead current " + mUnreadCount);
        if (mUnreadCount != 0) {
            PerformanceTrack.startTrack("markAsRead");
            mUnreadCount = 0;
            ylLogic.Contact.resetMissCallCount();
            notifyCalllogChanged();
            PerformanceTrack.endTrackWithWarning("markAsRead");
        }
    }

    /**
     * Sets the count directly without touching native data, and always notifies listeners.
     */
    public synchronized void simulateUnread(int count) {
        mUnreadCount = count;
        notifyCalllogChanged();
    }

    /**
     * Callers hold this object's monitor, so listeners run under the lock. A listener must not
     * register or unregister from onCalllogChanged, since that changes mLsnrs while it is being
     * iterated.
     */
    private void notifyCalllogChanged() {
        for (CalllogListener lsnr : mLsnrs) {
            lsnr.onCalllogChanged();
        }
    }

    /**
     * Duplicate registrations are ignored.
     */
    public synchronized void registerListener(CalllogListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterListener(CalllogListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    /**
     * Exceptions from listeners are caught and logged here, so they do not propagate back into the
     * native callback.
     */
    @Override
    public synchronized void OnPhoneBookChanged() {
        try {
            PerformanceTrack.startTrack("OnPhoneBookChanged");
            YLog.i(TAG, "OnPhoneBookChanged");
            notifyCalllogChanged();
        } catch (Exception e) {
            YLog.e(TAG, "exception:onPhoneBookChanged " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        PerformanceTrack.endTrackWithWarning("OnPhoneBookChanged");
    }
    
    private static void convertCalllog(dataCallLog nativeCallLog, Calllog calllog) {
        calllog.mId = nativeCallLog.m_nativeData;
        calllog.type = nativeCallLog.m_iType;
        // The L suffix keeps the product in long arithmetic. For example, 2,000,000,000 becomes
        // 2,000,000,000,000, which would overflow an int.
        calllog.createTime = nativeCallLog.m_tickBorn * 1000L;
        calllog.duration = nativeCallLog.m_nDuration;
        calllog.name = nativeCallLog.m_strName;
        calllog.number = nativeCallLog.m_strNumber;
        // Stream type 2 is the only value treated as video.
        calllog.isVideoTalk = nativeCallLog.m_iStreamType == 2;
        calllog.streamType = nativeCallLog.m_iStreamType;
        calllog.protocol = nativeCallLog.m_uProtocol;
    }

    public static Calllog toCallLog(long id) {
        Calllog calllog = new Calllog();
        dataCallLog nativeCallLog = ylLogic.Contact.toCallLog(id);
        convertCalllog(nativeCallLog, calllog);
        return calllog;
    }
    
    public void dump() {
        YLog.i(TAG, "dump calllog list:");
        List<Calllog> calllogs = getAll();
        for (Calllog calllog : calllogs) {
            YLog.i(TAG, calllog.toString());
        }
    }
}
