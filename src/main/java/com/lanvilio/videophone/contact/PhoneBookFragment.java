/*
 * Shows the phone-book contacts in a list with pinned section headers and a side index bar, with
 * items addressed by section and offset. A tap opens the contact's details. A long press opens a
 * ConfirmDialog that offers deletion for type 0 contacts and copying the number for all others.
 * Deleting asks for confirmation again in a YDialog, releases the cached numbers, deletes the
 * contact and posts an event to reload the local list.
 */
package com.lanvilio.videophone.contact;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.SwipeRefreshFragment;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.view.ConfirmDialog;
import com.lanvilio.videophone.view.SideBar;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class PhoneBookFragment extends SwipeRefreshFragment {

	/**
	 * Items are fetched by section and offset, not by flat list position.
	 */
	protected ContactsAdapter mAdapter;
	private PinnedHeaderListView mContactListView;

	@Override
	protected void initView(View root) {
		mContactListView = (PinnedHeaderListView) root.findViewById(R.id.contacts_listview);
		final SideBar sideBar = (SideBar) root.findViewById(R.id.contacts_sidebar);
		sideBar.setTextView((TextView) root.findViewById(R.id.contacts_indi));
		mAdapter = new ContactsAdapter();
		mContactListView.setAdapter(mAdapter);
		sideBar.bindToListView(mContactListView);
		mContactListView.setCanSwipe(false);
		// The list shows this layout whenever the adapter has no items.
		mContactListView.setEmptyView(root.findViewById(R.id.layout_empty));
		mContactListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
				View view,
				int position,
				int offset,
				long id) {
				// Here position is the section index, which is why onListItemClick names it
				// section.
				onListItemClick(parent, view, position, offset, id);
			}

			@Override
			public void onSectionClick(AdapterView<?> listview, View itemView, int sectionIndex, long id) {
			}
		});

		mContactListView.setOnItemLongClickListener(new PinnedHeaderListView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
				View view,
				final int position,
				int offset,
				long id) {
				// position is the section and offset is the row within it, as in a normal click.
				final Contact contact = (Contact) mAdapter.getItem(position, offset);
				// Type 0 contacts can be deleted; others only offer copying the number
				if (contact.getType() == 0) {
					ConfirmDialog.createBuilder(mActivity).setConfirmButtonTitle(R.string.delete_contact)
						.setCancelableOnTouchOutside(true).setListener(new ConfirmDialog.ConfirmDialogListener() {
							@Override
							public void onConfirm(ConfirmDialog dialog, boolean status) {
								// A contact with id 0 is ignored, so confirming does nothing for
								// it.
								if (contact != null && contact.getId() != 0) {
									deleteContact(contact);
								}
							}
						}).create().show(getFragmentManager());
				} else {
					ConfirmDialog.createBuilder(mActivity).setConfirmButtonTitle(R.string.copy_contact_number)
						.setCancelableOnTouchOutside(true).setListener(new ConfirmDialog.ConfirmDialogListener() {
							@Override
							public void onConfirm(ConfirmDialog dialog, boolean status) {
								if (contact != null && contact.getId() != 0) {
									ClipboardManager cm = (ClipboardManager) mActivity
											.getSystemService(Context.CLIPBOARD_SERVICE);
									// Only the serial number is copied, not the entries in the
									// numbers list.
									cm.setText(contact.getSerialNumber());
									ToastUtil.toast(mActivity, mActivity.getString(R.string.had_copy));
								}
							}
						}).create().show(getFragmentManager());
				}
				// Returning true consumes the long press so that the normal click does not also
				// fire.
				return true;
			}
		});
		mContactListView.setOnScrollListener(new SwipeRefreshListViewOnScrollListener());
	}

	private void onListItemClick(final AdapterView<?> parent,
		final View view,
		final int section,
		final int offset,
		final long id) {
		final Contact contact = (Contact) mAdapter.getItem(section, offset);
		ContactDetailActivity.launcher(this, contact);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_contacts_phone_book;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1002 for request 1001 with data is forwarded; if the "number" extra is
		// missing, the event is still posted with null.
		if (resultCode == 1002
				&& requestCode == 1001) {
			if (data != null) {
				String number = data.getStringExtra("number");
				AppRuntime.getInstance().postEvent(UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT, new String[]{number});
			}
		}
	}

	private void deleteContact(final Contact contact) {
		final YDialog dialog = new YDialog(getActivity());
		dialog.setMessage(R.string.confirm_delete_contact);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each non-empty number's cache is released before the delete; empty numbers are
				// skipped.
				for (Contact.NumberItem item : contact.getNumbers()) {
					if (!TextUtils.isEmpty(item.number)) {
						ContactManager.getInstance().releaseCache(item.number);
					}
				}
				ContactManager.getInstance().delete(contact);
				// The list is not edited here; it refreshes through the reload event posted after
				// the delete.
				AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_LOCAL_LIST);
				ToastUtil.toast(mActivity, getString(R.string.delete_contact_success));
			}
		});
		dialog.show();
	}
}
