/*
 * Shows recent call logs grouped into date sections, and switches to a T9 search result list while
 * the dialer has search text. Loading runs on an AsyncTask that asks CalllogManager for logs off
 * the main thread and hands them to refreshUI. refreshUI builds the sections in initData and
 * decides which of the call list, the search results or the empty message is visible.
 * DialerFragment reports search text through searchResult: an empty string reloads the call logs,
 * and anything else shows matches from DialerSearchManager. CalllogManager change callbacks are
 * posted to mHandler and rerun the search while search text is present, and tapping a row in
 * either list starts a call to its number.
 */
package com.lanvilio.videophone.dialer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.DialerSearchManager;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.BaseFragment;
import com.lanvilio.videophone.main.HomeFragment;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class RecentCallsFragment extends BaseFragment implements DialerFragment.IOnSearchListener,
        AbsListView.OnScrollListener, CalllogManager.CalllogListener, Handler.Callback {

    public static final String TAG = RecentCallsFragment.class.getSimpleName();

    /**
     * The only message code handleMessage acts on.
     */
    public static final int CALLLOG_CHANGE = 0x1;

    private PinnedHeaderListView mListView;
    private RCSectionedAdapter mAdapter;

    private TextView title;
    private TextView none;
    private ListView searchResult;
    private FragmentManager mFragmentManager;

    private T9Adapter t9Adapter;
    private Resources mResource;
    /**
     * Last text reported by the dialer search; while it is empty or null, the plain call log list
     * is shown.
     */
    private String searchStr;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResource = getActivity().getResources();
        // Created in onCreate on the main thread, so it is bound to the main looper and
        // handleMessage runs on the UI thread. It exists before the listener is registered.
        mHandler = new Handler(this);
        // Registered here and unregistered in onDestroy, matching the fragment's lifetime.
        CalllogManager.getInstance().registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recent_calls_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchResult = (ListView) view.findViewById(R.id.rc_result);
        // Both lists use this fragment as their scroll listener, so touch scrolling either one
        // hides the keyboard.
        searchResult.setOnScrollListener(this);
        t9Adapter = new T9Adapter();
        searchResult.setAdapter(t9Adapter);
        searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult result = (SearchResult) t9Adapter.getItem(position);
                // Type 1 results are converted to call logs and dialled only when their number is
                // non-empty.
                if (result.type == 1) {
                    // 搜索RC界面
                    Calllog mCalllog = result.toCallLog();
                    if (!TextUtils.isEmpty(mCalllog.number)) {
                        DebugLog.i(TAG, "you call number:" + mCalllog.number);
                        CallUtils.startCall(getActivity(), mCalllog.number);
                    }

                } else if (result.type == 4) {
                    // 搜索联系人
                    Contact mContact = result.toContact();
                    // The first entry is read unconditionally, so the contact's number list must
                    // not be empty.
                    String number = mContact.numbers.get(0).number;
                    if (!TextUtils.isEmpty(number)) {
                        DebugLog.i(TAG, "you call number:" + number);
                        CallUtils.startCall(getActivity(), result.number);
                    }
                }

            }
        });

        mFragmentManager = getFragmentManager();
        // The dialer is found by its fragment tag; if it is absent, no search listener is set and
        // the list stays in call log mode.
        Fragment fragment = mFragmentManager.findFragmentByTag("DialerFragment");
        if (fragment instanceof DialerFragment) {
            ((DialerFragment) fragment).setOnSearchListener(this);
        }

        title = (TextView) view.findViewById(R.id.recent_calls);
        none = (TextView) view.findViewById(R.id.none);
        mListView = (PinnedHeaderListView) view.findViewById(R.id.rc_pinnedListView);
        mListView.setOnScrollListener(this);
        mAdapter = new RCSectionedAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section,
                    long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section,
                    int position, long id) {
                Calllog mCalllog = (Calllog) mAdapter.getItem(section, position);
                if (mCalllog != null && mCalllog.number != null && !"".equals(mCalllog.number)) {
                    CallUtils.startCall(getActivity(), mCalllog.number);
                }
            }
        });

        // Loads the call logs as soon as the views exist.
        getOutCall();
    }

    private void getOutCall() {
        RCTask task = new RCTask();
        task.execute();
    }

    /**
     * Requires a non-empty list, since the first entry is read directly; refreshUI only calls it
     * when the list has items. A new section starts whenever an entry's date string differs from
     * the entry before it, so same-date entries that are not adjacent land in separate sections.
     * For dates A, A, B, A, the headers are A, B, A and the sections hold entries 0 and 1, then 2,
     * then 3.
     */
    public void initData(List<Calllog> list) {
        List<List<Calllog>> subList = new ArrayList<>();
        List<String> headers = new ArrayList<>();

        List<Calllog> temp = new ArrayList<>();
        temp.add(list.get(0));
        subList.add(temp);

        headers.add(TimeUtils.getDate(list.get(0).createTime));

        // Each step compares entry i with entry i + 1, so the loop stops at the last index; a
        // single-entry list gives one section with one item.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1)
                break;

            String date1 = TimeUtils.getDate(list.get(i).createTime);
            String date2 = TimeUtils.getDate(list.get(i + 1).createTime);
            if (!date1.equals(date2)) {
                headers.add(date2);
                temp = new ArrayList<>();
                subList.add(temp);
            }
            temp.add(list.get(i + 1));
        }

        DebugLog.i(TAG, "headers size is:" + headers.size() + ",subList size is:" + subList.size());

        mAdapter.setData(headers, subList);
    }

    /**
     * While search text is present, visibility and title stay as the search set them, but the call
     * log sections are still rebuilt behind the hidden list. An empty or null result shows the
     * empty message even during a search.
     */
    public synchronized void refreshUI(List<Calllog> mList) {
        if (mList != null && !mList.isEmpty()) {
            if (TextUtils.isEmpty(searchStr)) {
                mListView.setVisibility(View.VISIBLE);
                searchResult.setVisibility(View.GONE);
                none.setVisibility(View.GONE);
                title.setText(R.string.recent_calls);
            }
            initData(mList);
        } else {
            mListView.setVisibility(View.GONE);
            searchResult.setVisibility(View.GONE);
            none.setVisibility(View.VISIBLE);
            title.setText(R.string.zero_rc);
        }

    }

    @Override
    public void searchResult(String str) {
        searchStr = str;

        // The search runs even for an empty string, but in that case the result is only logged.
        List<SearchResult> result = DialerSearchManager.getInstance().search(str);
        if (result != null) {
            DebugLog.i(TAG, "search str:" + str + ",search result:" + result.size());
        }

        // Clearing the search reloads the call logs, which makes the list visible again through
        // refreshUI.
        if ("".equals(str)) {
            getOutCall();
        } else {
            updateSearchUI(str, result);
        }
    }

    public void updateSearchUI(String searchNumber, List<SearchResult> result) {
        if (result == null || result.size() < 1) {
            searchResult.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            none.setVisibility(View.VISIBLE);
            // Both branches use the same format string, filled with the match count, which is 0
            // here.
            title.setText(mResource.getString(R.string.rc_zero_search, 0));
        } else {
            searchResult.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            none.setVisibility(View.GONE);
            title.setText(mResource.getString(R.string.rc_zero_search, result.size()));
            t9Adapter.setData(searchNumber, result);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only the start of a touch scroll hides the keyboard; other scroll state changes do not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            Utils.hideInputMethod(getActivity(), view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onTabChanged() {
        super.onTabChanged();
        // Null until onViewCreated has run. The four tagged fragments are passed to
        // HomeFragment.removeFragment within one transaction and committed together.
        if (mFragmentManager != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            HomeFragment.removeFragment(transaction, "DetailFragment");
            HomeFragment.removeFragment(transaction, "NewContactFragment");
            HomeFragment.removeFragment(transaction, "EditFragment");
            HomeFragment.removeFragment(transaction, "CalllogDetailFragment");
            transaction.commit();
        }
    }

    public void refresh() {
        getOutCall();
    }

    @Override
    public void onCalllogChanged() {
        DebugLog.i(TAG, "onCalllogChanged:" + searchStr);
        // Posts to the handler so the work runs on the main thread the handler was bound to in
        // onCreate.
        mHandler.sendEmptyMessage(CALLLOG_CHANGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalllogManager.getInstance().unregisterListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CALLLOG_CHANGE:
                // Only an active search is rerun; with no search text, a call log change does not
                // reload the list here.
                if (!TextUtils.isEmpty(searchStr)) {
                    searchResult(searchStr);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    class RCTask extends AsyncTask<Void, Void, List<Calllog>> {

        @Override
        protected List<Calllog> doInBackground(Void... params) {
            // Runs on a background thread; 15 is passed to CalllogManager as is.
            return CalllogManager.getInstance().search(15);
        }

        @Override
        protected void onPostExecute(List<Calllog> result) {
            super.onPostExecute(result);
            // Skips the update when the fragment is no longer attached to its activity.
            if (isAdded()) {
                refreshUI(result);
            }
        }
    }
}
