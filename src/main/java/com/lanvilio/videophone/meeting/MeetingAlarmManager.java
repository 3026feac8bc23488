/*
 * Mirrors meetings into the system calendar as reminder events and into the local MeetingPO table,
 * and shows in-app alarm notifications and dialogs. sendSystemAlarm queries this app's existing
 * events once, then addCalendarEvent decides for each meeting whether to skip it, open a dialog
 * (state 0 on Huawei devices), or insert an event, a reminder and a local row. Single and bulk
 * deletes remove local rows first, and touch provider events only if some row went away. In-memory
 * maps of added, alarmed, shown and being-deleted meeting ids avoid repeated work, and
 * deleteAllCalendarEvent clears them. The calendar and alarm entry points return early unless both
 * read and write calendar permissions are granted.
 */
package com.lanvilio.videophone.meeting;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.lanvilio.base.db.MeetingPO;
import com.lanvilio.base.db.YlDbHelper;
import com.lanvilio.base.util.DeviceUtil;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.PriorityThreadFactory;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.CallBack;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.util.Utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MeetingAlarmManager {
    /**
     * Prefix put before the meeting id in the tag that ends each inserted event's description.
     */
    private static final String CALENDAR_EVENT_KEY = "VCM--";
    public final static String TAG = "MeetingAlarmManager";

    private static MeetingAlarmManager sInstance = null;
    /**
     * Set by the private constructor. It has a single thread, so jobs posted with it (add jobs,
     * single deletes, account checks) run one at a time in posting order.
     */
    private static Executor mExecutor;

    /**
     * Latest sendSystemAlarm job, kept so the next call can cancel it if it has not finished.
     */
    private AsyncTask mAsyncTask;

    /**
     * Cleared by permission, provider or account failures in the worker jobs. addCalendarEvent
     * sets it back to true for each meeting, so the log in sendSystemAlarm's finish reflects the
     * last meeting handled and any failure after it.
     */
    private boolean isCalendarAccess = true;

    /**
     * Lazily creates the one instance; synchronized so two first callers cannot build two
     * instances and two executors.
     */
    public static synchronized MeetingAlarmManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeetingAlarmManager();
        }
        return sInstance;
    }

    /**
     * Ids with a single delete in progress. Only key presence is read, to drop repeat
     * deleteCalendarEvent calls for the same id until the job's finish removes the key.
     */
    private HashMap<String, Boolean> mDeleteCacheMap = new HashMap<>();

    // 已显示过提醒的会议ID
    private ConcurrentHashMap<String, Boolean> mShownMeetingIds = new ConcurrentHashMap<>();

    /**
     * 记录已显示过提醒的会议
     *
     * @param meetingId 会议ID
     */
    public void addShownMeeting(String meetingId) {
        // The value is always true; only presence is read. openAlarmDialog fills this set so
        // addCalendarEvent's already-has-event branch does not reopen the dialog for the same
        // meeting.
        if (!mShownMeetingIds.containsKey(meetingId)) {
            mShownMeetingIds.put(meetingId, true);
        }
    }

    /**
     * Meetings whose dialog was held back because the app was in the background or in a call.
     */
    private ArrayList<Meeting> mCacheMeetingList = new ArrayList<>();

    public void addCacheMeeting(List<Meeting> meetingList) {
        if (meetingList != null) {
            for (Meeting meeting : meetingList) {
                // contains uses Meeting.equals, so when an equal meeting is already cached the new
                // one is ignored.
                if (!mCacheMeetingList.contains(meeting)) {
                    mCacheMeetingList.add(meeting);
                }
            }
        }
    }

    private void removeCacheMeeting(List<Meeting> meetingList) {
        // Walks backwards so each removal cannot shift entries not yet visited. Example: cache [A,
        // B, C] and new list [B] removes C, then A, leaving [B].
        for (int i = mCacheMeetingList.size() - 1; i >= 0; i--) {
            Meeting meeting = mCacheMeetingList.get(i);
            if (!meetingList.contains(meeting)) {
                mCacheMeetingList.remove(meeting);
            }
        }
    }

    public void clearCacheMeeting() {
        mCacheMeetingList.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the cache.
     */
    public ArrayList<Meeting> getCacheMeetingList() {
        return mCacheMeetingList;
    }


    /**
     * Drops cached meetings missing from this list and cancels an unfinished earlier job. It then
     * queries this app's events once and checks each meeting against that one cursor. Nothing
     * happens without both calendar permissions. The job runs on the executor of the provider
     * deletes, after those already queued, so its query never sees an event being deleted.
     */
    public void sendSystemAlarm(final List<Meeting> meetingList) {
        YLog.i(TAG, "sendSystemAlarm");
        if (!isCalendarGranted()) {
            return;
        }

        removeCacheMeeting(meetingList);

        // Keeps one add job at a time by cancelling an earlier job that is pending or running
        // through AsyncTask.cancel with interruption.
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
        // 将添加到日历放到子线程中
        mAsyncTask = ThreadPool.post(new Job<Void>("sendSystemAlarm") {
            @Override
            public Void run() {
                if (meetingList != null) {
                    YLog.i(TAG, "[addCalendarEvent]count" + meetingList.size());
                    PerformanceTrack.startTrack("[addCalendarEvent]");
                    Context context = MainApplication.getInstance();
                    Cursor cursor = null;
                    try {
                        // 查询本应用已添加且未删除的日历事件
                        cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI
                                , new String[]{CalendarContract.Events.CUSTOM_APP_URI}
                                , CalendarContract.Events.CUSTOM_APP_PACKAGE + " = '" + context.getPackageName() + "' and " + CalendarContract.Events.DELETED + " <> 1"
                                , null, null);
                        // The cursor holds only CUSTOM_APP_URI, which addCalendarEvent sets to the
                        // meeting id. hasCalendarEvent rewinds and scans it for each meeting, so
                        // the work grows with meetings times events.
                        if (cursor != null) {
                            cursor.getCount();
                            for (Meeting meeting : meetingList) {
                                // A failure for one meeting is caught here so the rest of the list
                                // is still processed; it only clears isCalendarAccess.
                                try {
                                    addCalendarEvent(meeting, cursor);
                                } catch (Exception e) {
                                    isCalendarAccess = false;
                                }
                            }
                        }
                    } catch (SecurityException e) {
                        // The query throws this when calendar permission is missing, for example
                        // if it was revoked after isCalendarGranted passed.
                        isCalendarAccess = false;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    PerformanceTrack.endTrackWithWarning("[addCalendarEvent]");
                }
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (!isCalendarAccess) {
                    YLog.i(TAG, "读取日历失败，请检查权限是否已开启");
                }
            }
        }, mExecutor);
    }

    @SuppressWarnings("all")
    private synchronized void addCalendarEvent(Meeting meeting, Cursor cursor) {
        YLog.i(TAG, "addCalendarEvent: ");
        if (!isCalendarGranted()) {
            return;
        }
        Context context = MainApplication.getInstance();
        // Reset per meeting; any failure later in this call sets it back to false.
        isCalendarAccess = true;
        if (null == meeting || TextUtils.isEmpty(meeting.getTitle()) || TextUtils.isEmpty(meeting.getId()) || TextUtils.isEmpty(meeting.getMeetingId()) || TextUtils.isEmpty(meeting.getScheduledId()) || meeting.isExpire()) {
            YLog.i(TAG, "skip meeting for column is null or isExpire: " + ((null == meeting) ? "null" : meeting.getTitle() + "(" + meeting.getId() + ")"));
            return;
        }
        // A meeting marked ignored by ScheduleManager gets neither an event nor a dialog.
        if (ScheduleManager.getInstance().isIgnoreScheduleRemind(meeting.getMeetingId(), meeting.getScheduledId())) {
            YLog.i(TAG, meeting.getTitle() + " ignore remind");
            return;
        }

        if (hasCalendarEvent(meeting, context, cursor)) {
            if (meeting.getState() == 0 && DeviceUtil.isHuaWei() && !mShownMeetingIds.containsKey(meeting.getId())) {
                ArrayList<Meeting> meetingList1 = new ArrayList<>();
                meetingList1.add(meeting);
                openAlarmDialog(context, meetingList1, true);
                return;
            }

            YLog.i(TAG, "skip meeting " + ((null == meeting) ? "null" : meeting.getTitle() + "(" + meeting.getId() + ")"));
            return;
        }
        if (meeting.getState() == 0 && DeviceUtil.isHuaWei()) {
            ArrayList<Meeting> meetingList1 = new ArrayList<>();
            meetingList1.add(meeting);
            openAlarmDialog(context, meetingList1, true);
            return;
        }

        // Marked before the insert, so hasCalendarEvent treats the meeting as present even if the
        // lookup or insert below fails, until cancelNotificationAll or removeHasCalendarEventCache
        // clears it.
        mMeetingAddCalendarEventIds.put(meeting.getId(), true);

        YLog.i(TAG, meeting.getTitle() + ",meetingId=" + meeting.getMeetingId() + ",scheduledId=" + meeting.getScheduledId() + " add");
        // Looks up the first existing calendar on this worker thread; no calendar is created here.
        int id = syncCheckAndAddCalendarAccount(context);

        // A negative id means no calendar row or a failed query. Because the id is already cached
        // above, this meeting is not retried until that cache is cleared.
        if (id < 0) {
            YLog.i(TAG, "没有日历账户");
            isCalendarAccess = false;
            return;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, context.getString(com.lanvilio.videophone.R.string.calendar_alarm_title, meeting.getTitle(), meeting.formatDetailTime()));
        event.put(CalendarContract.Events.DESCRIPTION, context.getString(R.string.calendar_alarm_description, meeting.getTitle(), meeting.getFormatTime(), context.getString(R.string.tag_calendar_event, CALENDAR_EVENT_KEY + meeting.getId())));
        event.put(CalendarContract.Events.CALENDAR_ID, id);
        // DTSTART is the reminder moment, not the meeting start. For state 0 it is now; otherwise
        // it is the start minus the lead time. Example: a 10:00 start with 15 reminder minutes
        // moves back 15 * 60 * 1000 = 900000 ms, to 9:45.
        long beginTime = meeting.getStartTime();
        if (meeting.getState() == 0) {
            beginTime = System.currentTimeMillis();
        } else {
            beginTime -= meeting.getReminderMinutesBeforeStart() * 60 * 1000;
        }
        event.put(CalendarContract.Events.DTSTART, beginTime);
        event.put(CalendarContract.Events.DTEND, meeting.getEndTime());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        //这个是时区，必须有
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.EVENT_LOCATION, meeting.getAddress());
        event.put(CalendarContract.Events.ALL_DAY, 0);
        event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        // The meeting id stored here is what hasCalendarEvent compares exactly and
        // deleteCalendarEvent matches by prefix.
        event.put(CalendarContract.Events.CUSTOM_APP_URI, meeting.getId());
        Uri insert = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

        // The local row is written only when the provider returned the new event's uri; its
        // alarmTime is the DTSTART computed above.
        if (insert != null) {
            //将事件插入到数据库正确的表中
            MeetingPO meetingPO = new MeetingPO();
            meetingBoToPo(meetingPO, meeting, beginTime);
            YlDbHelper.getInstance().insert(meetingPO);
        } else {
            YLog.i(TAG, "日程添加失败");
            isCalendarAccess = false;
            return;
        }
        ContentValues values = new ContentValues();
        // parseId reads the numeric id at the end of the inserted event's uri, which links the
        // reminder row to that event.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(insert));
        // Zero minutes makes the alert fire at DTSTART, which already includes the lead time.
        values.put(CalendarContract.Reminders.MINUTES, 0);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        //注意这里是将提醒插入到提醒表中，表明这个事件的提醒方式有哪几种
        Uri uri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI,
                values);
        // A failed reminder insert leaves the event and the local row in place; it only clears
        // isCalendarAccess.
        if (uri == null) {
            YLog.i(TAG, "闹钟提醒添加失败");
            isCalendarAccess = false;
        }
    }

    /**
     * Ids given an event by addCalendarEvent or found in the provider by hasCalendarEvent.
     * removeHasCalendarEventCache removes keys while iterating, which this map's weakly consistent
     * iterator allows.
     */
    private ConcurrentHashMap<String, Boolean> mMeetingAddCalendarEventIds = new ConcurrentHashMap<>();

    /**
     * Removes the local rows, then the provider events, for one id. The local delete runs on the
     * calling thread; the provider delete runs on mExecutor, after add jobs posted earlier. If no
     * local row matched, the provider is not touched, so events without a local row stay.
     */
    public void deleteCalendarEvent(final String meetingId) {
        YLog.i(TAG, "deleteCalendarEvent: ");
        if (!isCalendarGranted()) {
            return;
        }
        // 会议ID为空或正在删除则不做处理
        if (TextUtils.isEmpty(meetingId) || mDeleteCacheMap.containsKey(meetingId)) {
            return;
        }
        MeetingPO meetingPO = new MeetingPO();
        // Both this delete and the provider delete below match ids that start with meetingId, so
        // a meeting id also removes the events of each of its occurrences (meeting id followed by
        // schedule id). The provider delete touches only this app's events.
        int result = YlDbHelper.getInstance().delete(meetingPO, " " + meetingPO.id.getName() + " like ?", new String[]{meetingId + "%"});
        YLog.i(TAG, "deleteCalendarEvent MeetingPO " + meetingId + " result " + result);
        //先生成记录
        mDeleteCacheMap.put(meetingId, false);
        if (result < 1) {
            // 数据库中没有存储到日历中
            YLog.i(TAG, "deleteCalendarEvent meeting " + meetingId + " not exits");
            mDeleteCacheMap.remove(meetingId);
            return;
        }
        // 将删除日历事件放到子线程中
        ThreadPool.post(new Job<String>("deleteCalendarEvent") {
            @Override
            public String run() {
                PerformanceTrack.startTrack("deleteCalendarEvent");
                YLog.i(TAG, "deleteCalendarEvent " + meetingId);
                try {
                    int rows = MainApplication.getInstance().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? and " + CalendarContract.Events.CUSTOM_APP_URI + " LIKE ? and " + CalendarContract.Events.DELETED + " <> 1", new String[]{MainApplication.getInstance().getPackageName(), meetingId + "%"});
                    YLog.i(TAG, "deleteCalendarEvent rows = " + rows);
                    // true on success and false on failure. Either way finish removes the key, so
                    // a later call can try again.
                    mDeleteCacheMap.put(meetingId, true);
                } catch (SecurityException e) {
                    YLog.e(TAG, "deleteCalendarEvent", e);
                    isCalendarAccess = false;
                    mDeleteCacheMap.put(meetingId, false);
                } finally {
                    PerformanceTrack.endTrackWithWarning("deleteCalendarEvent");
                }
                return meetingId;
            }

            @Override
            public void finish(String meetingId) {
                mDeleteCacheMap.remove(meetingId);
            }
        }, mExecutor);
    }

    /**
     * Clears the notifications and every in-memory cache synchronously. A job then deletes all
     * MeetingPO rows and, only if at least one row went away, all of this app's undeleted provider
     * events. This job is posted without mExecutor.
     */
    public void deleteAllCalendarEvent() {
        YLog.i(TAG, "deleteAllCalendarEvent");
        if (!isCalendarGranted()) {
            return;
        }
        PerformanceTrack.startTrack("deleteAllCalendarEvent");
        // 清除掉通知
        cancelNotificationAll();
        //清除缓存的提醒事项
        clearCacheMeeting();
        // 清除删除缓存
        mDeleteCacheMap.clear();
        mHadAlarmMeetingIds.clear();
        mShownMeetingIds.clear();
        ThreadPool.post(new Job<Void>("deleteAllCalendarEvent") {
            @Override
            public Void run() {
                YLog.i(TAG, "deleteAllCalendarEvent");
                PerformanceTrack.startTrack("deleteAllCalendarEvent");
                MeetingPO meetingPO = new MeetingPO();
                int result = YlDbHelper.getInstance().delete(meetingPO, " 1 = 1", null);

                //数据库中是否存在会议数据
                Context context = MainApplication.getInstance();
                try {
                    // When result is 0 or less the provider is not touched and rows just echoes
                    // result.
                    int rows = result > 0 ? context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? and " + CalendarContract.Events.DELETED + " <> ?", new String[]{context.getPackageName(), "1"}) : result;
                    YLog.i(TAG, "deleteAllCalendarEvent rows = " + rows);
                } catch (Exception e) {
                    YLog.e(TAG, "deleteAllCalendarEvent", e);
                    isCalendarAccess = false;
                } finally {
                    PerformanceTrack.endTrackWithWarning("deleteAllCalendarEvent");
                }
                return null;
            }

            @Override
            public void finish(Void aVoid) {

            }
        });
    }

    /**
     * Only looks up the first calendar id; nothing is created. The id, or -1, goes to
     * onSuccessInThread on the worker. finish passes it to onSuccess only while the callback's
     * releasable exists and is not released. Without permissions the callback is never called.
     */
    public void checkAndAddCalendarAccount(final Context context, final CallBack<Integer, String> callBack) {
        YLog.i(TAG, "checkAndAddCalendarAccount");
        if (!isCalendarGranted()) {
            return;
        }
        ThreadPool.post(new Job<Integer>("checkAndAddCalendarAccount") {
            @Override
            public Integer run() {
                int result = checkCalendarAccount(context);
                // 0 or less, including checkCalendarAccount's -1, becomes -1.
                if (result <= 0) {
                    result = -1;
                }
                if (null != callBack) {
                    callBack.onSuccessInThread(result);
                }
                return result;
            }

            @Override
            public void finish(Integer result) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(result);
                }
            }
        }, mExecutor);
    }

    /**
     * Blocking lookup used by addCalendarEvent on its worker thread; an id of 0 or less becomes
     * -1.
     */
    public int syncCheckAndAddCalendarAccount(Context context) {
        int id = checkCalendarAccount(context);
        int result = -1;
        if (id > 0) {
            result = id;
        }
        return result;
    }

    /**
     * Matches by substring, not prefix or equality: meetingId "12" removes keys "12", "1234" and
     * "3124".
     */
    public void removeHasCalendarEventCache(String meetingId) {
        Set<String> keys = ((AbstractMap<String, Boolean>) mMeetingAddCalendarEventIds).keySet();
        for (String key : keys) {
            if (key.contains(meetingId)) {
                YLog.d(TAG, "removeHasCalendarEventCache " + key);
                mMeetingAddCalendarEventIds.remove(key);
            }
        }
    }

    /**
     * 同步方法，需要异步执行
     */
    private int checkCalendarAccount(Context context) {
        YLog.i(TAG, "checkCalendarAccount");
        if (!isCalendarGranted()) {
            return -1;
        }
        Cursor cursor = null;
        try {
            //查询这个URL的账户
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            if (null == cursor) {
                return -1;
            }
            int count = cursor.getCount();
            //存在现有账户，取第一个账户的id返回
            if (count > 0) {
                cursor.moveToFirst();
                // No sort order is passed, so which calendar comes first is up to the provider.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } catch (SecurityException e) {
            isCalendarAccess = false;
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 已提醒过的会议ID
    private HashMap<String, Boolean> mHadAlarmMeetingIds = new HashMap<>();

    /**
     * Checks in order: the added-events map, the already-alarmed ids, then state 0, which returns
     * false so addCalendarEvent can still act on that meeting. Last comes an exact CUSTOM_APP_URI
     * scan of the shared cursor. A match is cached, so later calls for that id skip the scan.
     */
    private boolean hasCalendarEvent(Meeting meeting, Context context, Cursor cursor) {
        YLog.i(TAG, "hasCalendarEvent");
        if (!isCalendarGranted()) {
            return false;
        }
        if (null == meeting) {
            return false;
        }
        //用户已设置过提醒
        if (mMeetingAddCalendarEventIds.containsKey(meeting.getId())) {
            YLog.i(TAG, meeting.getTitle() + " hasCalendarEvent containsKey");
            return true;
        }
        // 如果记录中存储过
        if (mHadAlarmMeetingIds.containsKey(meeting.getId())) {
            //已设置过闹钟
            YLog.d(TAG, meeting.getTitle() + "(" + meeting.getId() + ")" + " had alarm ago");
            return true;
        }

        //如果已经开始保持提醒
        if (meeting.getState() == 0) {
            YLog.i(TAG, meeting.getTitle() + " start");
            return false;
        }
        if (cursor == null) {
            return false;
        }
        // The cursor is shared across all meetings of one job, so each scan must start from the
        // first row.
        cursor.moveToFirst();
        String uri;
        while (!cursor.isAfterLast()) {
            uri = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_URI));
            if (meeting.getId().equals(uri)) {
                YLog.i(TAG, "hasCalendarEvent " + meeting.getId() + " , title " + meeting.getTitle());
                // 将ID记录在缓存中
                mMeetingAddCalendarEventIds.put(meeting.getId(), true);
                return true;
            }
            cursor.moveToNext();
        }
        return false;
    }

    /*===========================================会议提醒===========================================*/

    private Map<String, MeetingAlarmNotification> mNotifyMap = new HashMap<>();


    /**
     * Keeps one MeetingAlarmNotification per meeting id. A repeat call for the same id re-notifies
     * through the stored object instead of creating another.
     */
    public void showNotification(Meeting meeting) {
        YLog.i(TAG, "Notification size : " + mNotifyMap.size());
        if (!isCalendarGranted()) {
            return;
        }
        if (meeting != null) {
            if (!mNotifyMap.containsKey(meeting.getId())) {
                MeetingAlarmNotification meetingAlarmNotification = new MeetingAlarmNotification(MainApplication.getInstance());
                meetingAlarmNotification.notify(meeting);
                mNotifyMap.put(meeting.getId(), meetingAlarmNotification);
            } else {
                mNotifyMap.get(meeting.getId()).notify(meeting);
            }
        }
    }

    /**
     * Empty ids and ids without a stored notification are ignored.
     */
    public void cancelNotification(String meetingId) {
        if (!TextUtils.isEmpty(meetingId) && mNotifyMap.containsKey(meetingId)) {
            mNotifyMap.get(meetingId).cancel();
            mNotifyMap.remove(meetingId);
        }
    }

    /**
     * Also clears mMeetingAddCalendarEventIds, so the next sendSystemAlarm checks each meeting
     * against the provider cursor again.
     */
    public void cancelNotificationAll() {
        Set<String> keys = mNotifyMap.keySet();
        for (String key : keys) {
            mNotifyMap.get(key).cancel();
        }
        mNotifyMap.clear();
        mMeetingAddCalendarEventIds.clear();
    }

    /**
     * Shows nothing unless isShowMeetingTab is true. In the background, or during a talking,
     * outgoing or incoming call, the meetings are cached instead of shown. In both cases each one
     * is recorded as shown.
     */
    public static void openAlarmDialog(Context context, ArrayList<Meeting> meetingList, boolean autoStart) {
        YLog.i(TAG, "openAlarmDialog: ");
        if (!isCalendarGranted()) {
            return;
        }
        // An empty list is only logged.
        if (meetingList.isEmpty()) {
            YLog.e(TAG, "meeting null");
            return;
        }
        boolean login = SettingsManager.getInstance().isShowMeetingTab();
        if (login) {
            boolean background = Utils.isBackground(AppWrapper.getApp(), "com.lanvilio.videophone");
            boolean busy = CallManager.getInstance().isTalking() || CallManager.getInstance().isOutgoing() || CallManager.getInstance().isIncoming();

            YLog.e(TAG, "IsBackground : " + background);
            if (background || busy) {
                YLog.i(TAG, "makeCall busy to cache meeting alarm");
                getInstance().addCacheMeeting(meetingList);
            } else {
                MeetingAlarmDialogActivity.launcher(context, meetingList, autoStart);
            }
            for (Meeting meeting : meetingList) {
                if (meeting != null) {
                    getInstance().addShownMeeting(meeting.getId());
                }
            }
        } else {
            YLog.e(TAG, "not login");
        }
    }


    /**
     * Wraps one non-null meeting in a list; a null meeting does nothing.
     */
    public static void openAlarmDialog(Context context, Meeting meeting, boolean autoStart) {
        YLog.i(TAG, "openAlarmDialog: ");
        if (!isCalendarGranted()) {
            return;
        }
        if (meeting != null) {
            ArrayList<Meeting> meetingList = new ArrayList<>();
            meetingList.add(meeting);
            openAlarmDialog(context, meetingList, autoStart);
        }
    }

    /*===========================================other===========================================*/

    public void addHadAlarmMeeting(String id) {
        // Makes hasCalendarEvent report an event for this id, so addCalendarEvent inserts none for
        // it.
        this.mHadAlarmMeetingIds.put(id, true);
    }

    /**
     * Copies a meeting into a MeetingPO for the local table. levelTime becomes alarmTime, the
     * DTSTART used for the provider event. If either argument is null, nothing is copied.
     */
    private void meetingBoToPo(MeetingPO meetingPO, Meeting meeting, long levelTime) {

        if (meetingPO == null || meeting == null) {
            return;
        }

        meetingPO.meetingId.setValue(meeting.getMeetingId());
        meetingPO.hasData.setValue(meeting.isHasData());
        meetingPO.scheduleId.setValue(meeting.getScheduledId());
        meetingPO.alarmTime.setValue(levelTime);

        meetingPO.timeBegin.setValue(meeting.getStartTime());
        meetingPO.timeEnd.setValue(meeting.getEndTime());
        meetingPO.subject.setValue(meeting.getTitle());

        meetingPO.number.setValue(meeting.getNumber());

        meetingPO.focusUri.setValue(meeting.getFoucusUri());
        meetingPO.organizer.setValue(meeting.getOrganizer());

        meetingPO.attendePin.setValue(meeting.getAttendePin());
        meetingPO.presenterPin.setValue(meeting.getPresenterPin());

        meetingPO.timeLastUpdate.setValue(meeting.getLastUpdateTime());
        meetingPO.reminderMinutesBeforeStart.setValue(meeting.getReminderMinutesBeforeStart());
        meetingPO.creationMinutesBeforeStart.setValue(meeting.getCreationMinutesBeforeStart());

        meetingPO.unread.setValue(meeting.isNew());
        meetingPO.ignoreShcedule.setValue(meeting.isIgnoreRemind());

        meetingPO.id.setValue(meeting.getId());

        meetingPO.state.setValue(meeting.getState());
        meetingPO.address.setValue(meeting.getAddress());
        meetingPO.expire.setValue(meeting.isExpire());
        meetingPO.canJoin.setValue(meeting.isCanJoin());
        meetingPO.note.setValue(meeting.getNote());

        meetingPO.dailyType.setValue(meeting.getDailyType());
        meetingPO.dayOfMonth.setValue(meeting.getDayOfMonth());
        meetingPO.dayOfWeek.setValue(meeting.getDayOfWeek());
        meetingPO.daysOfWeeks.setValue(meeting.getDaysOfWeeks());
        meetingPO.dayOfWeekIndex.setValue(meeting.getDayOfWeekIndex());

        meetingPO.interval.setValue(meeting.getInterval());
        meetingPO.monthOfYear.setValue(meeting.getMonthOfYear());
        meetingPO.recurrenceRange.setValue(meeting.getRecurrenceRange());
        meetingPO.hasNoEndDate.setValue(meeting.isHasData());

        meetingPO.occurrences.setValue(meeting.getOccurrences());
        meetingPO.rangeStartDate.setValue(meeting.getRangeStartDate());
        meetingPO.rangeEndDate.setValue(meeting.getRangeEndDate());

        meetingPO.titlePinyin.setValue(meeting.getTitlePinyin());
        meetingPO.formatTime.setValue(meeting.getFormatTime());

    }

    /**
     * Fills a meeting from a stored row, the reverse of meetingBoToPo. alarmTime and formatTime
     * are not read back into the meeting.
     */
    public static void meetingPoToBo(MeetingPO meetingPO, Meeting meeting) {

        if (meetingPO == null || meeting == null) {
            return;
        }
        meeting.setMeetingId(meetingPO.meetingId.getValue());
        meeting.setHasData(meetingPO.hasData.getValue());
        meeting.setScheduledId(meetingPO.scheduleId.getValue());

        meeting.setStartTime(meetingPO.timeBegin.getValue());
        meeting.setEndTime(meetingPO.timeEnd.getValue());
        meeting.setTitle(meetingPO.subject.getValue());

        meeting.setNumber(meetingPO.number.getValue());

        meeting.setFoucusUri(meetingPO.focusUri.getValue());
        meeting.setOrganizer(meetingPO.organizer.getValue());

        meeting.setAttendePin(meetingPO.attendePin.getValue());
        meeting.setPresenterPin(meetingPO.presenterPin.getValue());

        meeting.setLastUpdateTime(meetingPO.timeLastUpdate.getValue());
        meeting.setReminderMinutesBeforeStart(meetingPO.reminderMinutesBeforeStart.getValue());
        meeting.setCreationMinutesBeforeStart(meetingPO.creationMinutesBeforeStart.getValue());
        meeting.setNew(meetingPO.unread.getValue());
        meeting.setIgnoreRemind(meetingPO.ignoreShcedule.getValue());
        meeting.setId(meetingPO.id.getValue());
        meeting.setState(meetingPO.state.getValue());
        meeting.setAddress(meetingPO.address.getValue());
        meeting.setExpire(meetingPO.expire.getValue());
        meeting.setCanJoin(meetingPO.canJoin.getValue());
        meeting.setNote(meetingPO.note.getValue());

        meeting.setDailyType(meetingPO.dailyType.getValue());
        meeting.setDayOfMonth(meetingPO.dayOfMonth.getValue());
        meeting.setDayOfWeek(meetingPO.dayOfWeek.getValue());
        meeting.setDaysOfWeeks(meetingPO.daysOfWeeks.getValue());
        meeting.setDayOfWeekIndex(meetingPO.dayOfWeekIndex.getValue());

        meeting.setInterval(meetingPO.interval.getValue());
        meeting.setMonthOfYear(meetingPO.monthOfYear.getValue());
        meeting.setRecurrenceRange(meetingPO.recurrenceRange.getValue());
        meeting.setHasData(meetingPO.hasData.getValue());

        meeting.setOccurrences(meetingPO.occurrences.getValue());
        meeting.setRangeStartDate(meetingPO.rangeStartDate.getValue());
        meeting.setRangeEndDate(meetingPO.rangeEndDate.getValue());

        meeting.setTitlePinyin(meetingPO.titlePinyin.getValue());

    }

    private MeetingAlarmManager() {
        // Runs once, from getInstance, and creates the background-priority single thread behind
        // mExecutor.
        mExecutor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("MeetingAlarm", android.os.Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * Requires both read and write calendar permissions. With either missing, callers return
     * early, or return -1 or false.
     */
    private static boolean isCalendarGranted() {
        boolean isWriteCalendarGranted = PermissionHelper.isGranted(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_WRITE_CALENDAR.permission, AppWrapper.getApp());
        boolean isReadCalendarGranted = PermissionHelper.isGranted(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_READ_CALENDAR.permission, AppWrapper.getApp());
        YLog.i(TAG, "isCalenderGranded: isWriteCalendarGranted=" + isWriteCalendarGranted + " isReadCalendarGranted=" + isReadCalendarGranted);
        return isWriteCalendarGranted && isReadCalendarGranted;
    }

}
