/*
 * Runs a contact search screen: each text change posts a search event through the app runtime, and
 * the matches come back through a registered ContactObserver that fills the search adapter. While
 * the query is empty, a list of recent (history) contacts is shown instead; it is loaded on the
 * thread pool and refreshed after each pick from the results. One DataSetObserver is registered on
 * both adapters and uses the isSearch flag to decide which of the recent list, the result list and
 * the empty view is visible. Because of this, isSearch must be set before the search adapter's
 * data changes.
 */
package com.lanvilio.videophone.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.YlCompatActivity;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.view.xlistview.XListView;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.StatusBarActivity;
import com.lanvilio.videophone.contact.adapter.RecentSearchAdapter;
import com.lanvilio.videophone.contact.adapter.SearchAdapter;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchActivity extends StatusBarActivity
		implements
		TextWatcher,
		View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Also used as the page name for the analytics page start and end calls in onResume and
	 * onPause.
	 */
	public static final String TAG = "ContactsSearchActivity";

	private XListView mContactListView;
	private EditText mSearchEditText;
	private SearchAdapter mSearchAdapter;
	/**
	 * Holds the latest search so that a newer keystroke can cancel it if it is still running.
	 */
	private AsyncTask<?, ?, ?> mAsyncTaskSearch;
	/**
	 * True while the query is non-empty; mObserver reads it to choose which list to show.
	 */
	private boolean isSearch = false;
	private ListView mRecentSearchListView;
	private RecentSearchAdapter mRecentSearchAdapter;
	private View mLayoutRecentSearch;
	private View mLayoutEmpty;

	/**
	 * Owned by the activity and passed by reference to mRecentSearchAdapter, so it is always
	 * changed in place and never replaced.
	 */
	private List<Contact> mRecentContacts;
	public static void launcher(final Context context) {
		final Intent intent = new Intent(context, ContactsSearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreateCustom(final Bundle savedInstanceState) {
		super.onCreateCustom(savedInstanceState);
		setContentView(R.layout.activity_contacts_search);
		// Registered before the views exist, which is why searchContact checks mSearchAdapter for
		// null; it is removed in onDestroy.
		AppRuntime.getInstance().addObserver(mContactObserver);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onEvent(this, "showContactSearch");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initView() {
		mLayoutRecentSearch = findViewById(R.id.layout_recent_search);
		mLayoutRecentSearch.findViewById(R.id.tv_clear_recent).setOnClickListener(this);
		mRecentSearchListView = (ListView) findViewById(R.id.lv_recent_search);
		mRecentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Contact contact = (Contact) mRecentSearchAdapter.getItem(i);
				// Types 1, 2 and 3 open directly; other entries are looked up again by name
				if (contact.getType() == 2
						|| contact.getType() == 1
						|| contact.getType() == 3) {
					ContactDetailActivity.launcher(ContactsSearchActivity.this, contact);
				} else {
					// Entries of other types are found again by their stored name; a null result
					// shows a toast instead of opening details.
					Contact originContact = ContactManager.getInstance().searchContactByName(contact.getName());
					if (originContact != null) {
						ContactDetailActivity.launcher(ContactsSearchActivity.this, originContact);
					} else {
						ToastUtil.toast(ContactsSearchActivity.this, "该联系人不存在或已变更");
					}
				}

			}
		});

		mRecentContacts = new ArrayList<>();
		mRecentSearchAdapter = new RecentSearchAdapter(mRecentContacts);
		mRecentSearchListView.setAdapter(mRecentSearchAdapter);

		mContactListView = (XListView) findViewById(R.id.contacts_listview);

		mSearchEditText = (EditText) findViewById(R.id.search_view);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search key only hides the keyboard, because the search already runs on
					// every text change; returning true consumes the action.
					YlCompatActivity.closeInputMethod(ContactsSearchActivity.this);
					return true;
				}
				return false;
			}
		});
		mSearchAdapter = new SearchAdapter(this);
		mContactListView.setAdapter(mSearchAdapter);
		// Paging is turned off, and onRefresh and onLoadMore are left empty to match.
		mContactListView.setPullRefreshEnable(false);
		mContactListView.setPullLoadEnable(false);
		mContactListView.setAutoLoadEnable(false);
		mContactListView.setXListViewListener(this);
		mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Contact contact = (Contact) adapterView.getItemAtPosition(i);
				ContactDetailActivity.launcher(ContactsSearchActivity.this, contact);
				// The picked contact is saved to history and the recent list is reloaded, so it
				// shows when the query is cleared.
				ContactManager.getInstance().addHistoryContact(contact);
				requestHistoryContactList();
			}
		});
		mLayoutEmpty = findViewById(R.id.layout_empty);
		TextView tvEmpty = (TextView) mLayoutEmpty.findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.text_empty_search);
		// Both adapters share one observer, so a change in either one rechecks all three views.
		mRecentSearchAdapter.registerDataSetObserver(mObserver);
		mSearchAdapter.registerDataSetObserver(mObserver);

		// First load of the history; the recent layout becomes visible only if this returns items.
		requestHistoryContactList();
	}

	private AsyncTask mGetHistoryContactList;

	private void requestHistoryContactList() {
		// Cancels an unfinished earlier load before posting a new one.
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
				// Replaces the contents in place; the notify then runs mObserver to update
				// visibility.
				mRecentContacts.clear();
				mRecentContacts.addAll(result);
				mRecentSearchAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unhooks both observers and the runtime observer so that no callbacks reach this
		// destroyed activity.
		mRecentSearchAdapter.unregisterDataSetObserver(mObserver);
		mSearchAdapter.unregisterDataSetObserver(mObserver);
		AppRuntime.getInstance().removeObserver(mContactObserver);
	}

	@Override
	public void afterTextChanged(final Editable s) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s,
		final int start,
		final int count,
		final int after) {
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// When request 1001 returns OK, the current query is run again to refresh the results.
			case 1001:
				search(mSearchEditText.getText().toString());
				break;
			}
		}
	}

	@Override
	public void onTextChanged(final CharSequence s,
		final int start,
		final int before,
		final int count) {
		// Runs on every change, so typing "ab" searches "a" and then "ab", and the first search is
		// cancelled if it has not finished.
		search(s.toString());
	}

	private void search(String key) {
		if (!TextUtils.isEmpty(key)) {
			isSearch = true;
			if (mAsyncTaskSearch != null && mAsyncTaskSearch.getStatus() != AsyncTask.Status.FINISHED) {
				mAsyncTaskSearch.cancel(true);
			}
			// Results do not come from this task; they arrive later through
			// mContactObserver.searchContact.
			mAsyncTaskSearch = (AsyncTask<?, ?, ?>) AppRuntime.getInstance().postEvent(ContactEvent.SEARCH_CONTACT,
					new String[]{key});
		} else {
			isSearch = false;
			// For an empty key, search mode is turned off and the results are cleared with null.
			mSearchAdapter.setData(null);
		}
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.tv_clear_recent:
			// Clears the stored history as well as the shown list; the notify then lets mObserver
			// hide the recent layout.
			ContactManager.getInstance().deleteAllHistoryContact();
			mRecentContacts.clear();
			mRecentSearchAdapter.notifyDataSetChanged();
			break;
		default:
			// Any other click, such as the cancel button, leaves the screen.
			onBackPressed();
			break;
		}
	}

	/**
	 * In search mode, the result list shows when there are matches and the empty view shows when
	 * there are none; the recent layout stays hidden. Otherwise both search views are hidden and
	 * the recent layout shows only if it has items. For example, a query that matches nothing
	 * leaves only the empty view visible.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			if (isSearch) {
				mLayoutRecentSearch.setVisibility(View.GONE);
				if (mSearchAdapter.isEmpty()) {
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mContactListView.setVisibility(View.GONE);
				} else {
					mLayoutEmpty.setVisibility(View.GONE);
					mContactListView.setVisibility(View.VISIBLE);
				}
			} else {
				mContactListView.setVisibility(View.GONE);
				mLayoutEmpty.setVisibility(View.GONE);
				if (mRecentSearchAdapter.isEmpty()) {
					mLayoutRecentSearch.setVisibility(View.GONE);
				} else {
					mLayoutRecentSearch.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

	private ContactObserver mContactObserver = new ContactObserver() {
		@Override
		public void searchContact(String key, List<Contact> listLocal) {
			if (mSearchAdapter != null) {
				// The key is given to the adapter before the list, so both are in place when the
				// new data is set.
				mSearchAdapter.setFilterNum(key);
				mSearchAdapter.setData(listLocal);
			}
		}
	};
}
