/*
 * Holds the state of one call: its id, protocol, direction, far-end names, timing and talk flags.
 * It also holds integer codes for why a call ended, under H.323, under SIP, or as a generic
 * reason. Two sessions are equal when their mId matches, and hashCode returns that same id, so a
 * session can be found in a set or map by id whatever its other fields hold. getFitDisplayName
 * looks up the remote user name in ContactManager's name cache and falls back to the display name
 * the far end sent.
 */
package com.lanvilio.common.data;

import com.lanvilio.common.ContactManager;

public class CallSession {
    /**
     * H.323 end reasons run from 0 to 34 with no gaps, so they can index an array of size
     * H323_NUM_CALL_END_REASONS.
     */
    public static final int H323_END_BY_LOCAL_USER = 0;
    public static final int H323_END_BY_NO_ACCEPT = 1;
    public static final int H323_END_BY_ANSWER_DENIED = 2;
    public static final int H323_END_BY_REMOTE_USER = 3;
    public static final int H323_END_BY_REFUSAL = 4;
    public static final int H323_END_BY_NO_ANWSWER = 5;
    public static final int H323_END_BY_CALLER_ABORT = 6;
    public static final int H323_END_BY_TRANSPORT_FAIL = 7;
    public static final int H323_END_BY_CONNECT_FAIL = 8;
    public static final int H323_END_BY_GATE_KEEPER = 9;
    public static final int H323_END_BY_NO_USER = 10;
    public static final int H323_END_BY_NO_BANDWIDTH = 11;
    public static final int H323_END_BY_CAPABILITY_EXCHANGE = 12;
    public static final int H323_END_BY_CALL_FORWARD = 13;
    public static final int H323_END_BY_SECURITY_DENIAL = 14;
    public static final int H323_END_BY_LOCAL_BUSY = 15;
    public static final int H323_END_BY_LOCAL_CONGESTION = 16;
    public static final int H323_END_BY_REMOTE_BUSY = 17;
    public static final int H323_END_BY_REMOTE_CONGESTION = 18;
    public static final int H323_END_BY_UNREACHABLE = 19;
    public static final int H323_END_BY_NO_ENDPOINT = 20;
    public static final int H323_END_BY_HOST_OFFLINE = 21;
    public static final int H323_END_BY_TEMPORARY_FAILURE = 22;
    public static final int H323_END_BY_Q931_CAUSE = 23;
    public static final int H323_END_BY_DURATION_LIMIT = 24;
    public static final int H323_END_BY_INVALID_CONFERENCE_ID = 25;
    public static final int H323_END_BY_OSP_REFUSAL = 26;
    public static final int H323_END_BY_INVALID_NUMBER_FORMAT = 27;
    public static final int H323_END_BY_UNSPECIFIED_PORTOCOL = 28;
    public static final int H323_END_BY_NO_FEATURE_SUPPORT = 29;
    public static final int H323_END_BY_INFOMATION_ELE_MISSING = 30;
    public static final int H323_END_BY_COMPAT_STATE_ERROR = 31;
    public static final int H323_END_BY_INVALID_INFOMATION = 32;
    public static final int H323_END_BY_TIMER_EXPIRY = 33;
    public static final int H323_END_BY_PARAM_ERROR = 34;

    /**
     * One past the last H.323 reason (34), so it also counts them.
     */
    public static final int H323_NUM_CALL_END_REASONS = 35;

    /**
     * Codes 0 and 1 are local SIP reasons; the codes from 400 up reuse SIP response status codes
     * (4xx request failures, 5xx server failures, 603 Decline).
     */
    public static final int VoipSIPEndedByUnknownReason = 0;
    public static final int VoipSIPEndedByUnknownUriScheme = 1;

    public static final int VoipSIPEndedByBadRequest = 400;
    public static final int VoipSIPEndedByForbidden = 403;
    public static final int VoipSIPEndedByNotFound = 404;
    public static final int VoipSIPEndedByMethodNotAllowed = 405;
    public static final int VoipSIPEndedByNotAcceptable = 406;
    public static final int VoipSIPEndedByRequestTimeOut = 408;
    public static final int VoipSIPEndedByBadExtension = 420;
    public static final int VoipSIPEndedByAnonymityDisallowed = 433;
    public static final int VoipSIPEndedByUnsupportedMediaType = 415;
    public static final int VoipSIPEndedByUnsupportedUriScheme = 416;
    public static final int VoipSIPEndedByCallTransactionDoesNotExist = 481;
    public static final int VoipSIPEndedByLoopDetected = 482;
    public static final int VoipSIPEndedByTemporarilyUnavailable = 480;
    public static final int VoipSIPEndedByBusyHere = 486;
    public static final int VoipSIPEndedByNotAcceptableHere = 488;
    public static final int VoipSIPEndedByBadEvent = 489;
    public static final int VoipSIPEndedByRequestPending = 491;

    public static final int VoipSIPEndedByDecline = 603;

    public static final int VoipSIPEndedByInternalServerError = 500;
    public static final int VoipSIPEndedByServiceUnavailable = 503;
    public static final int VoipSIPEndedByServiceLost = 502;

    /**
     * One past the largest SIP code here (603), so a table indexed directly by these codes needs
     * 604 slots.
     */
    public static final int VoipSIPNumCallEndReasons = 604;

    /**
     * Protocol-independent reasons; -1 is the only negative one and means unknown.
     */
    public static final int REASON_UNKNOWN = -1;
    public static final int REASON_NO_ERROR = 0;
    public static final int REASON_FAILED = 1;
    public static final int REASON_REFUSED = 2;
    public static final int REASON_CANCELED = 3;
    public static final int REASON_TIMEOUTED = 4;
    public static final int REASON_SESSION_OVER_FLOW = 5;
    public static final int REASON_UNKNOW_PROTOCOL = 6;
    public static final int REASON_NO_USABLE_ACCOUNT = 7;
    public static final int REASON_CRASHED = 8;

    /**
     * Sole input to equals and hashCode, so it must not change while the session is held in a
     * hash-based collection.
     */
    public int mId;
    public int protocol;
    /**
     * Holds one of the STATE_ constants below.
     */
    public int state;
    public boolean isIncoming; //是否呼入
    public String remoteUserName;
    public String remoteDisplayName;
    /**
     * The far end's name as it presents itself: the display name, else the user name.
     */
    public String remoteName;
    /**
     * True once the call turned out to be a conference (see CallManager.isMeeting).
     */
    public boolean isConference;
    public long establishTimeMills;
    public boolean isAudioTalking;
    public boolean isVideoTalking;
    public boolean isHold;
    public boolean isMute;
    public boolean isEncrypt;
    public boolean isDND;
    public boolean isTalking;
    public boolean hangupByMe;

    public static final int STATE_UNPLACED = 0; // The call has not been initiated yet.
    public static final int STATE_CONNECTING = 1; // The call is attempting to make contact with the remote site.
    public static final int STATE_RINGBACK = 2; // The call has been placed, but not yet answered.
    public static final int STATE_TALKING = 3; // The call is currently established.
    public static final int STATE_FINISHED = 4; // The call has been cleared.
    public static final int STATE_RINGING = 5; // This call is ringing (while muted)
    /**
     * Lies outside the 0 to 5 range of real states.
     */
    public static final int STATE_UNKNOWN = -1;

    public int getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, so equals never throws.
        if (!(obj instanceof CallSession)) {
            return false;
        }
        return ((CallSession) obj).mId == mId;
    }

    /**
     * Example: if the cache holds "Alice" for remoteUserName, "Alice" is returned; if it gives an
     * empty string, remoteDisplayName is returned as is, even when that is empty or null.
     */
    public String getFitDisplayName() {
        // Precondition: the cache must return a non-null string, empty when it has no name,
        // because isEmpty is called on the result directly.
        String name = ContactManager.getInstance().getCachedName(remoteUserName);
        if (name.isEmpty()) {
            name = remoteDisplayName;
        }
        return name;
    }
}
