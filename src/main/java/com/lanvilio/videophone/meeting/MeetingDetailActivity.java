/*
 * Shows one meeting's details and lets the user join it. The meeting arrives as a Parcelable under
 * "data" in the launch intent. requestData draws that copy at once, marks it read and asks
 * LogicManager for the full detail. The answer comes back through mMeetingObserver and is merged
 * into mMeeting before redrawing. initData is the only method that fills the views from a meeting,
 * so every refresh path (new intent, detail reply, start change) ends there. A remote removal
 * shows a blocking dialog, a description update refetches, and turning off the meeting calendar
 * closes the screen.
 */
package com.lanvilio.videophone.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.MeetingMember;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.base.core.imp.EventObserver;
import com.lanvilio.videophone.base.core.imp.LogicManager;
import com.lanvilio.videophone.base.core.imp.MeetingObserver;
import com.lanvilio.videophone.view.FlowLayout;

import java.util.List;

public class MeetingDetailActivity extends TitleBarActivity implements View.OnClickListener {

    public static final String TAG = "MeetingDetailActivity";

    private TextView mTvState;
    private View mBtnJoin;

    private FlowLayout mParticipantFlowLayout;

    private TextView mTextViewTitle;
    private LinearLayout mllytAddress;
    private TextView mTextViewAddress;
    private TextView mTextViewId;
    private LinearLayout mllytNote;
    private TextView mTextViewNote;
    private TextView mTextViewOrganizer;
    private TextView mTextViewPassword;
    private TextView mTextViewTime;
    private LinearLayout mllytRecurrence;
    private TextView mTextViewRecurrence;

    /**
     * Meeting currently on screen. It is set from the intent, replaced from saved state and
     * updated in place by the detail reply; the join button and the change listener read this
     * object.
     */
    private Meeting mMeeting;

    /**
     * The meeting goes under "data" in a Bundle built with Meeting's class loader, the same key
     * that requestData and the saved state use.
     */
    public static void launcher(Context context, Meeting meeting) {
        Intent intent = new Intent(context, MeetingDetailActivity.class);
        Bundle bundle = new Bundle(Meeting.class.getClassLoader());
        bundle.putParcelable("data", meeting);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        setTitle(R.string.detail);

        initView();

        // Both observers and the meeting listener are added even if initView returned early, and
        // they stay registered until onDestroy removes them.
        getAppRuntime().addObserver(mMeetingObserver);
        getAppRuntime().addObserver(mEventObserver);

        ScheduleManager.getInstance().registerMeetingListener(mMeetingListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAppRuntime().removeObserver(mMeetingObserver);
        getAppRuntime().removeObserver(mEventObserver);

        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showMeetingDetail");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the native layer is not initialised the new intent is ignored. Otherwise its
        // meeting replaces mMeeting and is redrawn and requested again.
        if (!NativeInit.isInited()) {
            return;
        }

        requestData(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the merged meeting, including the fields copied from the detail reply, under the
        // same "data" key.
        outState.putParcelable("data", mMeeting);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreateCustom, so it replaces the meeting that requestData read from
        // the intent, but it does not redraw the views by itself.
        mMeeting = savedInstanceState.getParcelable("data");
    }

    private void initView() {
        // When the native layer is not initialised, no views are bound and no data is requested.
        if (!NativeInit.isInited()) {
            return;
        }

        mTvState = findViewById(R.id.tv_meeting_detail_state);

        mBtnJoin = findViewById(R.id.btn_join);
        // Join stays disabled until initData applies the meeting's isCanJoin flag.
        mBtnJoin.setEnabled(false);
        mBtnJoin.setOnClickListener(this);

        mParticipantFlowLayout = findViewById(R.id.layout_participants_name);

        mTextViewTitle = findViewById(R.id.tv_meeting_detail_title);

        mllytAddress = findViewById(R.id.layout_meeting_address);
        mTextViewAddress = findViewById(R.id.tv_meeting_address);

        mTextViewId = findViewById(R.id.tv_meeting_id);

        mllytNote = findViewById(R.id.layout_meeting_note);
        mTextViewNote = findViewById(R.id.tv_note_name);

        mTextViewOrganizer = findViewById(R.id.tv_meeting_organizer);
        mTextViewPassword = findViewById(R.id.tv_meeting_password);
        mTextViewTime = findViewById(R.id.tv_meeting_time);
        mllytRecurrence = findViewById(R.id.layout_meeting_recurrence);
        mTextViewRecurrence = findViewById(R.id.tv_meeting_recurrence);

        requestData(getIntent());
    }

    private void requestData(Intent intent) {
        // The extras need Meeting's class loader to unmarshal the Parcelable, and getExtras is
        // dereferenced directly, so the intent must carry extras.
        intent.getExtras().setClassLoader(Meeting.class.getClassLoader());
        mMeeting = intent.getExtras().getParcelable("data");
        // Without a meeting, nothing is marked read, drawn or requested.
        if (mMeeting == null) {
            return;
        }

        ScheduleManager.getInstance().setMeetingToReaded(mMeeting.getMeetingId(), mMeeting.getScheduledId());
        // The local copy is drawn first and the full detail is requested afterwards; the reply
        // lands in respGetMeetingDetail.
        initData(mMeeting);

        LogicManager userManager = (LogicManager) getAppRuntime().getManager(0);
        userManager.reqGetMeetingDetail(mMeeting.getMeetingId(), mMeeting.getScheduledId());
    }

    private void initData(Meeting meeting) {
        if (meeting == null) {
            return;
        }

        // State 0 shows the go_on text and 2 the out_date text; 1 or any other value hides the
        // state label.
        int state = meeting.getState();
        switch (state) {
            case 0:
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setText(R.string.go_on);
                break;
            case 2:
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setText(R.string.out_date);
                break;
            case 1:
            default:
                mTvState.setVisibility(View.GONE);
                break;
        }
        // Pattern 0 hides the recurrence row. Any other pattern shows the text built by
        // MeetingUtil.getOccurrencesNote.
        if (meeting.getPattern() == 0) {
            mllytRecurrence.setVisibility(View.GONE);
        } else {
            mllytRecurrence.setVisibility(View.VISIBLE);
            mTextViewRecurrence.setText(MeetingUtil.getOccurrencesNote(meeting, getResources()));
        }

        // The note and address rows are shown only for non-empty text, so a null or empty value
        // hides the row.
        if (!TextUtils.isEmpty(meeting.getNote())) {
            mllytNote.setVisibility(View.VISIBLE);
            mTextViewNote.setText(meeting.getNote());
        } else {
            mllytNote.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(meeting.getAddress())) {
            mllytAddress.setVisibility(View.VISIBLE);
            mTextViewAddress.setText(meeting.getAddress());
        } else {
            mllytAddress.setVisibility(View.GONE);
        }

        mBtnJoin.setEnabled(meeting.isCanJoin());

        mTextViewTitle.setText(meeting.getTitle());
        mTextViewTime.setText(meeting.formatDetailTime());
        mTextViewRecurrence.setText(MeetingUtil.getOccurrencesNote(meeting, getResources()));
        mTextViewId.setText(meeting.getNumber());
        mTextViewPassword.setText(meeting.getAttendePin());
        mTextViewOrganizer.setText(meeting.getOrganizer());
        mTextViewNote.setText(meeting.getNote());

        List<MeetingMember> list = meeting.getMemberList();
        // Old participant views are cleared first so a redraw does not duplicate names; with no
        // members the layout stays empty.
        mParticipantFlowLayout.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        int marginLeft = getResources().getDimensionPixelSize(R.dimen.meeting_detail_margin_12);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.meeting_detail_margin_8);

        // Each pass inflates one participant TextView. Indexes 0 to 4999 get member names; at
        // index 5000 a single "..." view is added and the loop stops, so at most 5001 views are
        // added.
        for (int i = 0; i < list.size(); i++) {
            TextView participant = (TextView) View.inflate(this, R.layout.item_meeting_participant, null);
            if (i < 5000) {
                MeetingMember member = list.get(i);
                // -2 for width and height is Android's WRAP_CONTENT value, and the margins come
                // from the two dimension resources read above.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;

                participant.setText(member.getName());
                mParticipantFlowLayout.addView(participant, params);
            } else {
                // Too many participants: end the list with an ellipsis
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;

                participant.setText("...");
                mParticipantFlowLayout.addView(participant, params);
                break;

            }
        }
    }

    private MeetingObserver mMeetingObserver = new MeetingObserver() {
        @Override
        public void respGetMeetingDetail(boolean ret, Meeting meeting) {
            // A null reply means the detail could not be loaded, so the screen shows an error
            // toast and closes.
            if (meeting == null) {
                ToastUtil.toast(MeetingDetailActivity.this, getString(R.string.meeting_error));
                finish();
                return;
            }

            if (meeting == null || mMeeting == null) {
                initData(mMeeting);
                return;
            }

            // A reply without data leaves mMeeting unchanged and simply redraws it.
            if (!meeting.isHasData()) {
                if (mMeeting != null) {
                    initData(mMeeting);
                } else {
                    ToastUtil.toast(MeetingDetailActivity.this, getString(R.string.meeting_error));
                    finish();
                }

                return;
            }

            // Only the fields below are copied from the reply. State, the join flag, the organizer
            // and the focus URI keep the values from the intent's meeting, and the id is rebuilt
            // from the meeting id and the scheduled id.
            mMeeting.setId(mMeeting.getMeetingId() + mMeeting.getScheduledId());
            mMeeting.setMemberList(meeting.getMemberList());
            mMeeting.setNumber(meeting.getNumber());
            mMeeting.setAttendePin(meeting.getAttendePin());
            mMeeting.setPattern(meeting.getPattern());
            mMeeting.setDailyType(meeting.getDailyType());

            mMeeting.setDayOfMonth(meeting.getDayOfMonth());
            mMeeting.setDayOfWeek(meeting.getDayOfWeek());
            mMeeting.setDaysOfWeeks(meeting.getDaysOfWeeks());
            mMeeting.setDayOfWeekIndex(meeting.getDayOfWeekIndex());
            mMeeting.setInterval(meeting.getInterval());

            mMeeting.setMonthOfYear(meeting.getMonthOfYear());

            mMeeting.setRecurrenceRange(meeting.getRecurrenceRange());
            mMeeting.setHasNoEndDate(meeting.isHasNoEndDate());
            mMeeting.setOccurrences(meeting.getOccurrences());
            mMeeting.setRangeStartDate(meeting.getRangeStartDate());
            mMeeting.setRangeEndDate(meeting.getRangeEndDate());

            mMeeting.setTitle(meeting.getTitle());
            mMeeting.setAddress(meeting.getAddress());
            mMeeting.setNote(meeting.getNote());

            initData(mMeeting);
        }
    };
    private EventObserver mEventObserver = new EventObserver() {
        @Override
        public void respMeetingCalendarEnable(boolean enable) {
            // Turning the meeting calendar off closes the detail screen; turning it on changes
            // nothing here.
            if (!enable) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                // Joining passes the meeting number, focus URI, title and meeting id; with no
                // meeting the tap does nothing.
                if (mMeeting != null) {
                    MobclickAgent.onEvent(MeetingDetailActivity.this, "btnMeetDetialJoin");
                    CallUtils.joinMeeting(MeetingDetailActivity.this, mMeeting.getNumber(),
                            mMeeting.getFoucusUri(), mMeeting.getTitle(), mMeeting.getMeetingId(), true);
                }
                break;
            case R.id.btn_show_all:
                mParticipantFlowLayout.setMaxLines(-1);
                break;
        }
    }

    private MeetingListener mMeetingListener = new MeetingListener() {
        @Override
        public void onYMSMeetingChanged(String msgID, String meetID, String sign) {
            // The callback is moved onto the UI thread because every branch touches views, dialogs
            // or finish().
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Changes for other meetings are ignored; only an equal meeting id goes on.
                    if (mMeeting == null || !meetID.equals(mMeeting.getMeetingId())) {
                        return;
                    }

                    // A removal shows a dialog that cannot be cancelled and has only a confirm
                    // button, which closes the screen.
                    if ("MM_MEETING_REMOVEED".equals(msgID)) {
                        YDialog dialog = new YDialog(MeetingDetailActivity.this);
                        dialog.setMessage(getString(R.string.tip_meeting_delete));
                        dialog.setCancelable(false);
                        dialog.setNegativeButtonVisibility(View.GONE);
                        dialog.setPositiveButton(getString(R.string.know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        dialog.show();
                    } else if ("MM_DESCRIPT_UPDATE".equals(msgID)) {
                        LogicManager userManager = (LogicManager) getAppRuntime().getManager(0);
                        userManager.reqGetMeetingDetail(mMeeting.getMeetingId(), mMeeting.getScheduledId());
                    } else if ("MM_START_CHANGE".equals(msgID)) {
                        initData(mMeeting);
                    }
                }
            });
        }
    };
}
