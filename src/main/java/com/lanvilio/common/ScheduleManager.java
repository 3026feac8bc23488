package com.lanvilio.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.data.ConferenceHistory;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.listener.MeetingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ylLogic.LogicInterface;
import ylLogic.TalkData;

/**
 * Scheduled meetings of the logged-in cloud account, their read / ignored marks, reminders
 * (MM_DUE_NOTIFY when a meeting's reminder time comes), conferences made for meet-now, and the
 * history of conference IDs joined by hand.
 */
public class ScheduleManager implements SettingsManager.AccountStateListener {
    private static final String TAG = "ScheduleManager";

    public static final String MM_DUE_NOTIFY = "MM_DUE_NOTIFY";
    public static final String MM_MEETING_REMOVEED = "MM_MEETING_REMOVEED";
    public static final String MM_DESCRIPT_UPDATE = "MM_DESCRIPT_UPDATE";
    public static final String MM_SERVICE_REOUSRCE_UPDATE = "MM_SERVICE_REOUSRCE_UPDATE";

    private static ScheduleManager sInstance;

    private final List<MeetingListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mDueTasks = new ArrayList<>();
    private List<Meeting> mMeetings = new ArrayList<>();
    private Object mConfShareParam;

    public static synchronized ScheduleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScheduleManager();
        }
        return sInstance;
    }

    private ScheduleManager() {
        SettingsManager.getInstance().registerAccountListener(this);
    }

    public void registerMeetingListener(MeetingListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterMeetingListener(MeetingListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Tells every MeetingListener about a meeting change (also used by the alarm receiver).
     */
    public void postMeetingChangeNotify(String action, String meetingId, String schedId) {
        YLog.i(TAG, "postMeetingChangeNotify " + action + " " + meetingId + " " + schedId);
        for (MeetingListener l : mListeners) {
            l.onYMSMeetingChanged(action, meetingId, schedId);
        }
    }

    @Override
    public void onAccountStateChanged(int account, int state, int protocol) {
        if (account != 1 || state == 1) {
            return;
        }
        if (state != 2) {
            synchronized (this) {
                mMeetings = new ArrayList<>();
            }
            cancelDueTasks();
        }
        // the services of the account (meetings, password change) come and go with the login
        postMeetingChangeNotify(MM_SERVICE_REOUSRCE_UPDATE, "", "");
        if (state == 2) {
            reloadScheduleList(null);
        }
    }

    public void onAccountNatInfoChaned(int account, int natType) {
    }

    /**
     * Whether the logged-in account has the meeting service (meet now, schedules).
     */
    public boolean isSupportMeeting() {
        CloudRpc.ProfileResult r = CloudManager.getInstance().profile();
        return r.ok() && r.state == 2 && r.supportMeeting;
    }

    // ------------------------------------------------------------------------------------ schedules

    /**
     * Blocking: asks the server for the meetings that have not ended yet, earliest first. Returns
     * an empty list when not logged in or on failure (onGetScheduleFail then reaches the
     * listeners).
     */
    public List<Meeting> getMeetingScheduleInfoList() {
        List<Meeting> list = load();
        return list != null ? list : new ArrayList<Meeting>();
    }

    /**
     * Loads the list, keeps it, re-arms the reminders; null on failure.
     */
    private List<Meeting> load() {
        CloudRpc.MeetingsResult r = CloudRpc.call("sched.list", null, CloudRpc.MeetingsResult.class);
        if (!r.ok()) {
            YLog.i(TAG, "schedule list failed: " + r.code + " " + r.msg);
            return null;
        }
        List<Meeting> list = new ArrayList<>();
        if (r.meetings != null) {
            for (Meeting m : r.meetings) {
                if (!m.isExpire()) {
                    list.add(m);
                }
            }
        }
        Collections.sort(list, new Comparator<Meeting>() {
            @Override
            public int compare(Meeting a, Meeting b) {
                return a.getStartTime() < b.getStartTime() ? -1 : (a.getStartTime() == b.getStartTime() ? 0 : 1);
            }
        });
        synchronized (this) {
            mMeetings = new ArrayList<>(list);
        }
        armReminders(list);
        return list;
    }

    /**
     * Reloads in the background; the listeners get onGetScheduleSuccess or onGetScheduleFail,
     * the callback (may be null) onSuccess(null) or onFailure(message) on the main thread.
     */
    public void reloadScheduleList(CallBack<Void, String> callBack) {
        new CloudRpc.Task<Void, String>(callBack) {
            @Override
            Void work() throws CloudRpc.Failure {
                List<Meeting> list = load();
                if (list == null) {
                    for (MeetingListener l : mListeners) {
                        l.onGetScheduleFail();
                    }
                    throw new CloudRpc.Failure(CloudRpc.ERROR_NO_ANSWER, "schedule list failed");
                }
                for (MeetingListener l : mListeners) {
                    l.onGetScheduleSuccess();
                }
                return null;
            }

            @Override
            String error(CloudRpc.Failure failure) {
                return failure.getMessage();
            }
        }.start();
    }

    /**
     * Blocking: the meeting with its attendees (hasData true), or null.
     */
    public Meeting getScheduleInfoById(String meetId, String schedId) {
        CloudRpc.MeetingResult r = CloudRpc.call("sched.detail",
                CloudRpc.params("meetingId", meetId, "scheduledId", schedId != null ? schedId : ""),
                CloudRpc.MeetingResult.class);
        return r.ok() ? r.meeting : null;
    }

    /**
     * Blocking: the full description of a meeting (same as getScheduleInfoById).
     */
    public Meeting getMeetingDesc(String meetId, String schedId) {
        return getScheduleInfoById(meetId, schedId);
    }

    public int getUnreadScheduleCnt() {
        int count = 0;
        synchronized (this) {
            for (Meeting m : mMeetings) {
                if (m.isNew()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The kept meeting with this number (from the last list load), or null.
     */
    public synchronized Meeting getMeetingByNumber(String number) {
        for (Meeting m : mMeetings) {
            if (number != null && number.equals(m.getNumber())) {
                return m;
            }
        }
        return null;
    }

    public void setMeetingToReaded(String meetId, String schedId) {
        CloudRpc.call("sched.read", CloudRpc.params("meetingId", meetId, "scheduledId", schedId != null ? schedId : ""));
        synchronized (this) {
            for (Meeting m : mMeetings) {
                if (same(m, meetId, schedId)) {
                    m.setNew(false);
                }
            }
        }
    }

    /**
     * No more reminders for this meeting.
     */
    public void ignoreThisSchedule(String meetId, String schedId) {
        CloudRpc.call("sched.ignore", CloudRpc.params("meetingId", meetId, "scheduledId", schedId != null ? schedId : ""));
        synchronized (this) {
            for (Meeting m : mMeetings) {
                if (same(m, meetId, schedId)) {
                    m.setIgnoreRemind(true);
                }
            }
        }
    }

    public boolean isIgnoreScheduleRemind(String meetId, String schedId) {
        synchronized (this) {
            for (Meeting m : mMeetings) {
                if (same(m, meetId, schedId)) {
                    return m.isIgnoreRemind();
                }
            }
        }
        Meeting m = getScheduleInfoById(meetId, schedId);
        return m != null && m.isIgnoreRemind();
    }

    private static boolean same(Meeting m, String meetId, String schedId) {
        return TextUtils.equals(m.getMeetingId(), meetId)
                && TextUtils.equals(m.getScheduledId() != null ? m.getScheduledId() : "", schedId != null ? schedId : "");
    }

    private void cancelDueTasks() {
        synchronized (mDueTasks) {
            for (Runnable r : mDueTasks) {
                mHandler.removeCallbacks(r);
            }
            mDueTasks.clear();
        }
    }

    /**
     * Posts MM_DUE_NOTIFY for each coming meeting at its reminder time.
     */
    private void armReminders(List<Meeting> list) {
        long now = System.currentTimeMillis();
        synchronized (mDueTasks) {
            // cancelled and armed under one lock, so two loads at once leave one set of reminders
            cancelDueTasks();
            for (final Meeting m : list) {
                long remindAt = m.getStartTime() - m.getReminderMinutesBeforeStart() * 60000L;
                if (m.getState() != 1 || m.isIgnoreRemind() || remindAt <= now) {
                    continue;
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mDueTasks) {
                            mDueTasks.remove(this);
                        }
                        if (!isIgnoreScheduleRemind(m.getMeetingId(), m.getScheduledId())) {
                            postMeetingChangeNotify(MM_DUE_NOTIFY, m.getMeetingId(), m.getScheduledId());
                        }
                    }
                };
                mDueTasks.add(task);
                mHandler.postDelayed(task, remindAt - now);
            }
        }
    }

    // ------------------------------------------------------------------------------------ conferences

    /**
     * Members (numbers) of the conference the call is connected to, or null when it is not a
     * conference the server knows.
     */
    public String[] getMemberList(int callId) {
        TalkData data = LogicInterface.getCallData(callId);
        if (data == null || TextUtils.isEmpty(data.m_strRemoteUserName)) {
            return null;
        }
        CloudRpc.StringsResult r = CloudRpc.call("conf.members", CloudRpc.params("number", data.m_strRemoteUserName),
                CloudRpc.StringsResult.class);
        if (!r.ok() || r.items == null) {
            return null;
        }
        return r.items.toArray(new String[0]);
    }

    /**
     * Blocking: asks the server for a new conference with these members (numbers) and returns the
     * number to call, or null when the account has no meeting service.
     */
    public String createConference(String subject, List<String> memberNumbers) {
        CloudRpc.FlagResult r = CloudRpc.call("conf.create", CloudRpc.params("subject", subject,
                "members", memberNumbers != null ? memberNumbers : new ArrayList<String>()), CloudRpc.FlagResult.class);
        return r.ok() ? r.number : null;
    }

    /**
     * Conference IDs joined by hand, the last first.
     */
    public List<ConferenceHistory> getConfIDHistory() {
        CloudRpc.ConfHistoryResult r = CloudRpc.call("conf.history", null, CloudRpc.ConfHistoryResult.class);
        return r.ok() && r.items != null ? r.items : new ArrayList<ConferenceHistory>();
    }

    public void addConfIDHistory(ConferenceHistory history) {
        if (history == null || TextUtils.isEmpty(history.getConfId())) {
            return;
        }
        CloudRpc.call("conf.history.add", CloudRpc.params("confId", history.getConfId(),
                "password", history.getPassword(), "server", history.getServer(), "type", history.getType(),
                "openCamera", history.isOpenCamera(), "openMic", history.isOpenMic()));
    }

    public void deleteConfIDHistory(String confId) {
        CloudRpc.call("conf.history.delete", CloudRpc.params("confId", confId));
    }

    /**
     * Parameters for the conference share text; the app resets it (null) when the locale changes.
     */
    public void setConfShareParam(Object param) {
        mConfShareParam = param;
    }
}
