/*
 * Runs the dial tab of the main screen: a list of grouped call logs, a dial pad, and a search list
 * that replaces the call log while the pad holds text. Every pad text change goes through the
 * DialPan callback, which stores the key in mSearchKey and either starts an asynchronous search or
 * reloads the call log; the same key decides what call-log events refresh. The title bar carries
 * an account picker overlay that sets the pad's call type, and the tab icon and unread badge are
 * worked out from the pad state and CalllogManager. Manager listeners registered in initView are
 * removed in onDestroyView.
 */
package com.lanvilio.videophone.dialer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.view.xlistview.XListView;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.DialerSearchManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.contact.ContactDetailActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.main.MainBaseFragment;
import com.lanvilio.videophone.main.NotifyManager;
import com.lanvilio.videophone.settings.AccountStatusHandler;
import com.lanvilio.videophone.view.ActionSheet;
import com.lanvilio.videophone.view.YLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the title bar, the picker title, the overlay and the content
 * area, and IXListViewListener so the search list's automatic load-more can page in further server
 * results.
 */
public class DialerFragment extends MainBaseFragment<MainBaseFragment.DialerFragmentDelegate> implements View.OnClickListener, XListView.IXListViewListener {

    private static final String TAG = "DialerFragment";
    private ListView mListView;
    private XListView mSearchResultListView;
    private TextView mTvNone;
    private CalllogAdapter mCalllogAdapter;
    private SearchResultAdapter mSearchResultAdapter;
    private AccountStatusHandler mAccountStatusHandler;
    private TitleBarActivity mTitleBarActivity;
    private View mTitleView;
    private View mSelectView;
    private TextView mTitleTextView;
    private View mDialPanLayout;
    private DialPan mDialPan;
    /**
     * Search task from the previous key; search cancels it if it has not finished before starting
     * the next one.
     */
    private AsyncTask mAsyncTask;
    private TextView mTextViewAuto;
    private TextView mTextViewCloud;
    private TextView mTextViewSip;
    /**
     * Last known cloud login flag from account events, compared before and after each event so the
     * call log reloads only when it changes.
     */
    private boolean mCloudIsLogged;
    private Handler mHandler;
    /**
     * Current dial pad text; empty means the call log list is on screen, otherwise the search
     * list.
     */
    private String mSearchKey;
    private IOnSearchListener mOnSearchListener;

    /**
     * Told of every change of the dial-pad text ("" once it is cleared), after this page has
     * started its own search; RecentCallsFragment shows its T9 results through it.
     */
    public interface IOnSearchListener {
        void searchResult(String str);
    }

    /**
     * Replaces any earlier listener; null stops the notifications, since onTextChange checks for
     * it before calling.
     */
    public void setOnSearchListener(IOnSearchListener listener) {
        mOnSearchListener = listener;
    }

    /**
     * Gives the input focus back to the dial pad's number field, once the pad is built.
     */
    public void setFocus() {
        if (mDialPanLayout != null) {
            mDialPanLayout.requestFocus();
        }
    }


    /**
     * Loads all grouped call logs on the thread pool and hands them to the adapter on the UI
     * thread. The finish step drops the result when the activity is gone or the fragment is
     * detached. When the tab is visible the entries are marked read at once; otherwise the
     * delegate redraws the tab so getCorner can show the new unread count.
     */
    public void updateCalllog() {
        ThreadPool.post(new Job<List<CallLogGroup>>("updateCalllog") {

            @Override
            public List<CallLogGroup> run() {
                return CalllogManager.getInstance().searchCallLogAll();
            }

            @Override
            public void finish(List<CallLogGroup> result) {
                if (mActivity == null || !DialerFragment.this.isAdded()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YLog.i(TAG, "updateCalllog. " + (mCalllogAdapter != null));
                        if (mCalllogAdapter != null) {
                            mCalllogAdapter.setData(result);
                        }
                        if (isVisibleToUser) {
                            CalllogManager.getInstance().markAsRead();
                        } else {
                            if (mDelegate != null) {
                                mDelegate.invalidateTab();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reruns the current key from offset 0 and switches to the search list, but only while
     * attached and with a non-empty key; with an empty key it does nothing, which is why callers
     * use updateCalllog in that case.
     */
    public void updateSearchResult() {
        if (isAdded() && !TextUtils.isEmpty(mSearchKey)) {
            mListView.setVisibility(View.GONE);
            mSearchResultListView.setVisibility(View.VISIBLE);
            search(mSearchKey, 0, 100);
        }

    }

    /**
     * Keeps whichever list is on screen current: a call-log change reloads the call log when the
     * pad is empty and reruns the search otherwise.
     */
    private CalllogManager.CalllogListener mCalllogListener = new CalllogManager.CalllogListener() {
        @Override
        public void onCalllogChanged() {
            if (TextUtils.isEmpty(mSearchKey)) {
                updateCalllog();
            } else {
                updateSearchResult();
            }
        }
    };


    private SettingsManager.AccountStateListener mAccountStateListener = new SettingsManager.AccountStateListener() {
        @Override
        public void onAccountStateChanged(int type, int state, int regisrationStatus) {
            // Only events of type 1 touch the flag, with state 2 counting as logged in; other
            // types leave it alone and so never reload. E.g. a type 1 event moving from state 2 to
            // 0 flips the flag to false and reloads once; a repeated state 0 event then does
            // nothing.
            boolean isLogged = mCloudIsLogged;
            if (type == 1) {
                mCloudIsLogged = (state == 2);
            }
            if (isLogged != mCloudIsLogged) {
                // Starts the reload from the UI thread; updateCalllog then does the loading on the
                // thread pool itself.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCalllog();
                    }
                });
            }
        }

        @Override
        public void onAccountNatInfoChaned(int accountId, int i) {

        }
    };

    /**
     * Pull-to-refresh is switched off for the search list in initView, so there is nothing to do
     * here.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Puts text into the pad from outside and refreshes the search list for it. initView must have
     * run first, since mDialPan is used without a null check; an empty string leaves the lists as
     * they are because updateSearchResult skips empty keys.
     */
    public void setDialPanInputText(String keypadText) {
        mDialPan.setText(keypadText);
        mSearchKey = keypadText;
        updateSearchResult();
    }

    /**
     * Requests the next page starting after the rows already held in the adapter's
     * getContactCloudResult list, e.g. 100 held rows give start 100. With none held no request is
     * made, so a search that returned none of those rows never pages.
     */
    @Override
    public void onLoadMore() {
        if ((mSearchResultAdapter != null) && (mSearchResultAdapter.getContactCloudResult().size() > 0)) {
            search(mSearchKey, mSearchResultAdapter.getContactCloudResult().size(), 100);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_dialer;
    }

    @Override
    protected void initView(View view) {
        YLog.i(TAG, "initView");
        mHandler = new Handler();
        mSwipeRefreshLayout.setEnabled(false);
        mListView = (ListView) view.findViewById(R.id.dial_listview);
        mSearchResultListView = (XListView) view.findViewById(R.id.dial_search_listview);
        mCalllogAdapter = new CalllogAdapter(mActivity);
        mSearchResultAdapter = new SearchResultAdapter(mActivity);
        mTvNone = (TextView) view.findViewById(R.id.tv_none);
        mTvNone.setText(R.string.no_record_tip);
        mListView.setEmptyView(mTvNone);
        mListView.setAdapter(mCalllogAdapter);
        mSearchResultListView.setEmptyView(mTvNone);
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        // The search list only pages downward; search turns load-more on or off again after each
        // response.
        mSearchResultListView.setPullRefreshEnable(false);
        mSearchResultListView.setPullLoadEnable(true);
        mSearchResultListView.setAutoLoadEnable(true);
        mSearchResultListView.setXListViewListener(this);
        List<CallLogGroup> callLogList = CalllogManager.getInstance().searchCallLogAll();
        mCalllogAdapter.setData(callLogList);
        mCalllogAdapter.setOnInfoClickListener(new CalllogAdapter.OnInfoClickListener() {
            @Override
            public void OnInfoClick(int position) {
                CallLogGroup calllogGroup = (CallLogGroup) mCalllogAdapter.getDataList().get(position);
                CalllogDetailActivity.start(mActivity, calllogGroup);
            }
        });

        mSearchResultAdapter.setOnInfoClickListener(new SearchResultAdapter.OnInfoClickListener() {
            @Override
            public void OnContactInfoClick(Contact contact) {
                ContactDetailActivity.launcher(mActivity, contact);
            }

            @Override
            public void OnCalllogInfoClick(CallLogGroup calllogGroup) {
                CalllogDetailActivity.start(mActivity, calllogGroup);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YLog.i(TAG, "onItemClick position:" + position);
                // Rows may be groups or single Calllog entries; a group redials its latest call
                // and is ignored when it has none. In both cases the pad text is cleared before
                // the call starts.
                if (parent.getItemAtPosition(position) instanceof CallLogGroup) {
                    CallLogGroup group = (CallLogGroup) parent.getAdapter().getItem(position);
                    Calllog last = group.getLastCalllog();
                    if (last != null) {
                        mDialPan.setText("");
                        CallUtils.startReCall(mActivity, last);
                    }
                } else if (parent.getItemAtPosition(position) instanceof Calllog) {

                    Calllog callLog = (Calllog) parent.getAdapter().getItem(position);
                    if (callLog != null) {
                        mDialPan.setText("");
                        CallUtils.startReCall(mActivity, callLog);
                    }
                }
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Offers one action besides cancel; index 0 deletes the long-pressed group and
                // reloads the whole list synchronously instead of going through updateCalllog.
                // Returning true consumes the long press so no item click follows it.
                ActionSheet.createBuilder(mActivity).setCancelButtonTitle(R.string.cancel).
                        setOtherButtonTitles(getString(R.string.delete_call_log)).
                        setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            CalllogManager.getInstance().deleteCalllogGroup((CallLogGroup) mCalllogAdapter.getItem(position));
                            mCalllogAdapter.setData(CalllogManager.getInstance().searchCallLogAll());
                        }
                    }
                }).create().show(getFragmentManager());
                return true;
            }
        });

        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dials the row's number with call type 0; rows with an empty number are only
                // logged.
                if (parent.getItemAtPosition(position) instanceof SearchResult) {
                    String number = ((SearchResult) parent.getItemAtPosition(position)).number;
                    if (!TextUtils.isEmpty(number)) {
                        mDialPan.setText("");
                        CallUtils.startCall(mActivity, number, 0);
                    } else {
                        YLog.i(TAG, "onItemClick number is empty");
                    }
                }
            }
        });
        mDialPanLayout = view.findViewById(R.id.rlyt_dialpan);
        // Passing true always builds a fresh DialPan here and leaves it shown.
        this.initDialPan(true);

        view.findViewById(R.id.layout_dialer_content).setOnClickListener(this);
        YLinearLayout dialCallLogView = (YLinearLayout) view.findViewById(R.id.llyt_dial_call_log);
        // A touch on the call-log area collapses the pad, the same as a click on
        // layout_dialer_content.
        dialCallLogView.setIHandleTouchEvent(new YLinearLayout.IHandleTouchEvent() {
            @Override
            public void handleTouchEventCallBack() {
                if (mDialPan != null) {
                    mDialPan.showDialPan(false);
                }
            }
        });
        // Registered only here and removed in onDestroyView, so each created view pairs one
        // register with one unregister.
        CalllogManager.getInstance().registerListener(mCalllogListener);
        SettingsManager.getInstance().registerAccountListener(mAccountStateListener);
    }

    /**
     * Shows the account picker title only when cloud login is active and H.323 or SIP is enabled;
     * e.g. cloud on, H.323 off, SIP on shows it, while cloud off hides it whatever the others say.
     * Before setTitleView has inflated mTitleView both branches do nothing.
     */
    public void refreshAccountSelectView() {
        SettingsManager settings = SettingsManager.getInstance();
        final boolean isCloudLogin = settings.isCloudLogin();
        final boolean isH323Key = settings.isH323Enable();
        final boolean isSipKey = settings.isSipEnable();
        YLog.i(TAG, "refreshAccountSelectView isCloudLogin " + isCloudLogin + ",isH323Enable " + isH323Key + ",isSipEnable " + isSipKey);
        if (!isCloudLogin || (!isH323Key && !isSipKey)) {
            hideTitleView();
        } else {
            showTitleView();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DialerFragment");
        // Re-reads the camera mute state on every resume and picks the matching icon for title
        // slot 2; before setTitleView has run there is no title bar to update.
        if (mTitleBarActivity != null) {
            boolean isMute = CallManager.getInstance().getCameraMuteState();
            if (isMute) {
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
            } else {
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DialerFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in initView and setTitleView; clearing
        // mAccountStatusHandler lets the next setTitleView build and register a fresh one.
        CalllogManager.getInstance().unregisterListener(mCalllogListener);
        SettingsManager.getInstance().unregisterAccountListener(mAccountStateListener);
        if (mAccountStatusHandler != null) {
            mAccountStatusHandler.unRegister();
            mAccountStatusHandler = null;
        }
    }

    @Override
    public void setTitleView(final TitleBarActivity activity) {
        YLog.i(TAG, "setTitleView");
        mTitleBarActivity = activity;
        mTitleBarActivity.setTitleBarVisibility(1, View.VISIBLE);
        mTitleBarActivity.setTitleBarVisibility(2, View.VISIBLE);
        if (mAccountStatusHandler == null) {
            mAccountStatusHandler = new AccountStatusHandler((ImageView) activity.findViewById(R.id.left_btn), "DialerFragment");
            mAccountStatusHandler.register();
            mAccountStatusHandler.setAccountStateUiListener(new AccountStatusHandler.AccountStateUiListener() {
                @Override
                public void onAccountStateChanged(int componentType, int status) {
                    // Reloads the call log synchronously on YMS or cloud status changes whose
                    // status is anything other than 1.
                    if ((componentType == AccountStatusHandler.YMS_STATUS_CHANGE || componentType == AccountStatusHandler.CLOUD_STATUS_CHANGE) && status != 1) {
                        YLog.i(TAG, "onAccountStateChanged state:" + status);
                        if (mCalllogAdapter != null) {
                            List<CallLogGroup> callLogList = CalllogManager.getInstance().searchCallLogAll();
                            mCalllogAdapter.setData(callLogList);
                        }
                    }
                }
            });
        }
        mAccountStatusHandler.initFromProfile();
        mTitleBarActivity.setTitleBarText(1, "");
        mTitleBarActivity.setTitleBarOnClickListener(1, this);
        mTitleBarActivity.setTitleBarOnClickListener(2, this);
        mTitleBarActivity.setTitleBarText(2, "");
        boolean isMute = CallManager.getInstance().getCameraMuteState();
        if (isMute) {
            mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
        } else {
            mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
        }

        // The picker title is inflated only once and only while attached; it starts hidden with
        // the auto account label, and refreshAccountSelectView later decides whether it shows.
        if ((mTitleView == null) && isAdded()) {
            mTitleView = View.inflate(activity, R.layout.layout_title_text, null);
            mTitleView.setVisibility(View.GONE);
            mTitleTextView = (TextView) mTitleView.findViewById(R.id.title);
            this.setTitle(activity.getString(R.string.dialer_account_auto));
        }
        if (mTitleView != null) {
            // Reset to the collapsed arrow each time the title is put back on the bar.
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
            mTitleTextView.setOnClickListener(this);
            mTitleBarActivity.setTitleBarView(3, mTitleView);
        }
    }

    public void showTitleView() {
        if (mTitleView != null && mTitleView.getVisibility() != View.VISIBLE) {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleView() {
        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.dial);
    }

    @Override
    public Drawable getNormalDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_dial_normal);
    }

    @Override
    public Drawable getSelectedDrawable(Context context) {
        // The selected tab icon tells whether the pad is collapsed; while no pad exists the plain
        // selected icon is used.
        if ((mDialPan != null) && (!mDialPan.isShow())) {
            return context.getResources().getDrawable(R.drawable.icon_dial_hide_selected);
        } else {
            return context.getResources().getDrawable(R.drawable.icon_dial_selected);
        }
    }

    @Override
    public String getCorner(Context context) {
        // The badge appears only while the tab is hidden: an unread count of 150 gives "99+", 7
        // gives "7", and 0 gives null, meaning no badge.
        if (!isVisibleToUser) {
            int count = CalllogManager.getInstance().getUnreadCount();
            if (count > 99) {
                return "99+";
            } else if (count > 0) {
                return String.valueOf(count);
            }
            return null;
        }
        return null;
    }

    /**
     * Starts true, so updateCalllog marks entries read and getCorner shows no badge until
     * setUserVisibleHint reports otherwise.
     */
    private boolean isVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Before initView there is no handler, and the whole visible branch is skipped, tab
            // redraw included.
            if (mHandler == null) {
                return;
            }
            // After 200 ms the entries are marked read, the notification state refreshed and the
            // picker title shown or hidden. The tab redraw below runs at once; getCorner already
            // returns null now that the flag is true, so the badge goes before the entries are
            // marked read.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalllogManager.getInstance().markAsRead();
                    NotifyManager.getInstance().update(true);
                    refreshAccountSelectView();
                }
            }, 200);
            if (mDelegate != null) {
                mDelegate.invalidateTab();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for the title bar buttons, the picker title, the overlay and its three
        // options, and the content area.
        switch (v.getId()) {
            case R.id.title_rl_left:
                if (mDelegate != null) {
                    mDelegate.openDrawer();
                }
                break;
            case R.id.title_rl_right:
                if (mDelegate != null) {
                    mDelegate.openCamera();
                }
                break;
            case R.id.title:
                // The first tap inflates the picker overlay and adds it to MainActivity's content
                // below the title bar, so the host must be MainActivity; it stays attached and
                // later taps only toggle it. The three option views exist only from then on, so
                // option clicks can only arrive after this.
                if (mSelectView == null) {
                    mSelectView = View.inflate(v.getContext(), R.layout.layout_dialer_account_select, null);
                    mSelectView.setOnClickListener(this);

                    mTextViewAuto = (TextView) mSelectView.findViewById(R.id.dialer_account_auto);
                    mTextViewAuto.setOnClickListener(this);

                    mTextViewCloud = (TextView) mSelectView.findViewById(R.id.dialer_account_cloud);
                    mTextViewCloud.setOnClickListener(this);

                    mTextViewSip = (TextView) mSelectView.findViewById(R.id.dialer_account_sip);
                    mTextViewSip.setOnClickListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, R.id.llyt_title);
                    ((MainActivity) mActivity).getLayoutContent().addView(mSelectView, params);
                    this.setTitleTextViewDrawable(true);
                } else {
                    showOrHideAccountSelectView();
                }
                break;
            case R.id.layout_dialer_content:
                if (mDialPan != null) {
                    mDialPan.showDialPan(false);
                }
                break;
            case R.id.dialer_account_auto:
                if (mDialPan != null) {
                    // The pad gets call type 0 for auto, 1 for cloud and 2 for SIP; in each case
                    // the checkmark moves to the chosen option, the title shows its label and the
                    // overlay closes.
                    mDialPan.setCallType(0);
                }
                mTextViewAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checked, 0);
                mTextViewCloud.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mTextViewSip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.setTitle(v.getContext().getString(R.string.dialer_account_auto));
                this.hideAccountSelect();
                break;
            case R.id.dialer_account_cloud:
                if (mDialPan != null) {
                    mDialPan.setCallType(1);
                }
                this.setTitle(v.getContext().getString(R.string.dialer_account_cloud));
                mTextViewAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mTextViewCloud.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checked, 0);
                mTextViewSip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.hideAccountSelect();
                break;
            case R.id.dialer_account_sip:
                if (mDialPan != null) {
                    mDialPan.setCallType(2);
                }
                this.setTitle(v.getContext().getString(R.string.dialer_account_sip));
                mTextViewAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mTextViewCloud.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mTextViewSip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checked, 0);
                this.hideAccountSelect();
                break;
            case R.id.layout_dialer_select:
                // A click on this id closes the overlay without changing the call type.
                this.hideAccountSelect();
                break;
        }
    }

    /**
     * Flips the overlay and the title arrow together, up while open and down while closed; does
     * nothing before the first inflation.
     */
    private void showOrHideAccountSelectView() {
        if (mSelectView != null) {
            if (mSelectView.getVisibility() != View.VISIBLE) {
                mSelectView.setVisibility(View.VISIBLE);
                this.setTitleTextViewDrawable(true);
            } else {
                mSelectView.setVisibility(View.GONE);
                this.setTitleTextViewDrawable(false);
            }
        }
    }

    private void hideAccountSelect() {
        if ((mSelectView != null) && (mSelectView.getVisibility() != View.GONE)) {
            mSelectView.setVisibility(View.GONE);
        }
        // The arrow is reset even when the overlay was already hidden or never built.
        this.setTitleTextViewDrawable(false);
    }

    private void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    private void setTitleTextViewDrawable(boolean isShowExpanded) {
        if (mTitleTextView != null) {
            if (isShowExpanded) {
                mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
            } else {
                mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
            }
        }
    }

    public void toggleDialPan() {
        // Does nothing before initDialPan has built the pad.
        if (mDialPan == null) {
            return;
        }
        if (mDialPan.isShow()) {
            mDialPan.showDialPan(false);
        } else {
            mDialPan.showDialPan(true);
        }
    }


    /**
     * Builds a new DialPan when isOrientation is true or none exists yet, otherwise keeps the
     * current one; either way the pad ends up shown. Nothing happens before initView has found the
     * pad layout.
     */
    public void initDialPan(boolean isOrientation) {
        if (mDialPanLayout == null) {
            return;
        }
        if (isOrientation || mDialPan == null) {
            mDialPan = new DialPan(mActivity, mDialPanLayout.findViewById(R.id.rlyt_dialpan));
            // Showing and hiding both ask the delegate to refresh its toggle state; text changes
            // drive the list switch and the search.
            mDialPan.setICallBack(new DialPan.ICallBack() {

                @Override
                public void showCallBack() {
                    if (mDelegate != null) {
                        mDelegate.onToggleDialPan();
                    }
                }

                @Override
                public void hideCallBack() {
                    mDelegate.onToggleDialPan();
                }

                @Override
                public void onTextChange(CharSequence text) {
                    // Non-empty text hides the call log and searches from offset 0; empty text
                    // brings the call log back with a fresh synchronous load. The outside listener
                    // is told only after the lists have been switched.
                    mSearchKey = text.toString();
                    if (text.length() != 0) {
                        mListView.setVisibility(View.GONE);
                        mSearchResultListView.setVisibility(View.VISIBLE);
                        search(text.toString(), 0, 100);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mSearchResultListView.setVisibility(View.GONE);
                        List<CallLogGroup> list = CalllogManager.getInstance().searchCallLogAll();
                        mCalllogAdapter.setData(list);
                    }
                    if (mOnSearchListener != null) {
                        mOnSearchListener.searchResult(mSearchKey);
                    }
                }

                @Override
                public String getLastCalllogNumber() {
                    // Gives the pad the newest number, taken from the first group in the adapter's
                    // order, or "" when the log is empty or that group has no last entry.
                    if ((mCalllogAdapter.getCount() > 0) && (((CallLogGroup) mCalllogAdapter.getDataList().get(0)).getLastCalllog() != null)) {
                        return ((CallLogGroup) mCalllogAdapter.getDataList().get(0)).getLastCalllog().number;
                    }
                    return "";
                }
            });
        }
        if (!mDialPan.isShow()) {
            mDialPan.showDialPan(true);
        }
    }

    /**
     * Searches text between searchStart and searchEnd through DialerSearchManager; the result
     * array holds call-log, address-book and server matches in that order. Offset 0 replaces the
     * list, any other offset appends server rows only.
     */
    private void search(String text, final int searchStart, final int searchEnd) {
        final String key = text;
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = DialerSearchManager.getInstance().search(text, searchStart, searchEnd, new DialerSearchManager.CallBack<List[]>() {
            @Override
            public void onSuccess(List[] result) {
                List<SearchResult> calllogSearch = result[0];
                List<SearchResult> addressbookSearch = result[1];
                List<SearchResult> serverSearch = result[2];
                // The adapter is created in initView; without it there is nothing to fill.
                if (mSearchResultAdapter == null) {
                    return;
                }
                if (searchStart == 0) {
                    // With no matches in any group, load-more is switched off and the list is
                    // cleared, so mTvNone shows.
                    if (calllogSearch.size() == 0 && addressbookSearch.size() == 0 && serverSearch.size() == 0) {
                        mSearchResultListView.setPullLoadEnable(false);
                        mSearchResultAdapter.clearData();
                        return;
                    }
                    mSearchResultListView.setAdapter(mSearchResultAdapter);
                    mSearchResultAdapter.setHighLightText(key);
                    // A full page of 100 server rows means more may exist: e.g. 100 rows enables
                    // load-more, 37 disables it. The list is built call log first, then address
                    // book, then server, and the key is kept for highlighting.
                    if (serverSearch.size() == 100) {
                        mSearchResultListView.setPullLoadEnable(true);
                    } else {
                        mSearchResultListView.setPullLoadEnable(false);
                    }
                    List<SearchResult> list = new ArrayList<SearchResult>();
                    list.addAll(calllogSearch);
                    list.addAll(addressbookSearch);
                    list.addAll(serverSearch);
                    mSearchResultAdapter.setData(list);
                } else {
                    // Loading more pages only appends server results
                    mSearchResultAdapter.setHighLightText(key);
                    // Paging stays on only while each page returns a full 100 rows; new rows are
                    // added to the adapter's own list in place and the view is then notified.
                    if (serverSearch.size() < 100) {
                        mSearchResultListView.setPullLoadEnable(false);
                    } else {
                        mSearchResultListView.setPullLoadEnable(true);
                    }
                    mSearchResultAdapter.getDataList().addAll(serverSearch);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (mDialPan != null && mDialPan.isShow()) {
            mDialPan.showDialPan(false);
            return true;
        }
        return super.onBackPressed();
    }
}
