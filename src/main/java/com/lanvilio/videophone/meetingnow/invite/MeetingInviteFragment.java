/*
 * Shows a full-screen invite overlay on top of the call screen. show() adds a fragment with no
 * container, and initView then attaches its view to the activity's content area. It checks for a
 * live call session, loads contacts on a thread pool and marks people already in the meeting as
 * selected and locked. The selection lives in the MeetingInviteDataSource singleton, which is
 * shared with the search and selected-member child fragments. Inviting, cancelling, pressing back,
 * or the call failing or ending all end in dismiss(), which is guarded so it runs once.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.Contact;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarFragment;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class MeetingInviteFragment extends TitleBarFragment implements View.OnClickListener, Handler.Callback, MeetingInviteSelectedFragment.MeetingNowInviteSelectedListener, MeetingInviteSearchFragment.MeetingNowInviteSearchListener, View.OnTouchListener, View.OnKeyListener {
    /**
     * Used both as the fragment transaction tag and as the analytics page name in onResume and
     * onPause.
     */
    private final static String TAG = "MeetingInviteFragment";
    /**
     * Set by show and cleared in initView (or onDestroy if no view was built). Any show calls in
     * between are ignored, so only one overlay is created.
     */
    private static boolean mCreate = false;
    private TextView mTvSelectedMember;
    private TextView mInviteBtn;
    private PinnedHeaderListView mContactListView;
    private ContactsAdapter<Contact> mAdapter;
    private SideBar mSideBar;
    private View mBottomLayer;
    private View mView;
    private ViewGroup mRootView;
    private OnInviteListener mListener;
    private Handler mHandler;
    /**
     * Set once by dismiss. It makes later dismiss calls, queued MSG_FINISH messages and the late
     * results of the contact load do nothing.
     */
    private boolean mDismissed = false;
    public static final int MSG_FINISH = 200;

    /**
     * The fragment is added without a container, so the manager places no view; initView attaches
     * it by hand. The back-stack entry is what dismiss pops. commitAllowingStateLoss lets this
     * commit even after the activity's state has been saved.
     */
    public static synchronized void show(FragmentManager fragmentManager, OnInviteListener listener) {
        if (mCreate) return;
        mCreate = true;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        MeetingInviteFragment fragment = new MeetingInviteFragment();
        fragment.setListener(listener);
        ft.add(fragment, TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reset runs only on a fresh creation, so a restored instance keeps its data.
        if (savedInstanceState == null) {
            MeetingNowDataSource.getInstance().reset();
        }
    }

    @Override
    protected void initView(View view) {
        // Clears the guard set by show(), so a later show() can create a new overlay.
        mCreate = false;
        view.setOnClickListener(this);
        // onTouch consumes every touch on the root view, so taps on empty overlay areas do not
        // fall through to the call screen below.
        view.setOnTouchListener(this);
        mBottomLayer = view.findViewById(R.id.bottom_layer);
        // Sized before the session check, because mBottomLayer must be set for updateBoottomLayer
        // and for the onDestroy test.
        updateBoottomLayer();
        CallSession session = CallManager.getInstance().updateSession();
        // With no session, the overlay reports an error and closes before any list, root view or
        // call listener is set up.
        if (session == null) {
            if (mListener != null) {
                mListener.onInviteError();
            }
            dismiss();
            return;
        }
        int callId = session.getId();
        mView = view;
        setTitle(getString(R.string.invite_member));
        setTitleBarDrawable(1, 0, 0);
        setTitleBarText(1, R.string.cancel);
        setTitleBarOnClickListener(1, this);
        view.findViewById(R.id.layout_search).setOnClickListener(this);
        mTvSelectedMember = (TextView) view.findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        mInviteBtn = (TextView) view.findViewById(R.id.btn_go_meeting);
        mInviteBtn.setOnClickListener(this);
        mInviteBtn.setText(R.string.meeting_invite);
        mInviteBtn.setEnabled(CallManager.getInstance().isMeeting());
        mContactListView = (PinnedHeaderListView) view.findViewById(R.id.contacts_listview);

        mSideBar = (SideBar) view.findViewById(R.id.contacts_sidebar);
        mSideBar.setTextView((TextView) mView.findViewById(R.id.contacts_indi));

        mAdapter = new ContactsAdapter<>();
        mAdapter.setSelectable(true);
        mContactListView.setAdapter(mAdapter);
        // MeetingNowDataSource keeps this adapter until onDestroyView unbinds it.
        MeetingNowDataSource.getInstance().bindAdapter(mAdapter);

        mSideBar.bindToListView(mContactListView);
        mContactListView.setCanSwipe(false);

        mContactListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                Contact contact = (Contact) mAdapter.getItem(section, position);
                // The toggle changes the shared invite selection; the UI is refreshed only if the
                // fragment is still attached when the callback runs.
                MeetingInviteDataSource.getInstance().toggleSelected(contact, new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (!isAdded()) return;
                        mAdapter.notifyDataSetChanged();
                        refreshSelectedMember();
                    }
                });
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });

        // The view is added straight into the activity's content frame so it covers the call
        // screen; onDestroyView removes it again.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);
        // The Handler uses this fragment as its Callback, so MSG_FINISH is handled in
        // handleMessage.
        mHandler = new Handler(this);
        CallManager.getInstance().registerCallListener(mCallAdapter, mHandler);
        // The load starts only after the call listener is registered, so a call ending during
        // loading still closes the overlay.
        getMemberList(callId);

        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    @Override
    protected void onScreenOrientationChanged(int screenOrientation) {
        // The alphabet sidebar is shown only on a phone in portrait and hidden in every other
        // orientation.
        if (isPortraitPhone()) {
            mSideBar.setVisibility(View.VISIBLE);
        } else {
            mSideBar.setVisibility(View.GONE);
        }
        updateBoottomLayer();
    }

    private void refreshSelectedMember() {
        if (!isAdded()) return;
        if (mTvSelectedMember == null) return;
        if (MeetingInviteDataSource.getInstance() == null) return;
        int selectedMemberCount = MeetingInviteDataSource.getInstance().getSelectedMemberCount();
        // At zero the label stops being clickable, so the selected-member list cannot be opened
        // empty; the count text is updated in both cases, for example to 3.
        if (selectedMemberCount <= 0) {
            mTvSelectedMember.setClickable(false);
        } else {
            mTvSelectedMember.setClickable(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, selectedMemberCount));
    }

    // 加载联系人，并把会议中已有的成员标记为已选且不可取消
    private void getMemberList(final int callId) {
        // If the invite data source already holds a list, the load is skipped and the existing
        // contacts and selection are kept.
        List<Contact> dataSource = MeetingInviteDataSource.getInstance().getDataSource(true);
        if (dataSource != null) return;
        showLoading();
        ThreadPool.post(new Job<List<Contact>>("getMemberList") {
            @Override
            public List<Contact> run() {
                // Only the list is new; the Contact objects are the ones held by
                // MeetingNowDataSource, so the flags set below change those objects.
                List<Contact> contacts = new ArrayList<>();
                List<Contact> infoList = MeetingNowDataSource.getInstance().getDataSource(true);
                if (infoList != null) {
                    contacts.addAll(infoList);
                }
                // Each meeting member's serial number is matched against the contacts, stopping at
                // the first hit. For example, members A and B with only B in contacts give B
                // selected and locked; A is ignored.
                String[] memberList = ScheduleManager.getInstance().getMemberList(callId);
                if (memberList != null && memberList.length != 0) {
                    for (String member : memberList) {
                        for (Contact contact : contacts) {
                            if (member.equals(contact.getSerialNumber())) {
                                contact.setSelected(true);
                                contact.setEnabled(false);
                                break;
                            }
                        }
                    }
                }
                return contacts;
            }

            @Override
            public void finish(List<Contact> data) {
                // The result is dropped if the overlay was removed or dismissed while the job ran.
                if (!isAdded() || mDismissed) return;
                dismissLoading();
                MeetingInviteDataSource.getInstance().setDataSource(data);
                // The empty view is attached only after loading, so the empty placeholder does not
                // show while the list is still loading.
                mContactListView.setEmptyView(findViewById(R.id.layout_empty));
                mAdapter.setData(data);
                refreshSelectedMember();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(getContext(), "showMeetingNowInvite");
        // Child fragments may have changed the selection while this one was paused, so the list
        // and count are redrawn on return.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            refreshSelectedMember();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        // Both data sources are cleared so the next show() starts from a fresh contact list and
        // selection.
        MeetingNowDataSource.getInstance().reset();
        MeetingInviteDataSource.getInstance().release();
        MeetingNowDataSource.getInstance().unBindAdapter(mAdapter);
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // initView() never ran for this instance, so the guard set by show() is still up.
        if (null == mBottomLayer) {
            mCreate = false;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_meeting_now_invite;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The Cancel title button reports onInviteCancel before closing; the search and
            // selected-member screens open on top and report back through the listener methods
            // below.
            case R.id.btn_go_meeting:
                invite();
                break;
            case R.id.layout_search:
                MeetingInviteSearchFragment.show(getFragmentManager(), this);
                break;
            case R.id.title_rl_left:
                if (mListener != null) {
                    mListener.onInviteCancel();
                }
                dismiss();
                break;
            case R.id.tv_selected_member:
                MeetingInviteSelectedFragment.show(getFragmentManager(), this);
                break;
        }
    }

    private void invite() {
        // Unlike the stay-open picker, every branch here ends in dismiss(), whatever the outcome.
        if (CallManager.getInstance().updateSession() == null) {
            if (mListener != null) {
                mListener.onInviteCancel();
            }
            dismiss();
            return;
        }
        List<Contact> list = MeetingInviteDataSource.getInstance().getSelectedList();
        if (list == null) {
            if (mListener != null) {
                mListener.onInviteCancel();
            }
            dismiss();
            return;
        }
        // Serial numbers keep the selection order; for example, two selected contacts give a
        // two-element array.
        String[] strings = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strings[i] = list.get(i).getSerialNumber();
        }
        boolean result = false;
        if (mListener != null) {
            result = mListener.inviteMembers(strings);
        }
        if (result) {
            if (mListener != null) {
                mListener.onInviteSuccess();
            }
            dismiss();
        } else {
            if (mListener != null) {
                mListener.onInviteError();
            }
            dismiss();
        }
    }

    private void dismiss() {
        // Invite, cancel, the back key and MSG_FINISH can all reach dismiss, and only the first
        // call takes effect.
        if (mDismissed) return;
        mDismissed = true;
        if (mHandler != null) {
            // A queued finish message is dropped so handleMessage does not report a second cancel.
            mHandler.removeMessages(MSG_FINISH);
        }
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        // Pops the back-stack entry added by show(), then also removes the fragment itself in its
        // own transaction.
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean handleMessage(Message message) {
        // The mDismissed check stops a call end that arrives after the overlay has closed from
        // also reporting a cancel.
        if (message.what == MSG_FINISH && !mDismissed) {
            if (mListener != null) {
                mListener.onInviteCancel();
            }
            dismiss();
        }
        return false;
    }

    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallFailed(CallSession session, int reason, int code) {
            // A failed or finished call is routed through MSG_FINISH, so cancellation runs in
            // handleMessage under the mDismissed check.
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @Override
        public void onCallFinished(CallSession session, int reason, int code) {
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @Override
        public void onCallUpdateToConference() {
            super.onCallUpdateToConference();
            if (mInviteBtn != null) {
                mInviteBtn.setEnabled(true);
            }
        }
    };

    public void setListener(OnInviteListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onSave() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            refreshSelectedMember();
        }
    }

    @Override
    public void onInvite() {
        invite();
    }

    @Override
    public void onSelectChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            refreshSelectedMember();
        }
    }

    private void updateBoottomLayer() {
        // In portrait on a phone, the bottom spacer takes the navigation bar's height when
        // DisplayUtils reports the bar is shown; otherwise it is 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayer.getLayoutParams();
        boolean portraitPhone = isPortraitPhone();
        if (portraitPhone) {
            params.height = DisplayUtils.isNeedShowBottom(getActivity()) ? DisplayUtils.getNavigationBarHeight(getActivity(), portraitPhone) : 0;
        } else {
            params.height = 0;
        }
        mBottomLayer.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the overlay root.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back-key release cancels and closes. The method returns true for every key, so all key
        // events are consumed while it is registered.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mListener != null) {
                mListener.onInviteCancel();
            }
            dismiss();
        }
        return true;
    }
}
