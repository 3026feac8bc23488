/*
 * Base screen for searching an organization directory. Each edit of the search field is debounced
 * for 500 ms and then handed to the subclass's searchByKey. Results go into an OrgSearchAdapter
 * bound to the subclass's data source. A shared DataSetObserver switches between the result list,
 * the empty layout and the recent-history list, depending on whether a search is active and on
 * mMode. In mode 0 a tapped result opens its detail screen and is recorded as history; in any
 * other mode a tap toggles the contact's selection through the data source, subject to a
 * 1499-member cap. mMode must be set before initView runs, because the init steps read it.
 */
package com.lanvilio.videophone.organize.search;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.view.TextChange;
import com.lanvilio.base.view.xlistview.XListView;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.StatusBarFragment;
import com.lanvilio.videophone.contact.ContactDetailActivity;
import com.lanvilio.videophone.contact.adapter.RecentSearchAdapter;
import com.lanvilio.videophone.contact.adapter.SearchAdapter;
import com.lanvilio.videophone.contact.datasource.IDataSource;
import com.lanvilio.videophone.organize.adapter.OrgSearchAdapter;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getDataSource and searchByKey, and may override the empty onOkPress and
 * onSelectMemberPress hooks.
 */
public abstract class BaseOrganizeSearchFragment extends StatusBarFragment implements View.OnClickListener,
        XListView.IXListViewListener {
    public final String TAG = "BaseOrganizeSearch";

    protected View mLayoutBottom;

    protected View mLayoutRecentSearch;

    protected View mLayoutEmpty;

    protected XListView mSearchResultListview;

    protected EditText mSearchEditText;

    protected ListView mRecentSearchListView;

    protected RecentSearchAdapter mRecentSearchAdapter;

    protected OrgSearchAdapter mSearchAdapter;

    protected IDataSource mDataSource;

    protected Handler mHandler;

    /**
     * A single runnable instance is reused, so removeCallbacks in search can drop a pending search
     * before a new one is posted.
     */
    private SearchRunnable mSearchRunnable = new SearchRunnable();

    /**
     * Set by SearchRunnable when it runs and read by mObserver to decide which layout to show.
     */
    protected boolean isSearch = false;

    protected TextView mTvSelectedMember;

    protected TextView mSelectCountView;

    protected TextView mSelectOKButn;

    protected List<Contact> mRecentContacts;

    /**
     * initView, initRecentListview and initBottomBar read this value, so a subclass has to set it
     * before the view is initialised.
     */
    protected int mMode = 0;//0是正常模式，1是选择成员模式

    protected View mBtnCancel;

    /**
     * Every text change schedules a search from index 0 for up to 100 results, including an empty
     * text, which clears the results.
     */
    protected TextChange searchEditWatcher = new TextChange() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String key = s.toString();
            search(key, 0, 100);
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_organize_search;
    }

    /**
     * Registered on the search adapter, and in mode 0 also on the recent adapter, so a change to
     * either list recomputes which layout is visible.
     */
    protected DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Log.e(TAG, "isSearch : " + isSearch);
            if (isSearch) {
                mLayoutRecentSearch.setVisibility(View.GONE);
                // For example, an active search with no results shows the empty layout and hides
                // the result list.
                if (mSearchAdapter.isEmpty()) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mSearchResultListview.setVisibility(View.GONE);
                } else {
                    mLayoutEmpty.setVisibility(View.GONE);
                    mSearchResultListview.setVisibility(View.VISIBLE);
                }
            } else {
                if (mMode == 0) {
                    mSearchResultListview.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    if (mRecentSearchAdapter.isEmpty()) {
                        mLayoutRecentSearch.setVisibility(View.GONE);
                    } else {
                        mLayoutRecentSearch.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLayoutEmpty.setVisibility(View.GONE);
                    // In selection mode with no active search, the result list is INVISIBLE rather
                    // than GONE, so it keeps its space, and the recent layout is not touched.
                    mSearchResultListview.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void initView(View rootView) {
        // Handler() binds to the looper of the thread running initView, and search posts its
        // delayed runnable to that looper.
        mHandler = new Handler();
        if (mAutoHideIMEHelper != null) {
            mAutoHideIMEHelper.addIgnoreViewId(R.id.tv_selected_member);
            mAutoHideIMEHelper.addIgnoreViewId(R.id.btn_go_meeting);
        }

        mLayoutBottom = findViewById(R.id.layout_bottom);
        mSearchResultListview = (XListView) findViewById(R.id.listview);
        mLayoutRecentSearch = findViewById(R.id.layout_recent_search);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        mSelectCountView = (TextView) findViewById(R.id.tv_selected_member);
        mSearchEditText = (EditText) findViewById(R.id.search_view);
        mRecentSearchListView = (ListView) findViewById(R.id.lv_recent_search);
        mSelectOKButn = (TextView) findViewById(R.id.btn_go_meeting);
        mSelectOKButn.setOnClickListener(this);
        mTvSelectedMember = (TextView) findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        View clearRecentView = mLayoutRecentSearch.findViewById(R.id.tv_clear_recent);
        clearRecentView.setOnClickListener(this);

        TextView emptyView = (TextView) mLayoutEmpty.findViewById(R.id.tv_empty);
        emptyView.setText(R.string.text_empty_search);

        mSearchEditText.addTextChangedListener(searchEditWatcher);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only closes the keyboard and consumes the event; the search
                // itself is already triggered by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeInputMethod(getActivity());
                    return true;
                }
                return false;
            }
        });
        // The search adapter has to exist before the mode check below, which calls setSelectable
        // on it, and mRecentContacts must exist before requestHistoryContactList fills it.
        initSearchResultListView();
        initRecentListview();
        initBottomBar();

        if (mMode == 0) {
            requestHistoryContactList();
        } else {
            mSearchAdapter.setSelectable(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the bindAdapter call made in initSearchResultListView.
        if (mDataSource != null) {
            mDataSource.unBindAdapter(mSearchAdapter);
        }
    }

    private void initSearchResultListView() {
        // The adapter is created even when the data source is null; only binding is skipped in
        // that case.
        mDataSource = getDataSource();
        mSearchAdapter = new OrgSearchAdapter(getActivity());
        mSearchAdapter.setDataSource(mDataSource);

        if (mDataSource != null) {
            mDataSource.bindAdapter(mSearchAdapter);
        }

        mSearchResultListview.setAdapter(mSearchAdapter);

        mSearchResultListview.setPullRefreshEnable(false);
        mSearchResultListview.setPullLoadEnable(true);
        mSearchResultListview.setAutoLoadEnable(true);

        mSearchResultListview.setXListViewListener(this);

        mSearchResultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items in the result list are cast to Contact, so the adapter must hand out
                // Contact items.
                Contact contact = (Contact) parent.getItemAtPosition(position);
                onSearchItemClick(contact);
            }
        });

        mSearchAdapter.registerDataSetObserver(mObserver);
        // Checking a result's checkbox goes through the same path as tapping the row.
        mSearchAdapter.setModelSelectedListener(new SearchAdapter.OnModelSelectedListener() {
            @Override
            public void onUserItemSelected(Contact contact, CompoundButton buttonView, boolean isChecked) {
                onSearchItemClick(contact);
            }
        });
    }

    protected void onSearchItemClick(final Contact contact) {
        if (contact == null) {
            YLog.d(TAG, "onSearchItemClick:the contact is null.");
            return;
        }

        // In any mode other than 0, the selection state is fetched asynchronously and then
        // toggled. Each callback first checks isAdded, because it may arrive after the fragment
        // has been detached.
        if (mMode != 0) {
            mDataSource.getSelectState(contact, new CallBack<Integer, Void>() {
                @Override
                public void onSuccess(Integer state) {
                    if (!isAdded()) {
                        return;
                    }

                    // 0: disabled
                    if (state == 0) {
                        return;
                    }

                    // selecting one more member may exceed the limit
                    if (state == 2 && checkSelectCountIfMaxLimit(1))
                        return;

                    mDataSource.toggleSelected(contact, new CallBack<Void, Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            if (!isAdded()) {
                                return;
                            }

                            refreshSelectedMember();
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            // In mode 0, an OrgNode opens its detail screen with its node id; after opening, the
            // contact is saved to history and the recent list is reloaded.
            if (contact instanceof OrgNode) {
                ContactDetailActivity.launcher(getActivity(), ((OrgNode) contact).getNodeId(), contact);
            } else {
                ContactDetailActivity.launcher(getActivity(), contact);
            }
            ContactManager.getInstance().addHistoryContact(contact);
            requestHistoryContactList();
        }
    }

    /**
     * Returns true and shows a toast when the selected members plus nAddCount plus the excluded
     * list would exceed 1499; for example, 1400 selected, 1 added and 99 excluded gives 1500, so
     * the add is refused.
     */
    protected boolean checkSelectCountIfMaxLimit(final int nAddCount) {
        if (mDataSource.getSelectedMemberCount() + nAddCount + mDataSource.getExcludeModelList()
            .size() > 1499) {
            ToastUtil.toast(getActivity(),
                getString(R.string.toast_invite_user_limit_msg, 1499));
            return true;
        }
        return false;
    }

    private void initRecentListview() {
        mRecentContacts = new ArrayList<>();
        mRecentSearchAdapter = new RecentSearchAdapter(mRecentContacts);
        mRecentSearchListView.setAdapter(mRecentSearchAdapter);

        // The recent list drives the layout only in mode 0, which is also the only mode that loads
        // history.
        if (mMode == 0) {
            mRecentSearchAdapter.registerDataSetObserver(mObserver);
        }

        mRecentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = (Contact) mRecentSearchAdapter.getItem(position);
                // Types 1, 2 and 3 open directly; any other type is looked up again by name, and a
                // toast is shown when no contact is found.
                if (contact.getType() == 1 || contact.getType() == 2
                    || contact.getType() == 3) {
                    ContactDetailActivity.launcher(BaseOrganizeSearchFragment.this, contact);
                } else {
                    Contact returnContact = ContactManager.getInstance().searchContactByName(contact.getName());
                    if (returnContact != null) {
                        ContactDetailActivity.launcher(BaseOrganizeSearchFragment.this, returnContact);
                    } else {
                        ToastUtil.toast(getActivity(), "该联系人不存在或已变更");
                    }
                }
            }
        });
    }

    private void initBottomBar() {
        if (mMode == 0) {
            mLayoutBottom.setVisibility(View.GONE);
        } else {
            mLayoutBottom.setVisibility(View.VISIBLE);
        }
    }

    public void refreshSelectedMember() {
        // Returns early when the fragment is detached or not yet initialised, because the
        // callbacks that call this can arrive at either time.
        if (!isAdded() || mDataSource == null || mTvSelectedMember == null) {
            return;
        }
        int count = mDataSource.getSelectedMemberCount();
        // The counter only opens the selected-member screen when at least one member is selected.
        if (count <= 0) {
            mTvSelectedMember.setClickable(false);
        } else {
            mTvSelectedMember.setClickable(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, count));
    }

    /**
     * Returns the started task, so a newer search can cancel it while it is still unfinished.
     */
    protected abstract AsyncTask searchByKey(String key, int startIndex, int count);

    private AsyncTask mGetHistoryContactList;

    protected void requestHistoryContactList() {
        // An unfinished earlier history load is cancelled, so only the latest request keeps
        // running.
        if (mGetHistoryContactList != null && mGetHistoryContactList.getStatus() != AsyncTask.Status.FINISHED) {
            mGetHistoryContactList.cancel(true);
        }
        mGetHistoryContactList = ThreadPool.post(new Job<List<Contact>>("getHistoryContactList") {
            @Override
            public List<Contact> run() {
                return ContactManager.getInstance().getHistoryContactList();
            }

            @Override
            public void finish(List<Contact> result) {
                // The list is refilled rather than replaced, so mRecentContacts stays the same
                // object that was passed to the adapter's constructor.
                mRecentContacts.clear();
                mRecentContacts.addAll(result);
                mRecentSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    private AsyncTask mAsyncTaskSearch;

    /**
     * Debounce: typing "a" and then "ab" within 500 ms overwrites the shared parameters and
     * reposts the runnable, so only one search runs, for "ab".
     */
    protected void search(String key, int startIndex, int count) {
        mSearchRunnable.setParams(key, startIndex, count);
        mHandler.removeCallbacks(mSearchRunnable);
        mHandler.postDelayed(mSearchRunnable, 500);
    }

    private class SearchRunnable implements Runnable {
        private String key = "";
        private int startIndex = 0;
        /**
         * These defaults hold only until setParams is called, which search always does before
         * posting.
         */
        private int count = 15;

        public void setParams(String key, int startIndex, int count) {
            this.key = key;
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        public void run() {
            // The runnable fires 500 ms later, by which time the fragment may have been detached.
            if (!isAdded()) {
                return;
            }

            if (mAsyncTaskSearch != null && mAsyncTaskSearch.getStatus() != AsyncTask.Status.FINISHED) {
                mAsyncTaskSearch.cancel(true);
            }

            // An empty key ends search mode and clears the results instead of querying; isSearch
            // is set first so the observer shows the idle layout on its next change.
            if (!TextUtils.isEmpty(key)) {
                isSearch = true;
                mAsyncTaskSearch = searchByKey(key, startIndex, count);
            } else {
                isSearch = false;
                mSearchAdapter.clearData();
            }
        }
    }

    public abstract IDataSource getDataSource();

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 1001 returns RESULT_OK, the current text is searched again so the
        // results reflect any changes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            String key = mSearchEditText.getText().toString();
            search(key, 0, 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_meeting:
                onOkPress();
                break;
            case R.id.btn_cancel:
                onBackPress();
                break;
            case R.id.tv_selected_member:
                onSelectMemberPress();
                break;
            // Deletes the stored history and empties the in-memory list that the recent adapter
            // shows.
            case R.id.tv_clear_recent:
                ContactManager.getInstance().deleteAllHistoryContact();
                mRecentContacts.clear();
                mRecentSearchAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Empty hook for subclasses, called by the confirm button.
     */
    public void onOkPress() {

    }

    public void onBackPress() {
        // Finishing the host activity closes this search screen.
        getActivity().finish();
    }

    /**
     * Empty hook for subclasses, called from the selected-member counter.
     */
    public void onSelectMemberPress() {

    }

}
