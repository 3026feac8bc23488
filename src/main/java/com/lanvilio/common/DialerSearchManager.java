package com.lanvilio.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ylLogic.PhoneBookData;

public class DialerSearchManager {
    private static final String TAG = DialerSearchManager.class.getSimpleName();
    private static DialerSearchManager sInstance;

    public static synchronized DialerSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialerSearchManager();
        }
        return sInstance;
    }

    /**
     * Returns call-log matches first, then contact-list matches, with no merging of duplicates,
     * and a null key is searched as "". Each result keeps the raw native type so SearchResult can
     * pick the matching converter.
     */
    public List<SearchResult> search(String searchKey) {
        YLog.i(TAG, "search " + searchKey);
        PerformanceTrack.startTrack("dialer search");
        String actualKey;
        if (searchKey == null) {
            actualKey = "";
        } else {
            actualKey = searchKey;
        }
        ArrayList<SearchResult> result = new ArrayList<SearchResult>();
        // Uses the same filter value 15 as CalllogManager.getAll.
        PhoneBookData[] phoneBookDatas = ylLogic.Contact.searchCallLog(15, actualKey);
        addResults(phoneBookDatas, result);
        phoneBookDatas = ylLogic.Contact.searchContactList(actualKey);
        addResults(phoneBookDatas, result);
        PerformanceTrack.endTrackWithWarning("dialer search");
        return result;
    }

    private static void addResults(PhoneBookData[] phoneBookDatas, List<SearchResult> into) {
        if (phoneBookDatas == null) {
            return;
        }
        for (PhoneBookData data : phoneBookDatas) {
            SearchResult sr = new SearchResult();
            sr.name = data.m_strUserName;
            sr.number = data.m_strUserNumber;
            sr.type = data.m_eType;
            sr.mId = data.m_nativeData;
            into.add(sr);
        }
    }

    /**
     * Receives the result of {@link #search(String, int, int, CallBack)} on the main thread.
     */
    public static abstract class CallBack<T> {
        public abstract void onSuccess(T result);
    }

    /**
     * Searches in the background and hands {@code List[] {call logs, local contacts, server}} (all
     * lists of SearchResult, never null) to callBack on the main thread, unless the task was
     * cancelled first. Call logs come as one TYPE_CALL_LOG result per number (its matching calls
     * in getCallLogGroup(), the latest first), local contacts as TYPE_CONTACT, members of the cloud
     * directory as TYPE_CLOUD_CONTACT with cloudContact set. The server list is a page: at most
     * count members from offset start; the call-log and contact lists come only with the first
     * page (start 0) and are empty for later ones.
     */
    public AsyncTask search(final String key, final int start, final int count, final CallBack<List[]> callBack) {
        AsyncTask<Void, Void, List[]> task = new AsyncTask<Void, Void, List[]>() {
            @Override
            protected List[] doInBackground(Void... voids) {
                return searchSync(key, start, count);
            }

            @Override
            protected void onPostExecute(List[] result) {
                if (!isCancelled() && callBack != null) {
                    callBack.onSuccess(result);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    List[] searchSync(String searchKey, int start, int count) {
        YLog.i(TAG, "search " + searchKey + " start:" + start + " count:" + count);
        PerformanceTrack.startTrack("dialer search page");
        String key = searchKey == null ? "" : searchKey;
        List<SearchResult> calllogs = new ArrayList<SearchResult>();
        List<SearchResult> contacts = new ArrayList<SearchResult>();
        List<SearchResult> server = new ArrayList<SearchResult>();
        if (start == 0) {
            // Matching calls, newest first, gathered per number in the order numbers first appear.
            Map<String, List<Calllog>> byNumber = new LinkedHashMap<String, List<Calllog>>();
            for (Calllog calllog : CalllogManager.getInstance().search(Calllog.TYPE_ALL, key)) {
                String number = calllog.number == null ? "" : calllog.number;
                List<Calllog> list = byNumber.get(number);
                if (list == null) {
                    list = new ArrayList<Calllog>();
                    byNumber.put(number, list);
                }
                list.add(calllog);
            }
            for (Map.Entry<String, List<Calllog>> entry : byNumber.entrySet()) {
                CallLogGroup group = new CallLogGroup(CalllogManager.fillContacts(entry.getValue()));
                SearchResult sr = new SearchResult();
                sr.type = SearchResult.TYPE_CALL_LOG;
                sr.number = entry.getKey();
                sr.name = group.getLastCalllog().name;
                sr.mId = group.getLastCalllog().getId();
                sr.setCallLogGroup(group);
                calllogs.add(sr);
            }

            addResults(ylLogic.Contact.searchContactList(key), contacts);
        }

        if (SettingsManager.getInstance().isCloudLogin() && !TextUtils.isEmpty(key) && count > 0) {
            List<OrgNode> nodes = ContactManager.getInstance().syncSearchOrgTree(key, start, count, true);
            if (nodes != null) {
                for (OrgNode node : nodes) {
                    SearchResult sr = new SearchResult();
                    sr.type = SearchResult.TYPE_CLOUD_CONTACT;
                    sr.name = node.getName();
                    sr.number = node.getSerialNumber();
                    sr.cloudContact = node;
                    server.add(sr);
                }
            }
        }
        PerformanceTrack.endTrackWithWarning("dialer search page");
        return new List[]{calllogs, contacts, server};
    }
}
