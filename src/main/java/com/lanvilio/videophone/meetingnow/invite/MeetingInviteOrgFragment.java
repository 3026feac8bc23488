/*
 * Shows an in-call "invite member" overlay and reports the result to an OnInviteListener. show()
 * adds the fragment without a container, and initView() attaches its view to the activity's
 * content frame. initView() also embeds a MeetingInviteContactStateFragment and loads the current
 * meeting's member ids on a background job, which become the child data source's exclude list. The
 * child's callbacks are passed on to the listener. The overlay closes through dismiss() on a
 * cancel click, a back-key release, a finished or failed call (routed through the handler), a
 * close-org UI event, or a missing call session.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarFragment;
import com.lanvilio.videophone.organize.datasource.MeetingInviteSourceManager;
import com.lanvilio.videophone.service.UiObserver;

import java.util.ArrayList;
import java.util.List;

public class MeetingInviteOrgFragment extends TitleBarFragment implements View.OnClickListener, Handler.Callback,
        View.OnTouchListener, MeetingInviteContactStateFragment.OnInviteListener, View.OnKeyListener {
    private static final String TAG = "MeetingInviteOrgFragment";
    public static final int MSG_FINISH = 200;

    private ViewGroup mRootView;
    private View mView;
    private View mBottomLayer;
    /**
     * Static guard shared by all instances: show() sets it and initView() of the new instance
     * clears it (or onDestroy() if no view was built), so repeated show() calls before the first
     * view is built add nothing.
     */
    private static boolean mCreate = false;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_meeting_now_invite_organize;
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the guard. The transaction has
     * no container id, so it does not place the view anywhere; initView() does that. Adding it to
     * the back stack is what lets dismiss() pop it.
     */
    public static synchronized void show(FragmentManager fm, OnInviteListener listener) {
        if (mCreate) {
            return;
        }
        mCreate = true;
        FragmentTransaction ft = fm.beginTransaction();
        MeetingInviteOrgFragment newFragment = new MeetingInviteOrgFragment();
        newFragment.setListener(listener);
        ft.add(newFragment, TAG);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared source manager is reset only on a fresh creation, so a fragment rebuilt from
        // saved state keeps the manager's current data.
        if (null == savedInstanceState) {
            MeetingInviteSourceManager.getInstance().reset();
        }
    }

    @Override
    protected void initView(View view) {
        // The guard is cleared before the session check, so a later show() can add a new overlay
        // even if this one bails out below.
        mCreate = false;
        // prevent click
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        mBottomLayer = view.findViewById(R.id.bottom_layer);
        // Must run after mBottomLayer is found, because updateBoottomLayer() reads its layout
        // params without a null check.
        updateBoottomLayer();
        CallSession session = CallManager.getInstance().updateSession();
        // With no current call session, the listener gets onInviteError() and the fragment removes
        // itself before its view is attached or any listener is registered.
        if (session == null) {
            if (null != mListener) {
                mListener.onInviteError();
            }
            dismiss();
            return;
        }
        int callId = session.getId();

        mView = view;

        setTitle(getString(R.string.invite_member));
        // onClick() handles a click here only when the clicked view's id is title_rl_left.
        setTitleBarDrawable(1, 0, 0);
        setTitleBarText(1, R.string.cancel);
        setTitleBarOnClickListener(1, this);

        mMeetingNowContactInviteOrganizeFragment = new MeetingInviteContactStateFragment();
        mMeetingNowContactInviteOrganizeFragment.setOnInviteListener(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_contact_content, mMeetingNowContactInviteOrganizeFragment);
        ft.commitAllowingStateLoss();

        Activity activity = getActivity();
        // The view is added directly to the activity's content frame, so it is drawn above the
        // call screen; onDestroyView() removes it again.
        mRootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);

        // The handler wraps this fragment as its callback, so call events posted to it reach
        // handleMessage() on the looper of the thread that ran initView().
        mHandler = new Handler(this);
        CallManager.getInstance().registerCallListener(mCallAdapter, mHandler);

        initData(callId);
        AppRuntime.getInstance().addObserver(mUiObserver);
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    @Override
    protected void onScreenOrientationChanged(int orientation) {
        updateBoottomLayer();
    }

    private void initData(final int callId) {
        showLoading();
        // The member list is fetched off the caller's thread. Each id becomes a disabled OrgNode
        // that only carries the selected id. A null or empty array yields an empty list, so
        // nothing is excluded.
        ThreadPool.post(new Job<List<OrgNode>>("getMemberList") {
            @Override
            public List<OrgNode> run() {
                List<OrgNode> list = new ArrayList<>();
                String[] memberList = ScheduleManager.getInstance().getMemberList(callId);
                if (memberList != null && memberList.length != 0) {
                    for (String id : memberList) {
                        OrgNode node = new OrgNode();
                        node.setEnabled(false);
                        node.setSelectedId(id);
                        list.add(node);
                    }
                }
                return list;
            }

            @Override
            public void finish(List<OrgNode> data) {
                dismissLoading();
                // Hides the loading indicator, then hands the nodes to the child's data source as
                // models to exclude, and refreshes its loader so the list redraws with them.
                mMeetingNowContactInviteOrganizeFragment.getDataSource().setExcludeModelList(data);
                mMeetingNowContactInviteOrganizeFragment.getLoader().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("MeetingInviteOrgFragment"); //统计页面
        MobclickAgent.onEvent(getContext(), "showMeetingNowInvite");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MeetingInviteOrgFragment");
    }

    @Override
    public void onDestroyView() {
        // Both checks are needed because initView() can return early, before mView is set.
        if (null != mRootView && null != mView) {
            mRootView.removeView(mView);
        }
        if (null != mMeetingNowContactInviteOrganizeFragment) {
            // The child is notified of a selection change both before and after its data source is
            // released.
            mMeetingNowContactInviteOrganizeFragment
                    .onSelectChange();
            mMeetingNowContactInviteOrganizeFragment.getDataSource().release();
            mMeetingNowContactInviteOrganizeFragment.onSelectChange();
        }
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
        AppRuntime.getInstance().removeObserver(mUiObserver);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_rl_left:
                if (null != mListener) {
                    mListener.onInviteCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once the fragment is detached. The back stack is popped only while the activity
     * has not yet saved its state, because popping after that point throws in the support library.
     * The explicit remove with commitAllowingStateLoss() still takes the fragment out in either
     * case.
     */
    private void dismiss() {
        if (getActivity() == null)
            return;
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        if (!((CallActivity) getActivity()).isOnSaveInstanceState()) {
            getFragmentManager().popBackStack();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_FINISH arrives only from the call adapter below; the listener is told the invite was
        // cancelled before the overlay closes.
        switch (msg.what) {
            case MSG_FINISH:
                if (null != mListener) {
                    mListener.onInviteCancel();
                }
                dismiss();
                break;
        }
        // Returning false lets the Handler's own handleMessage() run as well, which does nothing
        // for a plain Handler.
        return false;
    }

    public void setListener(OnInviteListener listener) {
        mListener = listener;
    }

    /**
     * Sizes the bottom spacer to the navigation bar height, but only on a portrait phone whose
     * bottom bar DisplayUtils says is shown; otherwise the height is 0. It runs at view creation
     * and on every orientation change.
     */
    private void updateBoottomLayer() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLayer.getLayoutParams();
        if (isPortraitPhone()) {
            layoutParams.height = DisplayUtils.isNeedShowBottom(getActivity()) ? DisplayUtils.getNavigationBarHeight(getActivity(), isPortraitPhone()) : 0;
        } else {
            layoutParams.height = 0;
        }
        mBottomLayer.setLayoutParams(layoutParams);
    }

    @Override
    public void onCancel() {
        if (null != mListener) {
            mListener.onInviteCancel();
        }
    }

    @Override
    public void onSuccess() {
        if (null != mListener) {
            mListener.onInviteSuccess();
        }
        dismiss();
    }

    @Override
    public void onError() {
        if (null != mListener) {
            mListener.onInviteError();
        }
        dismiss();
    }

    @Override
    public boolean inviteMembers(String[] peerList) {
        if (null != mListener) {
            return mListener.inviteMembers(peerList);
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onCancel();
            dismiss();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch stops events from reaching the call screen beneath the overlay.
        return true;
    }

    private Handler mHandler;
    private OnInviteListener mListener;
    private MeetingInviteContactStateFragment mMeetingNowContactInviteOrganizeFragment;
    /**
     * Both end-of-call callbacks post MSG_FINISH rather than acting directly, so the listener call
     * and the dismissal run on the handler's looper. A switch to conference is ignored.
     */
    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {
        @Override
        public void onCallFinished(CallSession session, int callFinishedReason, int extraCode) {
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @Override
        public void onCallFailed(CallSession session, int reason, int extraCode) {
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @Override
        public void onCallUpdateToConference() {
        }
    };

    /**
     * Closes the overlay without notifying the listener when a CLOSE_ORG_FRAGMENT UI event is
     * observed, such as the one MeetingInviteOrgStateFragment posts from title button 4.
     */
    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeOrgFragment() {
            dismiss();
        }
    };
}
