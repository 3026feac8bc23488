/*
 * Lists recent call logs in a sectioned list with pinned date headers. When the view is created,
 * CalllogTask reads logs from CalllogManager off the main thread. refreshUI then shows the empty
 * state or groups the logs by date through initData and passes them to CalllogAdapter. Tapping a
 * row loads that log into the open detail panel or, when no panel is open, calls the number.
 * Swiping a row shows a detail item that highlights the row and opens CalllogDetailFragment in
 * third_content. As the panel's close listener, this fragment clears the highlight and reloads the
 * list after a deletion.
 */
package com.lanvilio.videophone.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.BaseFragment;
import com.lanvilio.videophone.main.HomeFragment;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class CalllogFragment extends BaseFragment implements CalllogDetailFragment.OnCloseListener {
	public static final String TAG = CalllogFragment.class.getSimpleName();

	private PinnedHeaderListView mListView;
	private TextView none;
	private TextView count;
	private Resources mResource;
	private CalllogAdapter mAdapter;
	private FragmentManager mFragmentManager;
	private CalllogDetailFragment mDetailFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calllog_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mResource = getActivity().getResources();
		mFragmentManager = getFragmentManager();
		mListView = (PinnedHeaderListView) view.findViewById(R.id.calllog_listview);
		none = (TextView) view.findViewById(R.id.calllog_none);
		count = (TextView) view.findViewById(R.id.calllog_count);
		Utils.hideInputMethod(getActivity(), count);

		mAdapter = new CalllogAdapter();
		// The adapter is set empty before the load starts, so the list is valid while the
		// background task runs.
		mListView.setAdapter(mAdapter);
		getCalllog();
		mListView.setMenuCreator(menuCreator());
		onItemClick();
		onMenuItemClick();
	}

	public void onItemClick() {
		mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				Calllog mCalllog = (Calllog) mAdapter.getItem(section, position);
				// With the detail panel visible, a tap only switches the panel to this log and
				// moves the highlight; no call is started.
				Fragment fragment = isDetailShow();
				if (fragment != null) {
					mAdapter.selection(mCalllog.getId());
					((CalllogDetailFragment) fragment).setCalllog(mCalllog);
				} else {
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						DebugLog.i(TAG,"calllog start call number:"+mCalllog.number);
						// The two-argument startCall is used here, while the detail panel passes
						// an explicit voice or video flag.
						CallUtils.startCall(getActivity(), mCalllog.number);
					} else {
						Utils.toast(getActivity(), R.string.network_unavailable);
					}
				}
			}
		});
	}

	public void onMenuItemClick() {
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				menuItemClick(position);
				// Returning false lets the swipe list close the menu after the tap.
				return false;
			}
		});

	}

	public void menuItemClick(int position) {
		// The menu position counts across the whole list and is mapped back to a section and a
		// position inside it before the log is read.
		int headerPos = mAdapter.getSectionForPosition(position);
		int subPos = mAdapter.getPositionInSectionForPosition(position);
		Calllog mCalllog = (Calllog) mAdapter.getItem(headerPos, subPos);
		mAdapter.selection(mCalllog.getId());
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// The new-contact form is removed and the detail panel is added in one transaction, which
		// addDetailFragment commits.
		HomeFragment.removeNCFragment(transaction);
		addDetailFragment(transaction, mCalllog);
	}

	public Fragment isDetailShow() {
		Fragment fragment = mFragmentManager
				.findFragmentByTag("CalllogDetailFragment");
		// An added but hidden panel counts as not shown, so taps on rows call the number instead
		// of selecting the row.
		if (fragment != null && fragment.isVisible()) {
			return fragment;
		}
		return null;
	}

	public void addDetailFragment(FragmentTransaction transaction,
			Calllog mCalllog) {
		// One panel instance is reused. It is created and added on first use, shown if it was
		// added but hidden, and added again if it was removed.
		if (mDetailFragment == null) {
			mDetailFragment = new CalllogDetailFragment();
			mDetailFragment.setOnCloseListener(this);
			transaction.add(R.id.third_content, mDetailFragment,
					"CalllogDetailFragment");
		} else {
			if (mDetailFragment.isAdded()) {
				if (!mDetailFragment.isVisible()) {
					transaction.show(mDetailFragment);
				}
			} else {
				transaction.add(R.id.third_content, mDetailFragment,
						"CalllogDetailFragment");
				transaction.show(mDetailFragment);
			}
		}
		transaction.commit();
		// Runs after commit, and commit does not build the view at once; setCalllog then only
		// stores the log, and the panel's onViewCreated fills the views.
		mDetailFragment.setCalllog(mCalllog);
	}

	public SwipeMenuCreator menuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem detailItem = new SwipeMenuItem(getActivity());
				detailItem.setBackground(new ColorDrawable(0xFF4DB6AC));
				int width = mResource
						.getDimensionPixelSize(R.dimen.calllog_menu_width);
				detailItem.setWidth(width);
				detailItem.setTitle(R.string.contacts_detail);
				// The dimension is read in pixels and converted with DisplayUtils.px2sp before it
				// is passed as the title size.
				int textSize = DisplayUtils
						.px2sp(
								getActivity(),
								mResource
										.getDimensionPixelSize(R.dimen.contact_menu_text_size));
				detailItem.setTitleSize(textSize);
				detailItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(detailItem);
			}
		};
		return creator;
	}

	private void getCalllog() {
		new CalllogTask().execute();
	}

	class CalllogTask extends AsyncTask<Void, Void, List<Calllog>> {

		@Override
		protected List<Calllog> doInBackground(Void... params) {
			return CalllogManager.getInstance().search(15);
		}

		@Override
		protected void onPostExecute(List<Calllog> result) {
			super.onPostExecute(result);
			// The task may finish after the fragment has left its activity, when the views and
			// resources are no longer usable, so the result is then dropped.
			if (isAdded()) {
				refreshUI(result);
			}
		}

	}

	public synchronized void refreshUI(List<Calllog> list) {
		DebugLog.i(TAG, "all calllog is:" + (list == null ? 0 : list.size()));
		// A null or empty result shows the empty-state text with a count of 0, and the adapter
		// keeps its previous data.
		if (list == null || list.isEmpty()) {
			mListView.setVisibility(View.GONE);
			none.setVisibility(View.VISIBLE);
			count.setText(mResource.getString(R.string.calllog, 0));
		} else {
			mListView.setVisibility(View.VISIBLE);
			none.setVisibility(View.GONE);
			count.setText(mResource.getString(R.string.calllog, list.size()));
			initData(list);
		}
	}

	/**
	 * Requires a non-empty list in which logs with the same date are next to each other. With
	 * dates A, A, B it builds headers [A, B] and sections [[log0, log1], [log2]]: at i=0 the dates
	 * match and log1 joins the first section, and at i=1 the date changes, so a new section starts
	 * with log2.
	 */
	public void initData(List<Calllog> list) {
		List<List<Calllog>> subList = new ArrayList<List<Calllog>>();
		List<String> headers = new ArrayList<String>();
		List<Calllog> temp = new ArrayList<Calllog>();
		temp.add(list.get(0));
		subList.add(temp);
		headers.add(TimeUtils.getDate(list.get(0).createTime));
		for (int i = 0; i < list.size(); i++) {
			// Stops at the last index, because the loop reads element i+1.
			if (i == list.size() - 1) {
				break;
			}
			String current = TimeUtils.getDate(list.get(i).createTime);
			String next = TimeUtils.getDate(list.get(i + 1).createTime);
			if (!current.equals(next)) {
				headers.add(next);
				temp = new ArrayList<Calllog>();
				subList.add(temp);
			}
			temp.add(list.get(i + 1));
		}
		DebugLog.i(TAG, "headers size is:" + headers.size() + ",subList size is:"
				+ subList.size());
		mAdapter.setData(headers, subList);
	}

	@Override
	public void onTabChanged() {
		super.onTabChanged();
		DebugLog.i(TAG, "onTabChanged");
		refresh();
		if (getActivity() != null) {
			Utils.hideInputMethod(getActivity(), count);
		}
	}

	@Override
	public void onClose(String tag) {
		// tag must be non-null. Both tags clear the highlight, and only DETAIL_DELETE also reloads
		// the list.
		if (tag.equals(CalllogDetailFragment.DETAIL_DELETE)) {
			refreshData();
		}
		refresh();
	}

	public void refresh() {
		if (mAdapter != null) {
			// -1 is the adapter's value for no selection, so this clears the highlight without
			// reloading.
			mAdapter.selection(-1);
		}
	}

	public void refreshData() {
		getCalllog();
	}
}
