/*
 * Base screen for searching contacts to invite to a meeting; each subclass supplies the contact
 * data source that holds the selection. Every text change runs onSearch, which cancels any
 * unfinished search and runs ContactManager.search on an AsyncTask, then hands the results to a
 * SearchInviteAdapter bound to that data source. Tapping a row toggles its selection through the
 * data source and refreshes the selected-member count. "Go meeting" returns RESULT_OK only when at
 * least one member is selected; the adapter is unbound from the data source in onDestroy.
 */
package com.lanvilio.videophone.meetingnow;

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

import com.lanvilio.base.YlCompatActivity;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.StatusBarActivity;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.meetingnow.contact.MeetingNowSelectedActivity;
import com.lanvilio.videophone.meetingnow.invite.SearchInviteAdapter;

import java.util.List;

public abstract class MeetingNowBaseSearchActivity extends StatusBarActivity implements View.OnClickListener, TextWatcher {

    public static final int REQ_SEARCH = 1000;
    protected SearchInviteAdapter mAdapter;
    private EditText mSearchEditText;
    private AsyncTask mAsyncTaskSearch;
    private ListView mListView;
    private View mLayoutEmpty;
    private TextView mTvSelectedMember;

    private ContactDataSourceImpl mDataSource;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_meeting_now_invite_search);
        // Must run before initView, which binds the adapter to this data source and calls methods
        // on it.
        mDataSource = getDataSource();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         if(mDataSource!=null)
         {
             // Undoes the bindAdapter call made in initView.
             mDataSource.unBindAdapter(mAdapter);
         }

    }
    public abstract ContactDataSourceImpl getDataSource();
    private void initView() {
        if (mAutoHideIMEHelper != null) {
            mAutoHideIMEHelper.addIgnoreViewId(R.id.tv_selected_member);
            mAutoHideIMEHelper.addIgnoreViewId(R.id.btn_go_meeting);
        }
        mAdapter = new SearchInviteAdapter(mDataSource);
        mDataSource.bindAdapter(mAdapter);
        mListView = (ListView) findViewById(R.id.listview);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        TextView tvEmpty = (TextView) mLayoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.text_empty_search);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is redrawn and the count updated only after the data source reports the
                // toggle as successful.
                mDataSource.toggleSelected(mAdapter.getItem(position), new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        mAdapter.notifyDataSetChanged();
                        //rebuild Selected member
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

                // The search key only closes the keyboard; the search itself already ran as the
                // text changed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    YlCompatActivity.closeInputMethod(MeetingNowBaseSearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        mTvSelectedMember = (TextView) findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        refreshSelectedMember();
    }

    private void refreshSelectedMember() {
        if (mDataSource == null || mTvSelectedMember == null) {
            return;
        }
        int recentSelectedContactCount = mDataSource.getSelectedMemberCount();
        // With zero selected, the count label is not clickable, so the selected-members screen
        // cannot be opened empty.
        if (recentSelectedContactCount <= 0) {
            mTvSelectedMember.setClickable(false);
        } else {
            mTvSelectedMember.setClickable(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, recentSelectedContactCount));
    }

    protected void onSearch(String keyWord) {
        // Cancelling stops the older search's onPostExecute from running, so its late results
        // cannot overwrite those for the newer keyword.
        if (mAsyncTaskSearch != null && mAsyncTaskSearch.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTaskSearch.cancel(true);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            mAsyncTaskSearch = new AsyncTask<String, Void, List<Contact>>() {
                @Override
                protected List<Contact> doInBackground(String[] params) {
                    return ContactManager.getInstance().search(params[0], true, true);
                }

                @Override
                protected void onPostExecute(List<Contact> contacts) {
                    // The empty view is attached only after a search finishes, so "no results"
                    // appears only for a completed search with no hits.
                    mListView.setEmptyView(mLayoutEmpty);
                    mAdapter.setData(contacts);
                }
            }.execute(keyWord);
        } else {
            // An empty keyword clears the results at once and detaches the empty view, leaving a
            // blank list instead of a "no results" message.
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setEmptyView(null);
            mAdapter.setData(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and the count on return, so they match the data source's current
        // selection.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshSelectedMember();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_go_meeting:
                if (mDataSource.getSelectedMemberCount() > 0) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.tv_selected_member:
                // Passes 2 when the data source is a MeetingNowDataSource, otherwise 1.
                MeetingNowSelectedActivity.launcher(this, mDataSource instanceof MeetingNowDataSource ? 2 : 1);
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs a search on every edit, one keystroke at a time; earlier unfinished searches are
        // cancelled in onSearch.
        onSearch(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
