/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the call state machine, mute/hold flags, the call-log entry of every ended call, the
 * rule that callbacks come later through the engine's handler and only for the app's call.
 * Stand-in: signalling and the far end (it answers after ANSWER_DELAY_MS unless told otherwise,
 * and hangs up, holds, mutes or shares only when Engine.farEnd* is called), statistics figures.
 */
package ylLogic;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * States (TalkData.m_iCallState): 0 unplaced, 1 connecting, 2 ringback, 3 talking, 4 finished,
 * 5 ringing.
 * <pre>
 * outgoing: makeCall -> 1 (OnConnecting) --CONNECT_DELAY_MS--> 2 (OnRingBack)
 *           --ANSWER_DELAY_MS, far end answers--> 3 (OnCallEstablish)
 *           ringing RING_TIMEOUT_MS unanswered -> 4 OnCallFailed(4 timeout, 408 | H.323 5)
 * incoming: Engine.incoming -> 5 (OnIncomingCall); answer --ESTABLISH_DELAY_MS--> 3 (OnCallEstablish)
 *           refuseCall/hangup -> 4 OnCallFailed(2 refused, 603 | H.323 4), a missed call
 *           caller gives up after RING_TIMEOUT_MS -> 4 OnCallFailed(3 canceled, 487 | H.323 6), missed
 * established, then hangup or far-end hang-up -> 4 OnCallFinish(0, 0 | H.323 0 local / 3 remote)
 * not established, local hangup -> 4 OnCallFailed(3 canceled, 487 | H.323 0)
 * </pre>
 * Only "the app's call" (the one the app placed or was offered while idle) gets Finish/Fail
 * callbacks; an incoming call raised while another is going on is offered (OnIncomingCall) but
 * ends silently, leaving only its call-log entry.
 */
final class Calls {
    static final long CONNECT_DELAY_MS = 500;
    static final long ANSWER_DELAY_MS = 2000;
    static final long ESTABLISH_DELAY_MS = 300;
    static final long RING_TIMEOUT_MS = 60000;
    /** Ended calls kept for getCallData. */
    private static final int KEEP_ENDED = 16;

    static final int REASON_NO_ERROR = 0;
    static final int REASON_REFUSED = 2;
    static final int REASON_CANCELED = 3;
    static final int REASON_TIMEOUTED = 4;

    static final class Call {
        int id;
        String number;
        String displayName;
        int protocol;
        boolean video;
        boolean incoming;
        int state;
        long startSeconds;
        long establishedAt; // SystemClock.elapsedRealtime, 0 = never
        long endedAt;
        boolean answered;
        boolean ended;
        boolean mute;
        boolean videoMute;
        boolean farHold;
        boolean farMute;
        boolean share;
        boolean shutdownByLocal;
        /** Numbers invited into this call's conference (YMSConferenceAPI.inviteMembers). */
        final List<String> invited = new ArrayList<String>();
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, Call> sCalls = new LinkedHashMap<Integer, Call>();
    private static Call sCurrent;
    private static int sNextId = 1;
    private static boolean sFarEndAutoAnswer = true;

    private Calls() {
    }

    static void reset() {
        synchronized (LOCK) {
            sCalls.clear();
            sCurrent = null;
            sFarEndAutoAnswer = true;
        }
        Media.reset();
    }

    static void setFarEndAutoAnswer(boolean on) {
        synchronized (LOCK) {
            sFarEndAutoAnswer = on;
        }
    }

    static int currentCallId() {
        synchronized (LOCK) {
            return sCurrent == null ? 0 : sCurrent.id;
        }
    }

    /** The app's call while it is going on, else null (callers read it under no lock: a copy). */
    static TalkData current() {
        synchronized (LOCK) {
            return sCurrent == null ? null : snapshot(sCurrent);
        }
    }

    private static boolean live(Call c) {
        return c != null && !c.ended && sCalls.get(c.id) == c;
    }

    private static Call liveCall(int id) {
        Call c = sCalls.get(id);
        return live(c) ? c : null;
    }

    private static int resolveProtocol(int protocol) {
        return protocol == 1 ? 1 : 2;
    }

    private static Call newCall(String number, String name, boolean video, boolean incoming, int protocol) {
        Call c = new Call();
        c.id = sNextId++;
        c.number = number;
        c.video = video;
        c.incoming = incoming;
        c.protocol = protocol;
        c.startSeconds = System.currentTimeMillis() / 1000L;
        c.displayName = name;
        sCalls.put(c.id, c);
        return c;
    }

    private static String displayNameFor(String number, String offered) {
        if (offered != null && offered.trim().length() > 0) {
            return offered;
        }
        String contact = ContactStore.nameOf(number);
        if (contact != null) {
            return contact;
        }
        // A conference the server holds answers under its conference name, as the real one does;
        // the app tells a meeting by that name (CallManager.CONFERENCE_NAME_MARKS).
        List<String> members = YMSConferenceAPI.serverMembers(number);
        if (members != null && !members.isEmpty()) {
            String owner = ContactStore.nameOf(members.get(0));
            return (owner != null ? owner : members.get(0)) + "'s video conference";
        }
        return number;
    }

    // ---------------------------------------------------------------- calls from the app

    static int makeCall(int protocol, boolean video, String number) {
        if (number == null || number.trim().length() == 0) {
            YlLog.w(Engine.TAG, "makeCall: no number");
            return -1;
        }
        String num = number.trim();
        String name = displayNameFor(num, null);
        final Call c;
        synchronized (LOCK) {
            if (sCurrent != null && !sCurrent.ended) {
                YlLog.w(Engine.TAG, "makeCall: call " + sCurrent.id + " is going on");
                return 0;
            }
            c = newCall(num, name, video, false, resolveProtocol(protocol));
            c.state = 1;
            sCurrent = c;
        }
        YlLog.i(Engine.TAG, "makeCall " + c.id + " to " + num + (video ? " video" : " audio")
                + " protocol " + c.protocol);
        Media.onCallStarted();
        Engine.post(new Runnable() {
            @Override
            public void run() {
                TalkData d = snapshotIfIn(c, 1);
                TalkLogicEvent.CallOutEvent l = TalkListenerManager.sCallOut;
                if (d != null && l != null) {
                    l.OnConnecting(d);
                }
            }
        });
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                ringBack(c);
            }
        }, CONNECT_DELAY_MS);
        return c.id;
    }

    private static void ringBack(final Call c) {
        TalkData d;
        synchronized (LOCK) {
            if (!live(c) || c.state != 1) {
                return;
            }
            c.state = 2;
            d = snapshot(c);
        }
        TalkLogicEvent.CallOutEvent l = TalkListenerManager.sCallOut;
        if (l != null) {
            l.OnRingBack(d);
        }
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean answer;
                synchronized (LOCK) {
                    answer = sFarEndAutoAnswer && live(c) && c.state == 2;
                }
                if (answer) {
                    establish(c);
                }
            }
        }, ANSWER_DELAY_MS);
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean timeout;
                synchronized (LOCK) {
                    timeout = live(c) && c.state == 2;
                }
                if (timeout) {
                    YlLog.i(Engine.TAG, "call " + c.id + ": no answer");
                    end(c, REASON_TIMEOUTED, c.protocol == 1 ? 5 : 408);
                }
            }
        }, RING_TIMEOUT_MS);
    }

    /** Runs on the handler: the call is established and OnCallEstablish delivered. */
    private static void establish(Call c) {
        TalkData d;
        synchronized (LOCK) {
            if (!live(c) || c.state == 3) {
                return;
            }
            c.state = 3;
            c.establishedAt = SystemClock.elapsedRealtime();
            d = snapshot(c);
        }
        YlLog.i(Engine.TAG, "call " + c.id + " established");
        TalkLogicEvent.CallEstablishEvent l = TalkListenerManager.sCallEstablish;
        if (l != null && isCurrent(c)) {
            l.OnCallEstablish(d);
        }
        Media.refreshRemote();
    }

    /** A copy of c while it is live and in {@code state}, else null. */
    private static TalkData snapshotIfIn(Call c, int state) {
        synchronized (LOCK) {
            return live(c) && c.state == state ? snapshot(c) : null;
        }
    }

    private static boolean isCurrent(Call c) {
        synchronized (LOCK) {
            return c == sCurrent;
        }
    }

    static boolean answer(int id) {
        final Call c;
        synchronized (LOCK) {
            c = liveCall(id);
            if (c == null || !c.incoming || c.state != 5 || c.answered) {
                return false;
            }
            c.answered = true;
        }
        YlLog.i(Engine.TAG, "answer " + id);
        Media.onCallStarted();
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                establish(c);
            }
        }, ESTABLISH_DELAY_MS);
        return true;
    }

    static boolean refuseCall(int id) {
        Call c;
        synchronized (LOCK) {
            c = liveCall(id);
            if (c == null || !c.incoming || c.state != 5 || c.answered) {
                return false;
            }
            c.shutdownByLocal = true;
        }
        YlLog.i(Engine.TAG, "refuseCall " + id);
        end(c, REASON_REFUSED, c.protocol == 1 ? 4 : 603);
        return true;
    }

    static boolean hangup(int id) {
        Call c;
        int reason;
        int extra;
        synchronized (LOCK) {
            c = liveCall(id);
            if (c == null) {
                return false;
            }
            c.shutdownByLocal = true;
            if (c.state == 3) {
                reason = REASON_NO_ERROR;
                extra = 0;
            } else if (c.incoming && !c.answered) {
                reason = REASON_REFUSED;
                extra = c.protocol == 1 ? 4 : 603;
            } else {
                reason = REASON_CANCELED;
                extra = c.protocol == 1 ? 0 : 487;
            }
        }
        YlLog.i(Engine.TAG, "hangup " + id);
        end(c, reason, extra);
        return true;
    }

    static boolean setMute(int id, boolean mute) {
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null) {
                return false;
            }
            c.mute = mute;
        }
        return true;
    }

    static boolean setVideoMute(int id, boolean mute) {
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null) {
                return false;
            }
            c.videoMute = mute;
        }
        Media.setCaptureMuted(mute);
        return true;
    }

    static boolean sendDTMF(int id, char key) {
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null || c.state != 3) {
                return false;
            }
        }
        return Media.playDtmf(key);
    }

    static TalkData getCallData(int id) {
        synchronized (LOCK) {
            Call c = sCalls.get(id);
            return c == null ? null : snapshot(c);
        }
    }

    // ---------------------------------------------------------------- the far end (stand-in)

    static int incoming(String number, String name, boolean video) {
        if (number == null || number.trim().length() == 0) {
            return -1;
        }
        String num = number.trim();
        String display = displayNameFor(num, name);
        final Call c;
        final boolean offeredAsCurrent;
        synchronized (LOCK) {
            c = newCall(num, display, video, true, 2);
            c.state = 5;
            offeredAsCurrent = sCurrent == null || sCurrent.ended;
            if (offeredAsCurrent) {
                sCurrent = c;
            }
        }
        YlLog.i(Engine.TAG, "incoming call " + c.id + " from " + num + (video ? " video" : " audio")
                + (offeredAsCurrent ? "" : " while busy"));
        Engine.post(new Runnable() {
            @Override
            public void run() {
                TalkData d = snapshotIfIn(c, 5);
                TalkLogicEvent.CallInEvent l = TalkListenerManager.sCallIn;
                if (d != null && l != null) {
                    l.OnIncomingCall(d);
                }
            }
        });
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean giveUp;
                synchronized (LOCK) {
                    giveUp = live(c) && c.state == 5 && !c.answered;
                }
                if (giveUp) {
                    YlLog.i(Engine.TAG, "call " + c.id + ": caller gave up");
                    end(c, REASON_CANCELED, c.protocol == 1 ? 6 : 487);
                }
            }
        }, RING_TIMEOUT_MS);
        return c.id;
    }

    static boolean farEndHangup(int id) {
        Call c;
        int reason;
        int extra;
        synchronized (LOCK) {
            c = liveCall(id);
            if (c == null) {
                return false;
            }
            if (c.state == 3) {
                reason = REASON_NO_ERROR;
                extra = c.protocol == 1 ? 3 : 0;
            } else if (c.incoming) {
                reason = REASON_CANCELED;
                extra = c.protocol == 1 ? 6 : 487;
            } else {
                reason = REASON_REFUSED;
                extra = c.protocol == 1 ? 4 : 603;
            }
        }
        YlLog.i(Engine.TAG, "far end hangs up call " + id);
        end(c, reason, extra);
        return true;
    }

    static boolean farEndAnswer(int id) {
        final Call c;
        synchronized (LOCK) {
            c = liveCall(id);
            if (c == null || c.incoming || (c.state != 1 && c.state != 2)) {
                return false;
            }
        }
        Engine.post(new Runnable() {
            @Override
            public void run() {
                establish(c);
            }
        });
        return true;
    }

    static boolean farEndHold(int id, boolean hold) {
        final TalkData d;
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null || c.state != 3 || c.farHold == hold) {
                return false;
            }
            c.farHold = hold;
            d = snapshot(c);
            if (c != sCurrent) {
                return true;
            }
        }
        Engine.post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.RemoteHoldChangedEvent l = TalkListenerManager.sRemoteHold;
                if (l != null) {
                    l.OnRemoteHoldChanged(d);
                }
            }
        });
        Media.refreshRemote();
        return true;
    }

    static boolean farEndMute(int id, boolean mute) {
        final TalkData d;
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null || c.state != 3 || c.farMute == mute) {
                return false;
            }
            c.farMute = mute;
            d = snapshot(c);
            d.m_bMute = mute; // this event's m_bMute is the far end's mute
            if (c != sCurrent) {
                return true;
            }
        }
        Engine.post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.FarMuteEvent l = TalkListenerManager.sFarMute;
                if (l != null) {
                    l.OnFarMuteChanged(d);
                }
            }
        });
        return true;
    }

    static boolean farEndShare(final int id, final boolean share) {
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null || c.state != 3 || c.share == share) {
                return false;
            }
            c.share = share;
            if (c != sCurrent) {
                return true;
            }
        }
        Engine.post(new Runnable() {
            @Override
            public void run() {
                TalkLogicEvent.ScreenShareEvent l = TalkListenerManager.sScreenShare;
                if (l != null) {
                    if (share) {
                        l.OnScreenShareReceived(id);
                    } else {
                        l.OnScreenShareStop(id);
                    }
                }
            }
        });
        if (share) {
            Engine.videoSize(id, 4, 16.0 / 9.0);
        }
        Media.refreshRemote();
        return true;
    }

    static boolean currentIsSharing() {
        synchronized (LOCK) {
            return sCurrent != null && sCurrent.share;
        }
    }

    // ---------------------------------------------------------------- the end of a call

    /**
     * Ends c: state 4 at once (so getCallData tells the finish/fail handlers how it ended), then,
     * through the handler, OnCallFinish (it had been established) or OnCallFailed for the app's
     * call, and the call-log entry with OnMissCall / OnPhoneBookChanged.
     */
    private static void end(Call c, final int reason, final int extra) {
        final boolean wasEstablished;
        final boolean wasCurrent;
        final int id = c.id;
        synchronized (LOCK) {
            if (!live(c)) {
                return;
            }
            wasEstablished = c.state == 3;
            c.ended = true;
            c.endedAt = SystemClock.elapsedRealtime();
            c.state = 4;
            wasCurrent = c == sCurrent;
            if (wasCurrent) {
                sCurrent = null;
            }
            trimEnded();
        }
        YlLog.i(Engine.TAG, "call " + id + " ended, reason " + reason + " extra " + extra
                + (c.shutdownByLocal ? " (local)" : " (remote)"));
        if (wasCurrent) {
            Engine.post(new Runnable() {
                @Override
                public void run() {
                    if (wasEstablished) {
                        TalkLogicEvent.CallFinishEvent l = TalkListenerManager.sCallFinish;
                        if (l != null) {
                            l.OnCallFinish(id, reason, extra);
                        }
                    } else {
                        TalkLogicEvent.CallOutEvent l = TalkListenerManager.sCallOut;
                        if (l != null) {
                            l.OnCallFailed(id, reason, extra);
                        }
                    }
                }
            });
            Media.onCallEnded();
        }
        int type;
        if (!c.incoming) {
            type = 1;
        } else if (c.answered) {
            type = 2;
        } else {
            type = 4;
        }
        int duration = c.establishedAt > 0 ? (int) ((c.endedAt - c.establishedAt) / 1000L) : 0;
        String contactName = ContactStore.nameOf(c.number);
        CallLogStore.append(type, c.video, c.startSeconds, c.number,
                contactName != null ? contactName : c.displayName, duration, c.protocol);
    }

    private static void trimEnded() {
        List<Integer> ended = new ArrayList<Integer>();
        for (Call c : sCalls.values()) {
            if (c.ended) {
                ended.add(c.id);
            }
        }
        int extra = ended.size() - KEEP_ENDED;
        for (Iterator<Integer> it = ended.iterator(); it.hasNext() && extra > 0; extra--) {
            sCalls.remove(it.next());
        }
    }

    // ---------------------------------------------------------------- data

    private static TalkData snapshot(Call c) {
        TalkData d = new TalkData();
        boolean talking = c.state == 3;
        d.m_iCallID = c.id;
        d.m_iCallState = c.state;
        d.m_iProtocol = c.protocol;
        d.m_strRemoteDisplayName = c.displayName;
        d.m_strRemoteUserName = c.number;
        d.m_isAudioTalking = talking;
        d.m_isVideoTalking = talking && c.video;
        d.m_isTalking = talking;
        d.m_bHold = c.farHold;
        d.m_bMute = c.mute;
        d.m_bDND = false;
        d.m_isCallEncrypt = false;
        d.m_bShutdownByLocal = c.shutdownByLocal;
        return d;
    }

    /**
     * Figures for an established call (null otherwise), computed from the call: codecs by
     * protocol, video only for a video call, sending rates 0 while muted, receiving 0 while the
     * far end holds, jitter and losses from the elapsed time.
     */
    static TalkStatistics getCallStatistics(int id) {
        Call c;
        long elapsed;
        synchronized (LOCK) {
            Call found = sCalls.get(id);
            if (found == null || found.ended || found.state != 3) {
                return null;
            }
            c = found;
            elapsed = Math.max(0, (SystemClock.elapsedRealtime() - c.establishedAt) / 1000L);
        }
        boolean h323 = c.protocol == 1;
        boolean held = c.farHold;
        int seed = c.id;
        TalkStatistics s = new TalkStatistics();
        s.m_strName = c.displayName;
        s.m_strNumber = c.number;
        s.m_strProtocol = h323 ? "H.323" : "SIP";
        s.m_strUserAgent = "ylLogic stand-in far end";

        int audioRate = h323 ? 48 : 64;
        int audioSend = c.mute ? 0 : audioRate;
        int audioRecv = held || c.farMute ? 0 : audioRate;
        String audioCodec = h323 ? "G.722.1C" : "Opus";
        s.m_strAudioCodecRecv = audioCodec;
        s.m_strAudioCodecSend = audioCodec;
        s.m_strAudioBandwidthRecv = kbps(audioRecv);
        s.m_strAudioBandwidthSend = kbps(audioSend);
        s.m_strAudioSampleRateRecv = h323 ? "32 kHz" : "48 kHz";
        s.m_strAudioSampleRateSend = s.m_strAudioSampleRateRecv;
        s.m_strAudioJitterRecv = ms(1 + (int) ((elapsed + seed) % 4));
        s.m_strAudioJitterSend = ms(1 + (int) ((elapsed + 2 * seed) % 3));
        s.m_strAudioTotalLostRecv = String.valueOf(elapsed / 45);
        s.m_strAudioTotalLostSend = String.valueOf(elapsed / 60);
        s.m_strAudioLostPercentRecv = percent(((elapsed / 7) + seed) % 11 == 0 ? 1 : 0);
        s.m_strAudioLostPercentSend = percent(0);

        int videoRecv = 0;
        int videoSend = 0;
        if (c.video) {
            videoRecv = held ? 0 : 1024 - (int) ((elapsed * 37 + seed) % 96);
            videoSend = c.videoMute ? 0 : 1024 - (int) ((elapsed * 53 + seed) % 128);
            String res = Media.previewResolution();
            s.m_strVideoCodecRecv = "H.264";
            s.m_strVideoCodecSend = "H.264";
            s.m_strVideoBandwidthRecv = kbps(videoRecv);
            s.m_strVideoBandwidthSend = kbps(videoSend);
            s.m_strVideoResolutionRecv = held ? "" : "1280x720";
            s.m_strVideoResolutionSend = c.videoMute ? "" : res;
            s.m_strVideoFrameRateRecv = fps(held ? 0 : 30);
            s.m_strVideoFrameRateSend = fps(c.videoMute ? 0 : 30);
            s.m_strVideoJitterRecv = ms(3 + (int) ((elapsed + seed) % 6));
            s.m_strVideoJitterSend = ms(2 + (int) ((elapsed + seed) % 5));
            s.m_strVideoTotalLostRecv = String.valueOf(elapsed / 20);
            s.m_strVideoTotalLostSend = String.valueOf(elapsed / 30);
            s.m_strVideoLostPercentRecv = percent(((elapsed / 5) + seed) % 13 == 0 ? 1 : 0);
            s.m_strVideoLostPercentSend = percent(0);
        } else {
            s.m_strVideoCodecRecv = "";
            s.m_strVideoCodecSend = "";
            s.m_strVideoBandwidthRecv = "";
            s.m_strVideoBandwidthSend = "";
            s.m_strVideoResolutionRecv = "";
            s.m_strVideoResolutionSend = "";
            s.m_strVideoFrameRateRecv = "";
            s.m_strVideoFrameRateSend = "";
            s.m_strVideoJitterRecv = "";
            s.m_strVideoJitterSend = "";
            s.m_strVideoTotalLostRecv = "";
            s.m_strVideoTotalLostSend = "";
            s.m_strVideoLostPercentRecv = "";
            s.m_strVideoLostPercentSend = "";
        }

        int shareRecv = 0;
        if (c.share) {
            shareRecv = 512 - (int) ((elapsed * 29 + seed) % 64);
            s.m_strShareBandWidthRecv = kbps(shareRecv);
            s.m_strShareCodecRecv = "H.264";
            s.m_strShareFrameRateRecv = fps(5);
            s.m_strShareResolutionRecv = "1920x1080";
        } else {
            s.m_strShareBandWidthRecv = "";
            s.m_strShareCodecRecv = "";
            s.m_strShareFrameRateRecv = "";
            s.m_strShareResolutionRecv = "";
        }
        s.m_strTotalBandwidthRecv = kbps(audioRecv + videoRecv + shareRecv);
        s.m_strTotalBandwidthSend = kbps(audioSend + videoSend);
        return s;
    }

    private static String kbps(int v) {
        return v + " kb/s";
    }

    private static String ms(int v) {
        return v + " ms";
    }

    private static String fps(int v) {
        return v + " fps";
    }

    private static String percent(long v) {
        return String.format(Locale.ROOT, "%d%%", v);
    }

    /**
     * Members of the conference of call id: the far end and whoever was invited into the call;
     * none for an unknown or ended call.
     */
    static String[] members(int id) {
        synchronized (LOCK) {
            Call c = sCalls.get(id);
            if (c == null || c.ended) {
                return new String[0];
            }
            List<String> out = new ArrayList<String>();
            out.add(c.number);
            out.addAll(c.invited);
            return out.toArray(new String[out.size()]);
        }
    }

    /**
     * Invites numbers into the conference of established call id (the stand-in conference takes
     * them at once); false without such a call or without a number to invite.
     */
    static boolean invite(int id, String[] numbers) {
        if (numbers == null) {
            return false;
        }
        synchronized (LOCK) {
            Call c = liveCall(id);
            if (c == null || c.state != 3) {
                return false;
            }
            boolean any = false;
            for (String n : numbers) {
                if (n == null || n.trim().length() == 0) {
                    continue;
                }
                String num = n.trim();
                any = true;
                if (!num.equalsIgnoreCase(c.number) && !c.invited.contains(num)) {
                    c.invited.add(num);
                }
            }
            if (any) {
                YlLog.i(Engine.TAG, "call " + id + ": invited " + c.invited);
            }
            return any;
        }
    }
}
