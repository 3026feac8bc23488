/*
 * Shows the currently selected invitees as an overlay on the call screen, where entries can be
 * removed and the result saved back. It copies the selection from MeetingInviteDataSource into
 * MeetingNowSelectedAdapter, and a DataSetObserver enables Save and updates the title count
 * whenever the adapter's data changes. Save writes the adapter's list back with select and then
 * notifies the listener. Like the search screen, it attaches its own view to the content root and
 * takes keys through CallActivity, so onDestroyView and dismiss must undo those steps.
 */
package com.lanvilio.videophone.meetingnow.invite;

import android.database.DataSetObserver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarFragment;
import com.lanvilio.videophone.contact.datasource.ContactDataSourceImpl;
import com.lanvilio.videophone.meetingnow.contact.MeetingNowSelectedAdapter;
import com.lanvilio.videophone.view.CrumbStacks;

import java.util.List;

/**
 * 视频会议已选列表
 */
public class MeetingInviteSelectedFragment extends TitleBarFragment implements View.OnClickListener, View.OnKeyListener {
    public static final String TAG = "MeetingInviteSelectedFragment";

    private ContactDataSourceImpl mDataSource;
    private MeetingNowSelectedAdapter mAdapter;
    private MeetingNowInviteSelectedListener mListener;
    private DataRemoveChangeObserver mDataRemoveChangeObserver;
    private ViewGroup mRootView;
    private View mView;

    public static void show(FragmentManager fragmentManager, MeetingNowInviteSelectedListener meetingNowContactListener) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MeetingInviteSelectedFragment selectedFragment = new MeetingInviteSelectedFragment();
        selectedFragment.setListener(meetingNowContactListener);
        transaction.add(selectedFragment, "MeetingInviteSelectedFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_meeting_selected;
    }

    @Override
    protected void initView(View view) {
        // A click listener makes the root view clickable, so taps on empty space are consumed here
        // and do not reach the search overlay underneath. onClick ignores its id.
        view.setOnClickListener(this);
        mView = view;
        mDataSource = MeetingInviteDataSource.getInstance();
        int size = mDataSource.getSelectedMemberCount();
        // 1 = left title bar item, 2 = right title bar item
        setTitleBarDrawable(1, null, null);
        setTitleBarText(1, R.string.cancel);
        setTitleBarText(2, R.string.save);
        setTitleBarOnClickListener(2, this);
        setTitleBarOnClickListener(1, this);
        // Save stays disabled until the observer sees the adapter change, so an unedited list
        // cannot be saved.
        setTitleBarEnabled(2, false);
        setTitle(getString(R.string.title_meeting_selected, size));
        mAdapter = new MeetingNowSelectedAdapter(mDataSource.getSelectedList());
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(mAdapter);  //用于设置点击删除时，刷新选择数据和title
        mDataRemoveChangeObserver = new DataRemoveChangeObserver();
        mAdapter.registerDataSetObserver(mDataRemoveChangeObserver);
        mRootView = (ViewGroup) (getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
        // The overlay is attached to the activity content rather than a fragment container,
        // mirroring the search screen.
        mRootView.addView(mView);
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Sends the adapter's current list, after any removals, to the data source as the new
     * selection. The listener and dismiss run only after the data source reports success and the
     * fragment is still added.
     */
    private void doSave() {
        List<Contact> list = mAdapter.getData();
        mDataSource.select(list, new CallBack<Void, Void>() {
            @Override
            public void onSuccess(Void result) {
                if (!isAdded()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onSave();
                }
                dismiss();
            }
        });
    }

    /**
     * Unregisters the key listener first, then pops the entry added by show and removes the
     * fragment. Unlike the search screen, it does not check isAdded.
     */
    private void dismiss() {
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        getFragmentManager().popBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(getContext(), "showMeetingNowSelected");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // The view, the observer and the key listener are detached before super.onDestroyView,
        // reversing initView.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        if (mDataRemoveChangeObserver != null && null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mDataRemoveChangeObserver);
        }
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // With more than one crumb, back only pops the crumb and the screen stays. Otherwise the
        // screen closes and false is returned.
        if (CrumbStacks.getInstance().getSize() > 1) {
            CrumbStacks.getInstance().popItem(true);
            return true;
        } else {
            dismiss();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_rl_left:
                dismiss();
                break;
            case R.id.title_rl_right:
                doSave();
                break;
        }
    }

    public void setListener(MeetingNowInviteSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is acted on at key down here, while the search screen uses key up. Returning true
        // consumes every forwarded key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Any adapter data change counts as an edit: Save becomes enabled and the title shows the new
     * count. For example, removing one of 4 entries shows 3.
     */
    private class DataRemoveChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            setTitleBarEnabled(2, true);
            setTitle(getString(R.string.title_meeting_selected, mAdapter.getCount()));
        }
    }

    public interface MeetingNowInviteSelectedListener {
        void onSave();
    }

}
