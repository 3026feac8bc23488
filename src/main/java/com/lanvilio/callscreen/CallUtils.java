package com.lanvilio.callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.ConferenceHistory;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.util.WebUriIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ylLogic.YMSConferenceAPI;

/**
 * Entry points of the call screen: each places or answers the call through
 * com.lanvilio.common.CallManager, then opens CallActivity (a new task, no extras), which builds
 * its screen from the CallManager state.
 */
public class CallUtils {
    private static final String TAG = "CallUtils";

    /**
     * Protocol of CallManager.call that lets the engine choose (H.323 or SIP).
     */
    public static final int PROTOCOL_AUTO = Calllog.PROTOCOL_AUTO;

    public static void startCall(Context context, String number) {
        startCall(context, number, true);
    }

    public static void startCall(Context context, String number, boolean isVideo) {
        startCall(context, number, isVideo, PROTOCOL_AUTO);
    }

    /**
     * A video call to number with the given protocol (0 or 3 auto, 1 H.323, 2 SIP).
     */
    public static void startCall(Context context, String number, int protocol) {
        startCall(context, number, true, protocol);
    }

    /**
     * Without a network only a toast is shown and no call is placed. While another call is up the
     * call screen is brought back instead.
     */
    public static void startCall(Context context, String number, boolean isVideo, int protocol) {
        placeCall(context, number, isVideo, protocol);
    }

    /**
     * Places the call and opens the call screen; false when nothing was placed.
     */
    private static boolean placeCall(Context context, String number, boolean isVideo, int protocol) {
        YLog.i(TAG, "startCall " + number + " isVideo:" + isVideo + " protocol:" + protocol);
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim())) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Utils.toast(context, R.string.network_unavailable);
            return false;
        }
        CallManager manager = CallManager.getInstance();
        if (manager.isBusy()) {
            YLog.e(TAG, "startCall while busy, back to the call screen");
            openCallActivity(context);
            return false;
        }
        // A protocol outside 1 (H.323) and 2 (SIP) lets the engine choose.
        if (protocol != Calllog.PROTOCOL_H323 && protocol != Calllog.PROTOCOL_SIP) {
            protocol = PROTOCOL_AUTO;
        }
        int callId = manager.call(number.trim(), protocol, isVideo);
        if (callId <= 0) {
            YLog.e(TAG, "startCall failed " + callId);
            Utils.toast(context, R.string.call_failed);
            return false;
        }
        CallSession session = manager.getCurrentSession();
        if (session != null && TextUtils.isEmpty(session.remoteUserName)) {
            session.remoteUserName = number.trim();
        }
        openCallActivity(context);
        return true;
    }

    /**
     * Calls back a call-log entry with its number, protocol and stream type.
     */
    public static void startReCall(Context context, Calllog calllog) {
        if (calllog == null) {
            return;
        }
        startReCall(context, calllog, calllog.isVideoTalk);
    }

    public static void startReCall(Context context, Calllog calllog, boolean isVideo) {
        if (calllog == null) {
            return;
        }
        startCall(context, calllog.number, isVideo, calllog.protocol);
    }

    /**
     * Joins a scheduled meeting: its number is dialled, or its focus URI when it has no number.
     * The title is shown on the call screen in place of the number.
     */
    public static void joinMeeting(Context context, String number, String focusUri, String title,
                                   String meetingId, boolean isVideo) {
        YLog.i(TAG, "joinMeeting " + meetingId + " number:" + number + " uri:" + focusUri);
        String dial = !TextUtils.isEmpty(number) ? number : focusUri;
        if (TextUtils.isEmpty(dial)) {
            Utils.toast(context, R.string.call_failed);
            return;
        }
        if (CallManager.getInstance().isBusy()) {
            placeCall(context, dial, isVideo, PROTOCOL_AUTO);
            return;
        }
        UiCache.instance().setMeetingTitle(title);
        if (!placeCall(context, dial, isVideo, PROTOCOL_AUTO)) {
            UiCache.instance().setMeetingTitle(null);
        }
    }

    /**
     * Joins a meeting by its id: dials "id**password@server" (password and server only when
     * given). The camera choice is set as the call is placed, the microphone's once the call is up.
     *
     * @param name       the name to show to the other members; used as the site name when set
     * @param serverType "cloud" or "yms"
     */
    public static void joinMeetingById(Context context, String id, String pwd, String name,
                                       String server, boolean cameraOpen, boolean micOpen,
                                       String serverType) {
        YLog.i(TAG, "joinMeetingById " + id + " server:" + server + " type:" + serverType
                + " camera:" + cameraOpen + " mic:" + micOpen);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        StringBuilder dial = new StringBuilder(id.trim());
        if (!TextUtils.isEmpty(pwd)) {
            dial.append("**").append(pwd.trim());
        }
        if (!TextUtils.isEmpty(server)) {
            dial.append('@').append(server.trim());
        }
        CallSetting setting = TextUtils.isEmpty(name) ? null : SettingsManager.getInstance().getCallSetting();
        if (setting != null) {
            setting.siteName = name.trim();
            SettingsManager.getInstance().setCallSetting(setting);
        }
        // Joins through a server always use SIP.
        int protocol = TextUtils.isEmpty(server) ? PROTOCOL_AUTO : Calllog.PROTOCOL_SIP;
        if (CallManager.getInstance().isBusy()) {
            placeCall(context, dial.toString(), true, protocol);
            return;
        }
        UiCache cache = UiCache.instance();
        cache.setJoinMedia(cameraOpen, micOpen);
        cache.setMeetingTitle(id.trim());
        if (!placeCall(context, dial.toString(), true, protocol)) {
            cache.setJoinMedia(true, true);
            cache.setMeetingTitle(null);
            return;
        }
        // The camera choice holds for this call both ways, even after a call that stopped the camera.
        CallManager.getInstance().setLocalVideoEnabled(cameraOpen);
        // a joined ID goes to the history MeetingJoinActivity offers
        ScheduleManager.getInstance().addConfIDHistory(new ConferenceHistory(id.trim(), pwd, server, serverType,
                cameraOpen, micOpen));
    }

    /**
     * True during a meeting call: one joined as a meeting (its title is kept) or a call that
     * became a conference.
     */
    public static boolean isMeetingCall() {
        CallSession session = CallManager.getInstance().getCurrentSession();
        return session != null && !TextUtils.isEmpty(session.remoteUserName)
                && (UiCache.instance().getMeetingTitle() != null || CallManager.getInstance().isMeeting());
    }

    /**
     * The meeting of the current call as the share text needs it, or null when the call is no
     * meeting. The dialled "id**password@server" gives id, password and server; a kept scheduled
     * meeting with that number gives subject, time and password; the cloud account's server
     * makes the join link.
     */
    public static ConferenceInfo getConferenceInfo() {
        if (!isMeetingCall()) {
            return null;
        }
        CallSession session = CallManager.getInstance().getCurrentSession();
        String title = UiCache.instance().getMeetingTitle();
        String dial = session.remoteUserName;
        String server = dial.contains("@") ? dial.substring(dial.indexOf('@') + 1) : null;
        dial = dial.contains("@") ? dial.substring(0, dial.indexOf('@')) : dial;
        String pwd = dial.contains("**") ? dial.substring(dial.indexOf("**") + 2) : null;
        String id = dial.contains("**") ? dial.substring(0, dial.indexOf("**")) : dial;
        ConferenceInfo info = new ConferenceInfo();
        info.setId(id);
        info.setSubject(title != null ? title : session.remoteName);
        info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(session.establishTimeMills > 0 ? session.establishTimeMills : System.currentTimeMillis())));
        Meeting meeting = ScheduleManager.getInstance().getMeetingByNumber(id);
        if (meeting != null) {
            info.setSubject(meeting.getTitle());
            info.setTime(meeting.formatDetailTime());
            pwd = pwd != null ? pwd : meeting.getAttendePin();
        }
        info.setPassWord(pwd != null ? pwd : "");
        CloudManager cloud = CloudManager.getInstance();
        boolean cloudLogin = SettingsManager.getInstance().isCloudLogin();
        boolean yms = cloudLogin ? cloud.isUsingYmsAccount() : "yms".equals(Constant.getLastMeetServerType());
        if (server == null && cloudLogin) {
            server = cloud.getCloudServer(SettingsManager.getInstance().getCloudProfile().userNumber, yms);
        }
        info.setInYmsServer(yms);
        info.setOutsideServerIp(server);
        if (!TextUtils.isEmpty(server)) {
            Uri.Builder link = new Uri.Builder().scheme("https").authority(server)
                    .appendPath(WebUriIntent.JOIN_CONFERENCE)
                    .appendQueryParameter("number", id).appendQueryParameter("server_type", yms ? "yms" : "cloud");
            info.setUrl(link.build().toString());
        }
        return info;
    }

    /**
     * Starts a meeting with the chosen contacts or organisation members (items of any other type
     * and entries without a number are skipped): the server makes a conference of them and it is
     * called; without the meeting service the first member is called and the others are invited
     * once the call is up.
     */
    public static void startMeeting(final Activity activity, List<?> members, final boolean isVideo) {
        List<String> numbers = new ArrayList<>();
        if (members != null) {
            for (Object o : members) {
                if (o instanceof Contact) {
                    String number = firstNumber((Contact) o);
                    if (!TextUtils.isEmpty(number) && !numbers.contains(number)) {
                        numbers.add(number);
                    }
                }
            }
        }
        YLog.i(TAG, "startMeeting " + numbers);
        if (numbers.isEmpty()) {
            Utils.toast(activity, R.string.call_failed);
            return;
        }
        TalkManager.getInstance().postTalkEvent(ExternalInterface.EVENT_MEET_NOW_BUILDING, null);
        if (ScheduleManager.getInstance().isSupportMeeting()) {
            final List<String> invited = numbers;
            ThreadPool.post(new Job<String>("createConference") {
                @Override
                public String run() {
                    return ScheduleManager.getInstance().createConference(
                            activity.getString(R.string.meeting_go), invited);
                }

                @Override
                public void finish(String conference) {
                    if (TextUtils.isEmpty(conference)) {
                        Utils.toast(activity, R.string.call_failed);
                        return;
                    }
                    placeCall(activity, conference, isVideo, PROTOCOL_AUTO);
                }
            });
            return;
        }
        if (CallManager.getInstance().isBusy()) {
            placeCall(activity, numbers.get(0), isVideo, PROTOCOL_AUTO);
            return;
        }
        if (numbers.size() > 1) {
            UiCache.instance().setPendingInvite(
                    numbers.subList(1, numbers.size()).toArray(new String[numbers.size() - 1]));
        }
        if (!placeCall(activity, numbers.get(0), isVideo, PROTOCOL_AUTO)) {
            UiCache.instance().setPendingInvite(null);
        }
    }

    private static String firstNumber(Contact contact) {
        List<Contact.NumberItem> items = contact.getNumbers();
        if (items != null) {
            for (Contact.NumberItem item : items) {
                if (item != null && !TextUtils.isEmpty(item.number)) {
                    return item.number;
                }
            }
        }
        return null;
    }

    /**
     * Invites numbers into the conference of the current call; false without a call or when the
     * engine refuses.
     */
    public static boolean inviteToCurrentCall(String[] numbers) {
        CallSession session = CallManager.getInstance().getCurrentSession();
        if (session == null || numbers == null || numbers.length == 0) {
            YLog.e(TAG, "inviteToCurrentCall: no call or nobody to invite");
            return false;
        }
        boolean result = YMSConferenceAPI.inviteMembers(String.valueOf(session.getId()), numbers);
        YLog.i(TAG, "inviteToCurrentCall " + numbers.length + " result:" + result);
        return result;
    }

    /**
     * An incoming call rings (BackgroundService): opens the call screen, or answers at once when
     * auto-answer is on (developer setting).
     */
    public static void incoming(Context context) {
        CallManager manager = CallManager.getInstance();
        CallSession session = manager.getCurrentSession();
        YLog.i(TAG, "incoming " + (session != null ? session.remoteUserName : null));
        if (session == null) {
            return;
        }
        if (SettingsManager.getInstance().isAutoAnswer() && manager.isIncoming()) {
            YLog.i(TAG, "auto answer " + session.getId());
            manager.answer(session.getId());
        }
        openCallActivity(context);
    }

    /**
     * Opens (or brings back) the call screen.
     */
    public static void openCallActivity(Context context) {
        Intent intent = new Intent(context, CallActivity.class);
        // Required when the context is not an Activity, because startActivity without this flag
        // then throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
