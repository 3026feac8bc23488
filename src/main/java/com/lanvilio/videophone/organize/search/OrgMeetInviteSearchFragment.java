/*
 * Shows an organization search overlay for inviting members to a meeting. show() adds the fragment
 * with no container, and initView attaches its view straight to the activity's content root. Typed
 * keys go to searchByKey, which posts a search event; results return through mContactObserver,
 * which replaces the list for offset 0 and appends new entries for later pages of 100. Taps toggle
 * selection in the shared OrgNodeDataSourceImpl, and each refresh is reported to the listener; OK
 * calls the listener's onInvite and dismisses. Call events close the overlay when the call ends or
 * fails, and enable OK once the call becomes a conference.
 */
package com.lanvilio.videophone.organize.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarDialogFragment;
import com.lanvilio.videophone.contact.ContactDetailActivity;
import com.lanvilio.videophone.contact.datasource.IDataSource;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteOrgSelectedStateFragment;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteSearchFragment;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OrgMeetInviteSearchFragment extends BaseOrganizeSearchFragment implements View.OnTouchListener, TitleBarDialogFragment.OnFragmentDismissListener {
    private static final String TAG = "OrgMeetInviteSearchFragment";
    private View mView;
    private ViewGroup mRootView;
    private MeetingInviteSearchFragment.MeetingNowInviteSearchListener mListener;
    /**
     * Static, so it spans instances: show() sets it and initView clears it, so repeated show()
     * calls made before the first view is built add only one fragment.
     */
    private static boolean mCreate = false;
    private OrgNodeDataSourceImpl mDataSource;

    public OrgMeetInviteSearchFragment() {
    }

    public static void show(FragmentManager fragmentManager,
                            MeetingInviteSearchFragment.MeetingNowInviteSearchListener listener, OrgNodeDataSourceImpl dataSource) {
        if (mCreate) {
            return;
        }
        mCreate = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrgMeetInviteSearchFragment fragment = new OrgMeetInviteSearchFragment();
        fragment.setListener(listener);
        fragment.setDataSource(dataSource);
        // Added by tag with no container id, so the manager gives the fragment no parent view;
        // initView places the view by hand.
        fragmentTransaction.add(fragment, "OrgMeetInviteSearchFragment");
        // This back stack entry is the one dismiss() pops.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoadMore() {
        // Loads the next page starting at the number of rows already shown: with 100 rows listed
        // it asks for begin 100, size 100. Nothing is requested while the list is empty.
        if (null != mSearchAdapter && mSearchAdapter.getDataList().size() > 0) {
            search(mSearchEditText.getText().toString(), mSearchAdapter.getDataList().size(), 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so the base setup already sees mode 1; onSearchItemClick
        // branches on this value.
        mMode = 1;
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so it lives as long as the view.
        AppRuntime.getInstance().addObserver(mContactObserver);
    }

    /**
     * Receives the results of the SEARCHORG_WHITHOUT_LOCAL event posted by searchByKey.
     */
    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void searchOrgWhithoutLocal(String strKey, int nBegin, List<Contact> arrContact) {
            // Results can arrive after the fragment has been removed, so they are dropped then.
            if (!isAdded()) {
                return;
            }
            if (null != mSearchAdapter) {
                // Offset 0 is a fresh search: the list is replaced, or cleared with paging off
                // when nothing matched.
                if (0 == nBegin) {
                    if (0 == arrContact.size()) {
                        mSearchResultListview.setPullLoadEnable(false);
                        mSearchAdapter.clearData();
                    } else {
                        mSearchResultListview.setAdapter(mSearchAdapter);
                        mSearchAdapter.setFilterNum(strKey);
                        // A full page of 100 may mean more rows exist, so pull-to-load stays on; a
                        // page of 60 switches it off.
                        if (arrContact.size() < 100) {
                            mSearchResultListview.setPullLoadEnable(false);
                        } else {
                            mSearchResultListview.setPullLoadEnable(true);
                        }
                        mSearchAdapter.setData(arrContact);
                    }
                } else {
                    mSearchAdapter.setFilterNum(strKey);
                    if (arrContact.size() < 100) {
                        mSearchResultListview.setPullLoadEnable(false);
                    } else {
                        mSearchResultListview.setPullLoadEnable(true);
                    }
                    // Later pages add only contacts not already listed, as judged by the list's
                    // contains(), so overlapping pages show no duplicates; a second page of 100
                    // sharing 3 rows appends 97.
                    List<Contact> arrDifData = new ArrayList<>();
                    for (Contact contact : arrContact) {
                        if (!mSearchAdapter.getDataList().contains(contact)) {
                            arrDifData.add(contact);
                        }
                    }
                    mSearchAdapter.getDataList().addAll(arrDifData);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Registered in initView and unregistered in onDestroyView, so call events reach the overlay
     * only while its view exists.
     */
    private CallManager.CallAdapter mCallAdapter = new CallManager.CallAdapter() {

        @Override
        public void onCallFinished(CallSession call, int status, int reason) {
            //通话状态改变时，关闭邀请弹窗
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @Override
        public void onCallFailed(CallSession call, int status, int reason) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @Override
        public void onCallUpdateToConference() {
            // OK starts enabled only when a meeting is already running; this enables it once the
            // call becomes a conference.
            if (mSelectOKButn != null) {
                mSelectOKButn.setEnabled(true);
            }
        }
    };

    @Override
    protected void initView(View view) {
        mView = view;
        // Clearing the static guard here lets a later show() add a new overlay.
        mCreate = false;
        mView.setOnClickListener(this);
        // The click and touch listeners on the root consume taps so they do not reach the activity
        // views under the overlay.
        mView.setOnTouchListener(this);
        CallManager.getInstance().registerCallListener(mCallAdapter);
        super.initView(view);
        // The view is attached to the activity's content frame because show() gave the fragment no
        // container; onDestroyView detaches it again.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        mRootView.addView(mView);
        refreshSelectedMember();
        mSearchEditText.requestFocus();
        mSelectOKButn.setText(R.string.meeting_invite);
        mSelectOKButn.setEnabled(CallManager.getInstance().isMeeting());
        Utils.showInputMethod(mActivity, mSearchEditText);
        mBottomLayer = mView.findViewById(R.id.bottom_layer);
        mBottomLayer.setVisibility(View.VISIBLE);
        updateBoottomLayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mSearchAdapter) {
            mSearchAdapter.notifyDataSetChanged();
        }
        refreshSelectedMember();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onEvent(getContext(), "showMeetingNowInviteSearch");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallManager.getInstance().unregisterCallListener(mCallAdapter);
        AppRuntime.getInstance().removeObserver(mContactObserver);
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
    }

    @Override
    public void onRefresh() {

    }

    private View mBottomLayer;

    /**
     * Sets the bottom spacer to the navigation bar height only on a portrait phone where
     * DisplayUtils says the bar must be shown; in every other case the height is 0. It runs again
     * on each orientation change.
     */
    private void updateBoottomLayer() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomLayer.getLayoutParams();
        boolean portraitPhone = isPortraitPhone();
        if (portraitPhone) {
            if (DisplayUtils.isNeedShowBottom(getActivity())) {
                layoutParams.height = DisplayUtils.getNavigationBarHeight(getActivity(), portraitPhone);
            } else {
                layoutParams.height = 0;
            }
        } else {
            layoutParams.height = 0;
        }
        mBottomLayer.setLayoutParams(layoutParams);
    }

    @Override
    protected void onScreenOrientationChanged(int screenOrientation) {
        updateBoottomLayer();
    }

    @Override
    public IDataSource getDataSource() {
        return mDataSource;
    }

    public void setListener(MeetingInviteSearchFragment.MeetingNowInviteSearchListener listener) {
        mListener = listener;
    }

    public void setDataSource(OrgNodeDataSourceImpl dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public void refreshSelectedMember() {
        super.refreshSelectedMember();
        if (null != mListener) {
            mListener.onSelectChange();
        }
    }

    @Override
    public void onBackPress() {
        dismiss();
    }

    @Override
    public void onOkPress() {
        // With nothing selected, OK does nothing and the overlay stays open.
        if (mDataSource.getSelectedMemberCount() > 0) {
            if (null != mListener) {
                mListener.onInvite();
            }
            dismiss();
        }
    }


    @Override
    protected void onSearchItemClick(Contact contact) {
        final OrgNode item = (OrgNode) contact;
        // mMode is 1 after onViewCreated, so taps go to selection; the contact-detail branch
        // serves mode 0.
        if (0 != mMode) {
            mDataSource.getSelectState(item, new CallBack<Integer, Void>() {
                @Override
                public void onSuccess(Integer integer) {
                    if (!isAdded()) {
                        return;
                    }

                    // State 0 leaves the item unchanged; state 2 is also refused when
                    // checkSelectCountIfMaxLimit(1) returns true; any other state toggles the
                    // item.
                    if (integer == 0) {
                        return;
                    }

                    if (integer == 2) {
                        if (checkSelectCountIfMaxLimit(1)) {
                            return;
                        }
                    }
                    mDataSource.toggleSelected(item, new CallBack<Void, Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            // Each async callback checks isAdded again because the fragment may be
                            // gone by the time it runs.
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
            ContactDetailActivity.launcher(getActivity(), item.getNodeId(), contact);
            ContactManager.getInstance().addHistoryContact(item);
            requestHistoryContactList();
        }
    }

    @Override
    public void onSelectMemberPress() {
        super.onSelectMemberPress();
        MeetingInviteOrgSelectedStateFragment fragment = MeetingInviteOrgSelectedStateFragment.newInstance(mDataSource);
        // This fragment is the dismiss listener, so closing the dialog calls onDismiss, which
        // refreshes the selection.
        fragment.setOnFragmentDismissListener(this);
        fragment.show(getChildFragmentManager());
    }

    @Override
    protected AsyncTask searchByKey(String strKey, int begin, int size) {
        // The cast return value is what the base class gets; the rows themselves arrive later
        // through mContactObserver.
        return (AsyncTask) AppRuntime.getInstance().postEvent(
                ContactEvent.SEARCHORG_WHITHOUT_LOCAL, new Serializable[]{strKey, begin, size, true});
    }


    /**
     * Clears the saved-state flag first so popBackStack can run after onSaveInstanceState. The
     * explicit remove commit also allows state loss. A dismiss queued after the fragment has left
     * its manager does nothing.
     */
    private void dismiss() {
        if (!isAdded()) {
            return;
        }
        notSaveFragmentState();
        // Pops the entry pushed by show(), then also removes this fragment in its own transaction.
        getFragmentManager().popBackStack();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Uses reflection to set the FragmentManager's private mStateSaved field to false and then
     * calls noteStateNotSaved, so the transactions in dismiss() are not rejected. Any reflection
     * failure is logged, and dismiss goes on.
     */
    private void notSaveFragmentState() {
        FragmentManager fm = getFragmentManager();
        //hack method for can't do something after activity saved its state
        try {
            Field mStateSavedField = fm.getClass().getDeclaredField("mStateSaved");
            mStateSavedField.setAccessible(true);
            mStateSavedField.set(fm, false);
            System.out.println(mStateSavedField.get(fm) + "");
            Method noteStateNotSavedMethod = fm.getClass().getMethod("noteStateNotSaved");
            noteStateNotSavedMethod.invoke(fm);
            System.out.println(mStateSavedField.get(fm) + "");
        } catch (Exception e) {
            YLog.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onDismiss(int selectStatus, int callBackStatus) {
        refreshSelectedMember();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the overlay root.
        return true;
    }
}
