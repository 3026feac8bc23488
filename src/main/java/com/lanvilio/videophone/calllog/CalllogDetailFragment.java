/*
 * Shows one call log in a side panel and acts on it: calls the number back by voice or video,
 * opens a new-contact form for it, deletes it after a confirm dialog, or closes the panel.
 * setCalllog may run before or after the view exists, and initFinish decides whether the views are
 * filled at once or later in onViewCreated. The fragment is the click listener for its own buttons
 * and for the dialog's buttons. It reports closing or deleting to an OnCloseListener. To remove
 * itself it looks up the tag "CalllogDetailFragment", which must match the tag used when it was
 * added.
 */
package com.lanvilio.videophone.calllog;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.contact.NewContactFragment;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.util.Utils;

public class CalllogDetailFragment extends Fragment implements OnClickListener {
	public static final String TAG = CalllogDetailFragment.class.getSimpleName();

	/**
	 * Passed to onClose; when the listener receives DETAIL_DELETE it reloads its data, and when it
	 * receives DETAIL_CLOSE it only clears the highlight.
	 */
	public static final String DETAIL_DELETE = "delete";
	public static final String DETAIL_CLOSE = "close";

	private ImageButton closeBtn;
	private ImageButton addBtn;
	private TextView name;
	private TextView number;
	private TextView agreement;
	private TextView duration;
	private TextView date;

	private AlertDialog dialog;
	private ImageButton deleteBtn;
	private ImageButton voiceBtn;
	private ImageButton videoBtn;

	private Calllog mCalllog;
	private NewContactFragment mNewContactFragment;
	private FragmentManager mFragmentManager;
	/**
	 * The views exist only after onViewCreated. Before that, setCalllog only stores the log and
	 * onViewCreated fills the views. If no log is set when the view is created, the views stay
	 * empty until setCalllog is called.
	 */
	private boolean initFinish = false;
	/**
	 * Optional; every call is null-checked, so the panel also works with no listener set.
	 */
	private OnCloseListener lsnr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calllog_detail_layout, container,
				false);

	}

	public static interface OnCloseListener {
		public void onClose(String tag);
	}

	public void setOnCloseListener(OnCloseListener lsnr) {
		this.lsnr = lsnr;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		closeBtn = (ImageButton) view.findViewById(R.id.calllog_close);
		closeBtn.setOnClickListener(this);

		deleteBtn = (ImageButton) view.findViewById(R.id.calllog_delete);
		deleteBtn.setOnClickListener(this);

		voiceBtn = (ImageButton) view.findViewById(R.id.cldetail_voc);
		voiceBtn.setOnClickListener(this);
		videoBtn = (ImageButton) view.findViewById(R.id.cldetail_vic);
		videoBtn.setOnClickListener(this);
		addBtn = (ImageButton) view.findViewById(R.id.calllog_add);
		addBtn.setOnClickListener(this);

		// Kept for the transactions that onClick and addNewContact open later.
		mFragmentManager = getFragmentManager();
		name = (TextView) view.findViewById(R.id.cldetai_name);
		number = (TextView) view.findViewById(R.id.cldetail_number);
		agreement = (TextView) view.findViewById(R.id.cldetail_agreement);
		duration = (TextView) view.findViewById(R.id.cldetail_duration);
		date = (TextView) view.findViewById(R.id.cldetail_date);
		// The views are filled before initFinish is set, so a log set earlier through setCalllog
		// appears as soon as the view is built.
		initData();
		initFinish = true;
	}

	public void setCalllog(Calllog mCalllog) {
		this.mCalllog = mCalllog;
		// Before the view exists the text views are null, so filling is put off until
		// onViewCreated.
		if (initFinish) {
			initData();
		}
	}

	public void initData() {
		if (mCalllog == null) {
			return;
		}
		number.setText(mCalllog.number);

		// protocol: 2 SIP, 1 H.323
		if (mCalllog.protocol == 2) {
			agreement.setText(R.string.sip);
		} else if (mCalllog.protocol == 1) {
			agreement.setText(R.string.h323);
		}
		date.setText(TimeUtils.getDate(mCalllog.createTime));
		duration.setText(Utils.toDurationString(mCalllog.duration));
		// An empty cached name means the number is not saved as a contact, so the add button is
		// shown; otherwise it is hidden.
		String contactName = ContactManager.getInstance().getCachedName(
				mCalllog.number);
		DebugLog.i(TAG, "name:" + mCalllog.getName());
		addBtn.setVisibility(contactName.isEmpty() ? View.VISIBLE : View.GONE);
		name.setText(mCalllog.getName());
	}

	/**
	 * Compares only the contact's first number with the log's number, so the contact must have at
	 * least one number. On a match it shows the contact's name and hides the add button.
	 */
	public void updateDetail(Contact mContact) {
		if (mCalllog == null) {
			return;
		}
		String num1 = mContact.numbers.get(0).number;
		if (num1.equals(mCalllog.number)) {
			name.setText(mContact.name.toString());
			addBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Removes this panel and then tells the listener DETAIL_CLOSE so that the row highlight is
		// cleared.
		case R.id.calllog_close:
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			removeDetailFragment(transaction);
			transaction.commit();
			if (lsnr != null) {
				lsnr.onClose(DETAIL_CLOSE);
			}
			break;
		case R.id.calllog_delete:
			deleteDialog();
			break;
		case R.id.calllog_add:
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			addNewContact(ft);
			ft.commit();
			break;
		case R.id.cldetail_voc:
			call(false);
			break;
		case R.id.cldetail_vic:
			call(true);
			break;
		// The dialog's close, cancel and OK buttons reach onClick through the dialog field, which
		// deleteDialog sets when it shows the dialog.
		case R.id.dialog_close:
			dialog.dismiss();
			break;
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		// Deletes the log, then tells the listener DETAIL_DELETE so that the list reloads, and
		// then removes the panel.
		case R.id.ok_btn:
			dialog.dismiss();
			if (mCalllog != null) {
				CalllogManager.getInstance().delete(mCalllog);
			}
			if (lsnr != null) {
				lsnr.onClose(DETAIL_DELETE);
			}
			FragmentTransaction mFt = mFragmentManager.beginTransaction();
			removeDetailFragment(mFt);
			mFt.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the confirm dialog from a custom layout and routes its buttons to this fragment's
	 * onClick; the result of show is kept so that onClick can dismiss it.
	 */
	public void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_dialog_show, null);
		ImageButton closeBtn = (ImageButton) layout
				.findViewById(R.id.dialog_close);
		closeBtn.setOnClickListener(this);
		TextView msgView = (TextView) layout.findViewById(R.id.dialog_msg);
		msgView.setText(R.string.calllog_del_msg);

		TextView cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(this);
		TextView okBtn = (TextView) layout.findViewById(R.id.ok_btn);
		okBtn.setText(R.string.confirm);
		okBtn.setOnClickListener(this);

		builder.setView(layout);
		dialog = builder.show();
	}

	public void removeDetailFragment(FragmentTransaction transaction) {
		Fragment fragment = mFragmentManager
				.findFragmentByTag("CalllogDetailFragment");
		// Removes the panel only while it is visible; otherwise the transaction is left unchanged.
		if (fragment != null && fragment.isVisible()) {
			transaction.remove(fragment);
		}

	}

	/**
	 * Adds the new-contact form to third_content and passes it the current log. The caller commits
	 * the transaction.
	 */
	public void addNewContact(FragmentTransaction transaction) {
		mNewContactFragment = new NewContactFragment();
		Fragment fragment = mFragmentManager
				.findFragmentByTag("ContactsFragment");
		if (fragment != null) {
			// When a fragment tagged "ContactsFragment" exists, it is cast to the add-contact
			// listener, so that fragment must implement that interface.
			mNewContactFragment
					.setOnAddContactListener((NewContactFragment.addContactListener) fragment);
		}
		transaction.add(R.id.third_content, mNewContactFragment,
				"NewContactFragment");
		mNewContactFragment.setCalllog(mCalllog);
	}

	public void call(boolean isVideoCall) {
		if (mCalllog == null) {
			return;
		}
		// Calls only when the network is available; otherwise it shows a toast and does nothing
		// else.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			CallUtils.startCall(getActivity(), mCalllog.number,
					isVideoCall);
		} else {
			Utils.toast(getActivity(), R.string.network_unavailable);
		}

	}
}
