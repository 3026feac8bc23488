package com.lanvilio.videophone.common.wrapper;

import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.debug.PerformanceTrack;

import java.util.ArrayList;
import java.util.List;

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
        DebugLog.i(TAG, "search " + searchKey);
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
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                SearchResult sr = new SearchResult();
                sr.name = data.m_strUserName;
                sr.number = data.m_strUserNumber;
                sr.type = data.m_eType;
                sr.mId = data.m_nativeData;
                result.add(sr);
            }
        }
        phoneBookDatas = ylLogic.Contact.searchContactList(actualKey);
        if (phoneBookDatas != null) {
            for (PhoneBookData data : phoneBookDatas) {
                SearchResult sr = new SearchResult();
                sr.name = data.m_strUserName;
                sr.number = data.m_strUserNumber;
                sr.type = data.m_eType;
                sr.mId = data.m_nativeData;
                result.add(sr);
            }
        }
        PerformanceTrack.endTrackWithWarning("dialer search");
        return result;
    }
}
