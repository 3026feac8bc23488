/*
 * Shows the end-of-call screen: a headline for who ended the call and a second line with either
 * the call duration or a failure reason. The setters must be called before onCreateView, because
 * the texts are chosen only once while the view is inflated. For a failed call, mErrorCode picks
 * the reason, and code 1 defers to a per-protocol table keyed by mProtocol and mExtraCode. The
 * screen reports back through Listener after TIMEOUT milliseconds or at once on a tap; a tap
 * cancels the pending timer first.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.Utils;

public class HangupFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = HangupFragment.class.getSimpleName();

    public static final int TYPE_BY_ME = 0;
    public static final int TYPE_BY_HIM = 1;
    public static final int TYPE_FAILED = 2;
    /**
     * Not a type itself but the exclusive upper bound used by setHangupType's range check.
     */
    public static final int TYPE_MAX = 3;
    /**
     * Delay in milliseconds before the listener is told the screen timed out.
     */
    private static final long TIMEOUT = 3000;

    /**
     * Both the timer and a tap call onHangupFragmentTimeout, so the owner cannot tell the two
     * apart.
     */
    public interface Listener {
        public void onHangupFragmentTimeout();
    }

    private Listener mLsnr;
    private View mLayout;
    // Hangup info
    private int mHangupType;
    private int mDuration;
    private int mErrorCode;
    private int mProtocol;
    private int mExtraCode;

    /**
     * Does nothing when no listener has been set, so an owner that never calls setListener gets no
     * dismissal signal.
     */
    private Runnable mTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            if (mLsnr != null) {
                mLsnr.onHangupFragmentTimeout();
            }
        }
    };

    public void setListener(Listener lsnr) {
        mLsnr = lsnr;
    }

    public void setHangupType(int type) {
        // Only 0, 1 or 2 pass; for example 3 (TYPE_MAX) or -1 throws before the field is changed.
        if (type >= TYPE_MAX || type < 0) {
            throw new IllegalArgumentException("type >= TYPE_MAX || type < 0");
        }
        mHangupType = type;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Both values matter only when the error code set by setErrorCode is 1; otherwise showError
     * never reads them.
     */
    public void setExtraCode(int protocol, int errorCode) {
        mProtocol = protocol;
        mExtraCode = errorCode;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.hangup_fragment, null);
        mLayout.setOnClickListener(this);

        // Hangup
        TextView hangupText = (TextView) mLayout.findViewById(R.id.hangup);
        switch (mHangupType) {
            case TYPE_BY_ME:
                hangupText.setText(R.string.hangup_by_me);
                break;
            case TYPE_BY_HIM:
                hangupText.setText(R.string.hangup_by_him);
                break;
            case TYPE_FAILED:
                hangupText.setText(R.string.call_failed);
                break;
            default:
                break;
        }

        // Duration
        TextView durationText = (TextView) mLayout.findViewById(R.id.duration);
        // A failed call reuses the duration line to show the failure reason instead of a time.
        if (mHangupType == TYPE_FAILED) {
            showError(durationText);
        } else {
            durationText.setText(getString(R.string.hangup_duration, Utils.toDurationString(mDuration)));
        }

        // Timeout
        mLayout.postDelayed(mTimeoutCallback, TIMEOUT);
        return mLayout;
    }

    private void showError(TextView durationText) {
        // Set first as the fallback, so any error code without a case, such as 5 or 8, keeps this
        // text. A code-1 error whose protocol table has no match also keeps it.
        durationText.setText(R.string.unknown_error);

        switch (mErrorCode) {
            case 1:
                // The protocol-specific code tells more
                showExtraError(durationText);
                break;
            // Codes 2 and 3 both show the same text as a call ended by the local user.
            case 2:
            case 3:
                durationText.setText(R.string.hangup_by_me);
                break;
            case 4:
                durationText.setText(R.string.reason_timeout);
                break;
            case 6:
                durationText.setText(R.string.reason_unknown_protocol);
                break;
            case 7:
                durationText.setText(R.string.reason_no_usable_account);
                break;
            default:
                break;
        }
    }

    /**
     * Example: mErrorCode 1, mProtocol 2 and mExtraCode 486 select sip_end_by_busy_here. A
     * protocol other than 1 or 2 leaves the fallback text unchanged.
     */
    private void showExtraError(TextView durationText) {
        // Protocol 1 is H.323, protocol 2 is SIP
        if (mProtocol == 1) {
            // The listed codes are 0 through 29, plus 34; 30 to 33 and any others fall to default
            // and keep the fallback text.
            switch (mExtraCode) {
                case 0:
                    durationText.setText(R.string.h323_end_by_local_user);
                    break;
                case 1:
                    durationText.setText(R.string.h323_end_by_no_accept);
                    break;
                case 2:
                    durationText.setText(R.string.h323_end_by_answer_denied);
                    break;
                case 3:
                    durationText.setText(R.string.h323_end_by_remote_user);
                    break;
                case 4:
                    durationText.setText(R.string.h323_end_by_refusal);
                    break;
                case 5:
                    durationText.setText(R.string.h323_end_by_no_anwswer);
                    break;
                case 6:
                    durationText.setText(R.string.h323_end_by_caller_abort);
                    break;
                case 7:
                    durationText.setText(R.string.h323_end_by_transport_fail);
                    break;
                case 8:
                    durationText.setText(R.string.h323_end_by_connect_fail);
                    break;
                case 9:
                    durationText.setText(R.string.h323_end_by_gatekeeper);
                    break;
                case 10:
                    durationText.setText(R.string.h323_end_by_no_user);
                    break;
                case 11:
                    durationText.setText(R.string.h323_end_by_no_bandwidth);
                    break;
                case 12:
                    durationText.setText(R.string.h323_end_by_capability_exchange);
                    break;
                case 13:
                    durationText.setText(R.string.h323_end_by_call_forward);
                    break;
                case 14:
                    durationText.setText(R.string.h323_end_by_security_denial);
                    break;
                case 15:
                    durationText.setText(R.string.h323_end_by_local_busy);
                    break;
                case 16:
                    durationText.setText(R.string.h323_end_by_local_congestion);
                    break;
                case 17:
                    durationText.setText(R.string.h323_end_by_remote_busy);
                    break;
                case 18:
                    durationText.setText(R.string.h323_end_by_remote_congestion);
                    break;
                case 19:
                    durationText.setText(R.string.h323_end_by_unreachable);
                    break;
                case 20:
                    durationText.setText(R.string.h323_end_by_no_endpoint);
                    break;
                case 21:
                    durationText.setText(R.string.h323_end_by_host_offline);
                    break;
                case 22:
                    durationText.setText(R.string.h323_end_by_temporary_failure);
                    break;
                case 23:
                    durationText.setText(R.string.h323_end_by_q931_cause);
                    break;
                case 24:
                    durationText.setText(R.string.h323_end_by_duration_limit);
                    break;
                case 25:
                    durationText.setText(R.string.h323_end_by_invalid_conference_id);
                    break;
                case 26:
                    durationText.setText(R.string.h323_end_by_osp_refusal);
                    break;
                case 27:
                    durationText.setText(R.string.h323_end_by_invalid_number_format);
                    break;
                case 28:
                    durationText.setText(R.string.h323_end_by_unspecified_protocol);
                    break;
                case 29:
                    durationText.setText(R.string.h323_end_by_no_feature_support);
                    break;
                case 34:
                    durationText.setText(R.string.h323_end_by_param_error);
                    break;
                default:
                    break;
            }
        } else if (mProtocol == 2) {
            // The keys are status numbers in the 400 and 500 ranges, plus 1; unlisted numbers such
            // as 401 keep the fallback text.
            switch (mExtraCode) {
                case 400:
                    durationText.setText(R.string.sip_end_by_bad_request);
                    break;
                case 403:
                    durationText.setText(R.string.sip_end_by_forbidden);
                    break;
                case 404:
                    durationText.setText(R.string.sip_end_by_not_found);
                    break;
                case 405:
                    durationText.setText(R.string.sip_end_by_method_not_allowed);
                    break;
                case 406:
                    durationText.setText(R.string.sip_end_by_not_acceptable);
                    break;
                case 408:
                    durationText.setText(R.string.sip_end_by_request_timeout);
                    break;
                case 415:
                    durationText.setText(R.string.sip_end_by_unsupport_media_type);
                    break;
                case 416:
                    durationText.setText(R.string.sip_end_by_unsupport_uri_scheme);
                    break;
                case 420:
                    durationText.setText(R.string.sip_end_by_bad_extension);
                    break;
                case 433:
                    durationText.setText(R.string.sip_end_by_anonymity_disallowed);
                    break;
                case 480:
                    durationText.setText(R.string.sip_end_by_temporarily_unavailable);
                    break;
                case 481:
                    durationText.setText(R.string.sip_end_by_call_transaction_not_exist);
                    break;
                case 482:
                    durationText.setText(R.string.sip_end_by_loop_detected);
                    break;
                case 486:
                    durationText.setText(R.string.sip_end_by_busy_here);
                    break;
                case 488:
                    durationText.setText(R.string.sip_end_by_not_acceptable_here);
                    break;
                case 489:
                    durationText.setText(R.string.sip_end_by_bad_event);
                    break;
                case 491:
                    durationText.setText(R.string.sip_end_by_request_pending);
                    break;
                case 500:
                    durationText.setText(R.string.sip_end_by_internal_server_error);
                    break;
                case 502:
                    durationText.setText(R.string.sip_end_by_service_lost);
                    break;
                case 503:
                    durationText.setText(R.string.sip_end_by_service_unavailable);
                    break;
                case 1:
                    durationText.setText(R.string.sip_end_by_unknown_uri_scheme);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancels the pending timer so the listener is not called a second time after TIMEOUT;
        // each further tap still calls it again.
        mLayout.removeCallbacks(mTimeoutCallback);
        if (mLsnr != null) {
            mLsnr.onHangupFragmentTimeout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a timer that is still pending, so the listener is not called after the fragment
        // is destroyed.
        mLayout.removeCallbacks(mTimeoutCallback);
    }
}
