/*
 * Supplies a fixed list of nine SearchResult entries for tests, each with type 4, a name from
 * usera to useri, and a number string. getData builds new objects on every call and returns them
 * in the order written.
 */
package com.lanvilio.videophone.test.testdata;

import com.lanvilio.common.data.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTestData {
    public static List<SearchResult> getData() {
        List<SearchResult> results = new ArrayList<>();
        // Fields are assigned directly after the no-argument constructor, and type is set to the
        // same value, 4, for every entry.
        SearchResult s1 = new SearchResult();
        s1.type = 4;
        s1.name = "usera";
        // Several of these number strings also appear in ContactTestData, among them
        // "13800000001", "10086", "10010" and "10000".
        s1.number = "13800000001";
        results.add(s1);

        SearchResult s2 = new SearchResult();
        s2.type = 4;
        s2.name = "userb";
        s2.number = "10086";
        results.add(s2);

        SearchResult s3 = new SearchResult();
        s3.type = 4;
        s3.name = "userc";
        s3.number = "10010";
        results.add(s3);

        SearchResult s4 = new SearchResult();
        s4.type = 4;
        s4.name = "userd";
        s4.number = "10000";
        results.add(s4);

        SearchResult s5 = new SearchResult();
        s5.type = 4;
        s5.name = "usere";
        s5.number = "13800000003";
        results.add(s5);

        SearchResult s6 = new SearchResult();
        s6.type = 4;
        s6.name = "userf";
        s6.number = "13800000004";
        results.add(s6);

        SearchResult s7 = new SearchResult();
        s7.type = 4;
        s7.name = "userg";
        s7.number = "13800000005";
        results.add(s7);

        SearchResult s8 = new SearchResult();
        s8.type = 4;
        s8.name = "userh";
        s8.number = "1380000006";
        results.add(s8);

        SearchResult s9 = new SearchResult();
        s9.type = 4;
        s9.name = "useri";
        s9.number = "1380000006";
        results.add(s9);

        // The caller receives a new mutable list of nine entries.
        return results;
    }
}
