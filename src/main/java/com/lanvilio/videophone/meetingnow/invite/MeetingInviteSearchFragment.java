/*
 * Shows an in-call overlay where the user searches contacts and marks which ones to invite into
 * the meeting. Typed text is debounced through a Handler and one shared SearchRunnable, which runs
 * ContactManager.search on ThreadPool and hands the results to SearchInviteAdapter. Row taps
 * toggle selection in the MeetingInviteDataSource singleton and refresh the selected-count label.
 * The layout is added straight to the activity's content view, and keys arrive through
 * CallActivity's key listener, so everything initView attaches must be undone in onDestroyView and
 * dismiss. A CallManager listener closes the overlay when the call ends and enables the invite
 * button once the call becomes a conference.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.Contact;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.base.StatusBarFragment;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.util.Utils;

import java.util.List;

/**
 * 视频会议邀请
 */
public class MeetingInviteSearchFragment extends StatusBarFragment implements View.OnClickListener,
        TextWatcher, MeetingInviteSelectedFragment.MeetingNowInviteSelectedListener,
        View.OnKeyListener {
    private final static String TAG = "MeetingInviteSearchFragment";
    private MeetingNowInviteSearchListener mListener;
    protected SearchInviteAdapter mAdapter;
    private EditText mSearchEditText;
    private View mLayoutEmpty;
    private ListView mListView;
    private ContactDataSourceImpl mDataSource;
    private TextView mTvSelectedMember;
    private AsyncTask mAsyncTaskSearch;
    private TextView mInviteBtn;
    private Handler mHandler;
    private ViewGroup mRootView;
    private View mView;
    /**
     * Call events drive this screen: a failed or finished call closes it through runOnUiThread.
     * Becoming a conference enables the invite button, which initView leaves disabled unless a
     * meeting is already running.
     */
    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallFailed(CallSession session, int error, int sipReason) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @Override
        public void onCallFinished(CallSession session, int error, int sipReason) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @Override
        public void onCallUpdateToConference() {
            super.onCallUpdateToConference();
            if (mInviteBtn != null) {
                mInviteBtn.setEnabled(true);
            }
        }

    };

    /**
     * Adds the fragment without a container, because initView attaches the view to the content
     * root itself. Putting it on the back stack lets dismiss pop it. commitAllowingStateLoss lets
     * this run even after the activity state has been saved.
     */
    public static void show(FragmentManager fragmentManager, MeetingNowInviteSearchListener meetingNowContactListener) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MeetingInviteSearchFragment searchFragment = new MeetingInviteSearchFragment();
        searchFragment.setListener(meetingNowContactListener);
        transaction.add(searchFragment, "MeetingInviteSearchFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_meeting_now_invite_search;
    }

    @Override
    protected void initView(View view) {
        // mView is kept so onDestroyView can detach exactly the view that was added to mRootView.
        mView = view;
        mHandler = new Handler();
        // Must be paired with unregisterCallListener in onDestroyView, or the adapter keeps
        // receiving call events after the view is gone.
        CallManager.getInstance().registerCallListener(mCallAdapter, new Handler());
        mDataSource = MeetingInviteDataSource.getInstance();
        mAdapter = new SearchInviteAdapter(mDataSource);
        // Binding lets the data source drive this adapter; onDestroyView unbinds the same
        // instance.
        mDataSource.bindAdapter(mAdapter);
        mListView = (ListView) findViewById(R.id.listview);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        TextView textEmpty = (TextView) mLayoutEmpty.findViewById(R.id.tv_empty);
        textEmpty.setText(R.string.text_empty_search);

        mInviteBtn = (TextView) view.findViewById(R.id.btn_go_meeting);
        mInviteBtn.setOnClickListener(this);
        mInviteBtn.setText(R.string.meeting_invite);
        // Starts disabled outside a meeting; mCallAdapter.onCallUpdateToConference enables it
        // later.
        mInviteBtn.setEnabled(CallManager.getInstance().isMeeting());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback may come after the fragment is detached, so isAdded is checked
                // before touching views.
                mDataSource.toggleSelected(mAdapter.getItem(position), new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (!isAdded()) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_go_meeting).setOnClickListener(this);
        mSearchEditText = (EditText) findViewById(R.id.search_view);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BaseActivity.closeInputMethod(mActivity);
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.requestFocus();
        mTvSelectedMember = (TextView) findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        refreshSelectedMember();
        // Adding the inflated view to android.R.id.content overlays it on the whole activity. It
        // is removed again in onDestroyView.
        mRootView = (ViewGroup) (getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
        mRootView.addView(mView);
        Utils.showInputMethod(mActivity, mSearchEditText);
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Updates the "selected" label from the data source count, for example 3 gives the
     * selected_member string with 3. The label is clickable only when the count is above 0, so an
     * empty selection cannot open the selected list. The listener is told about the change even
     * when the fragment is not added.
     */
    private void refreshSelectedMember() {
        if (isAdded() && mTvSelectedMember != null && mDataSource != null) {
            int size = mDataSource.getSelectedMemberCount();
            if (size <= 0) {
                mTvSelectedMember.setClickable(false);
            } else {
                mTvSelectedMember.setClickable(true);
            }
            mTvSelectedMember.setText(getString(R.string.selected_member, size));
        }
        if (mListener != null) {
            mListener.onSelectChange();
        }
    }

    /**
     * Debounces typing. Each call replaces the pending post, so keys typed 200 ms apart produce
     * one search for the final text, 500 ms after the last keystroke.
     */
    protected void onSearch(final String key) {
        mSearchRunable.setKey(key);
        mHandler.removeCallbacks(mSearchRunable);
        mHandler.postDelayed(mSearchRunable, 500);
    }

    private SearchRunnable mSearchRunable = new SearchRunnable();
    private long lastSearchTime = 0;

    /**
     * One instance is reused for every post, so setKey overwrites the key that the next run will
     * search for.
     */
    private class SearchRunnable implements Runnable {
        private String key = "";

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            if (System.currentTimeMillis() - lastSearchTime < 1000) {
                return;
            }
            // A search still in progress is cancelled so an older, slower result cannot overwrite
            // a newer one.
            if (mAsyncTaskSearch != null && mAsyncTaskSearch.getStatus() != AsyncTask.Status.FINISHED) {
                mAsyncTaskSearch.cancel(true);
            }
            if (!TextUtils.isEmpty(key)) {
                mAsyncTaskSearch = ThreadPool.post(new Job<List<Contact>>("MeetingNowInviteSearchContact") {
                    @Override
                    public List<Contact> run() {
                        return ContactManager.getInstance().search(key, true, true);
                    }

                    @Override
                    public void finish(List<Contact> result) {
                        // The empty placeholder is attached only once a result arrives, so it does
                        // not flash before the first search finishes.
                        mListView.setEmptyView(mLayoutEmpty);
                        mAdapter.setData(result);
                    }
                });
            } else {
                // Clearing the text hides the placeholder and empties the list instead of showing
                // "no results".
                mLayoutEmpty.setVisibility(View.GONE);
                mListView.setEmptyView(null);
                mAdapter.setData(null);
            }
        }
    }

    /**
     * Selection can change in MeetingInviteSelectedFragment while this screen is covered, so the
     * check states and the label are redrawn on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshSelectedMember();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(getContext(), "showMeetingNowInviteSearch");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Reverses initView: unbinds the adapter, stops call events, drops the key listener and
     * removes the overlay view from the content root.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDataSource != null) {
            mDataSource.unBindAdapter(mAdapter);
        }
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_go_meeting:
                // Does nothing while no contact is selected, so the screen stays open. Otherwise
                // the listener is told to invite before the overlay closes.
                if (mDataSource.getSelectedMemberCount() > 0) {
                    if (mListener != null) {
                        mListener.onInvite();
                    }
                    dismiss();
                }
                break;
            case R.id.tv_selected_member:
                // Passes this fragment as listener, so saving in the selected list calls onSave
                // below.
                MeetingInviteSelectedFragment.show(getFragmentManager(), this);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onSearch(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * The isAdded check makes a second call, for example from a call event after cancel, return
     * without touching the fragment manager. Popping undoes the back-stack entry from show, and
     * the explicit remove then detaches the fragment.
     */
    private void dismiss() {
        if (!isAdded()) {
            return;
        }
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        getFragmentManager().popBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    public interface MeetingNowInviteSearchListener {
        void onInvite();

        void onSelectChange();
    }

    /**
     * Called after the selected list saves its edits. Reruns the same refresh as onResume so
     * checkboxes and the count reflect removals.
     */
    @Override
    public void onSave() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshSelectedMember();
    }

    public void setListener(MeetingNowInviteSearchListener listener) {
        mListener = listener;
    }

    /**
     * Back is handled on key up by the inherited onBackPressed. Returning true for every key
     * consumes all keys CallActivity forwards while this overlay is registered.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }
        return true;
    }

}
