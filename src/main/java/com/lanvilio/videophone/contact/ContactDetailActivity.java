/*
 * Shows one contact's details: an avatar picked by contact type, the translated name, and one row
 * per phone number with video and audio call actions. The contact arrives parceled in the launch
 * intent under "data", or is fetched by "orgNodeId" through ContactManager. Org-node change
 * notifications post MSG_RELOAD_CONTACT to a Handler, and handleMessage runs the reload, which
 * rebuilds the views through initData. A result with request code 1000 either replaces the shown
 * contact or closes the screen, and finish hands the contact back to the caller. Every call path
 * ends in call(), which checks the number and the network before dialing.
 */
package com.lanvilio.videophone.contact;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.TranslateUtils;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.listener.OrgListener;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.view.ActionSheet;
import com.lanvilio.videophone.view.BubbleWindow;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends TitleBarActivity implements View.OnClickListener, View.OnLongClickListener, Handler.Callback {

    public static final String TAG = "ContactDetailActivity";

    /**
     * Request code used by every launcher overload, so the caller's onActivityResult can recognise
     * results from this screen.
     */
    public static final int REQ_CODE = 1001;
    /**
     * Extras and result code set only by the long-press "edit" bubble; BUBBLE_RESULT_CODE lets the
     * caller tell that exit apart from the RESULT_OK set in finish.
     */
    public static final String KEY_NUMBER = "number";
    public static final String KEY_FINISH = "finish";
    public static final int BUBBLE_RESULT_CODE = 1002;

    /**
     * Handler message that triggers reloadContactData; it is sent only by mOrgListener.
     */
    public static final int MSG_RELOAD_CONTACT = 201;

    /**
     * The contact being displayed. After onCreateCustom it is non-null, because a placeholder is
     * created when the intent carries none, unless restored state replaces it with null.
     */
    private Contact mContact;

    /**
     * Org node id from the intent, or null when launched with a contact only; reloadContactData
     * then does nothing.
     */
    private String mUserId;

    private TextView mTvName;
    private ImageView mIvHead;
    private ViewGroup mLayoutNumbers;

    /**
     * Set only in onActivityResult when a returned result changes or closes the contact; finish
     * returns the contact only when this is true.
     */
    private boolean isDataChange = false;
    /**
     * True only while the edit bubble calls finish, so finish does not overwrite the
     * BUBBLE_RESULT_CODE result with RESULT_OK.
     */
    private boolean isContactEdit = false;

    private Handler mHandler;

    /**
     * Org changes are ignored while the call screen is showing. Otherwise the listener posts a
     * message instead of reloading directly, so the reload starts on the thread of the Handler
     * created in onCreateCustom.
     */
    private OrgListener mOrgListener = new OrgListener() {
        @Override
        public void orgNodeChanged() {
            super.orgNodeChanged();
            if (CallActivity.isShowing()) {
                return;
            }
            mHandler.sendEmptyMessage(MSG_RELOAD_CONTACT);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELOAD_CONTACT:
                reloadContactData();
                break;
        }
        return false;
    }

    /**
     * Rebuilds mContact from the org node fetched by mUserId. Only the node's single number is
     * kept, as entry 0, and the UI is then rebuilt. A null node or a failure leaves the current
     * contact and views unchanged.
     */
    private void reloadContactData() {
        if (TextUtils.isEmpty(mUserId)) {
            return;
        }
        ContactManager.getInstance().getUserData(mUserId, new CallBack<OrgNode, Void>() {
            @Override
            public void onSuccess(OrgNode data) {
                if (data != null) {
                    if (mContact == null) {
                        mContact = new Contact();
                    }
                    mContact.setType(data.getType());
                    mContact.setName(data.getName());
                    mContact.setPinyin(data.getPinyin());
                    mContact.setChinese(data.isChinese());
                    mContact.setI18nKey(data.getI18nKey());
                    // A fresh list on every reload keeps numbers from an earlier load from piling
                    // up, since each reload adds at most one.
                    mContact.setNumbers(new ArrayList<Contact.NumberItem>());
                    if ((data.getData() != null)) {
                        if (!TextUtils.isEmpty(data.getData().getNumber())) {
                            mContact.getNumbers().add(new Contact.NumberItem(data.getData().getNumber(), 0));
                        }
                    }
                    initData();
                }
            }

            @Override
            public void onFailure(Void data) {
                super.onFailure(data);
            }
        });
    }

    /**
     * Opens the screen with a ready contact and no org id, so org-change reloads are skipped for
     * it.
     */
    public static void launcher(Activity activity, Contact contactNumber) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("data", contactNumber);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    public static void launcher(BaseFragment fragment, Contact contactNumber) {
        Intent intent = new Intent(fragment.getContext(), ContactDetailActivity.class);
        intent.putExtra("data", contactNumber);
        fragment.startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Passing both extras shows the given contact at once and still allows reloads when the org
     * tree changes.
     */
    public static void launcher(Activity activity, String number, Contact contactNumber) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("orgNodeId", number);
        intent.putExtra("data", contactNumber);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Passing only the id makes onCreateCustom take the placeholder-and-reload path.
     */
    public static void launcher(BaseFragment fragment, String number) {
        Intent intent = new Intent(fragment.getContext(), ContactDetailActivity.class);
        intent.putExtra("orgNodeId", number);
        fragment.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        NotifyManager.instance().registOrgLsnr(mOrgListener);
        // Every launcher puts at least one extra, so getExtras has a bundle here; either key may
        // still be missing and read as null.
        mContact = getIntent().getExtras().getParcelable("data");
        mUserId = getIntent().getExtras().getString("orgNodeId");
        setTitle(R.string.contact_detail);
        mHandler = new Handler(this);

        initView();

        if (mContact != null) {
            initData();
        } else {
            // A placeholder with an empty number list lets the click handlers and finish work on a
            // non-null contact until the reload fills it in.
            mContact = new Contact();
            mContact.setNumbers(new ArrayList<Contact.NumberItem>());
            mContact.setName("");
            reloadContactData();
        }
    }

    private void initView() {
        mTvName = (TextView) findViewById(R.id.contact_name);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        findViewById(R.id.btn_call_video).setOnClickListener(this);
        findViewById(R.id.btn_call_audio).setOnClickListener(this);
        mLayoutNumbers = (ViewGroup) findViewById(R.id.layout_numbers);
    }

    /**
     * Safe to call repeatedly, from onCreateCustom, after a reload, after restore and after an
     * edit result, because the number rows are rebuilt from scratch each time.
     */
    private void initData() {
        if (mContact == null) {
            return;
        }

        // Type 0 gets the edit button. Types 1 and 2 share the cloud avatar, and any type not
        // listed keeps whatever image the view already shows.
        if (mContact.getType() == 0) {
            // local contacts can be edited from the title bar's right button
            setTitleBarText(2, R.string.edit);
            setTitleBarOnClickListener(2, this);
            setTitleBarVisibility(2, View.VISIBLE);
            mIvHead.setImageResource(R.drawable.icon_default_local_head);
        } else if (mContact.getType() == 2 || mContact.getType() == 1) {
            mIvHead.setImageResource(R.drawable.icon_default_cloud_head);
        } else if (mContact.getType() == 3) {
            mIvHead.setImageResource(R.drawable.icon_default_vmr_head);
        } else if (mContact.getType() == 4) {
            mIvHead.setImageResource(R.drawable.icon_default_vcs_head);
        } else if (mContact.getType() == 8) {
            mIvHead.setImageResource(R.drawable.icon_default_third_head);
        }

        // An empty name leaves the previous text in place instead of clearing it.
        if (!TextUtils.isEmpty(mContact.getName())) {
            mTvName.setText(TranslateUtils.translateNodeName(mContact.getName(), mContact.getI18nKey()));
        }

        // Clears the rows from the previous pass; without this, each reload or edit would append
        // duplicate rows.
        mLayoutNumbers.removeAllViews();
        List<Contact.NumberItem> numberItems = mContact.getNumbers();
        if (numberItems != null && !numberItems.isEmpty()) {
            int index = 0;
            for (Contact.NumberItem item : numberItems) {
                View view = View.inflate(this, R.layout.item_contact_detail_number, null);
                // Only the first row shows its top divider.
                if (index == 0) {
                    view.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                }
                TextView tvTitle = (TextView) view.findViewById(R.id.title_number);
                // Titles are numbered from 1: three numbers give the label string followed by 1, 2
                // and 3.
                tvTitle.setText(getString(R.string.number_no_colon) + (index + 1));
                TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
                tvNumber.setText(item.number);
                View layoutNumber = view.findViewById(R.id.layout_contact_number);
                // The row and both of its buttons carry the number as their tag, which onClick and
                // onLongClick read back as a String.
                layoutNumber.setTag(item.number);
                layoutNumber.setOnClickListener(this);
                layoutNumber.setOnLongClickListener(this);
                View btnCallAudio = view.findViewById(R.id.btn_call_audio_number);
                btnCallAudio.setOnClickListener(this);
                btnCallAudio.setTag(item.number);
                View btnCall = view.findViewById(R.id.btn_call_video_number);
                btnCall.setOnClickListener(this);
                btnCall.setTag(item.number);
                mLayoutNumbers.addView(view);
                index++;
            }
        }
    }

    @Override
    public void finish() {
        // A result is returned only when the bubble-edit exit is not in progress, the type is
        // neither 1 nor 2, and an edit result changed the data. For example, a type 0 contact
        // edited once exits with RESULT_OK and the edited contact, while a type 2 contact never
        // sets one here.
        if (!isContactEdit && mContact != null && mContact.getType() != 1 && mContact.getType() != 2 && isDataChange) {
            Intent data = new Intent();
            data.putExtra("data", mContact);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showContactDetail");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        NotifyManager.instance().unRegistOrgLsnr(mOrgListener);
        super.onDestroy();
    }

    /**
     * Saves the current contact, including edits, so a recreated activity shows it instead of the
     * original intent extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mContact);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreateCustom, so the saved contact replaces the intent's one and the
        // views are rebuilt for it.
        mContact = savedInstanceState.getParcelable("data");
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1000 and RESULT_OK are handled here; others are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            Contact contact = data.getParcelableExtra("data");
            boolean finishThis = data.getBooleanExtra("finish", false);
            // On a finish request, the screen closes and returns its current mContact, not the
            // returned contact, through finish's RESULT_OK path.
            if (finishThis) {
                isDataChange = true;
                finish();
            } else {
                if (contact != null) {
                    mContact = contact;
                    isDataChange = true;
                    initData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title bar right button, which gets this listener only for type 0 contacts in
            // initData.
            case R.id.title_rl_right:
                MobclickAgent.onEvent(this, "btnEditContact");
                ContactEditActivity.launcher(this, mContact);
                break;
            case R.id.btn_call_video:
                // With no numbers the master call button does nothing.
                if (mContact.getNumbers() == null || mContact.getNumbers().size() <= 0) {
                    return;
                }
                MobclickAgent.onEvent(this, "btnMasterVideoCall");
                int size = mContact.getNumbers().size();
                // A single number is dialed directly. Otherwise an action sheet lists entries such
                // as the label plus "2: 12345", and the chosen index maps straight back to the
                // list position.
                if (size == 1) {
                    callVideo(mContact.getNumbers().get(0).number);
                } else {
                    String[] titles = new String[size];
                    for (int i = 0; i < size; i++) {
                        titles[i] = getString(R.string.number_no_colon) + (i + 1) + ": " + mContact.getNumbers().get(i).number;
                    }
                    ActionSheet.createBuilder(this)
                            .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(titles)
                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            callVideo(mContact.getNumbers().get(index).number);
                        }
                    }).create().show(getSupportFragmentManager());
                }
                break;
            case R.id.btn_call_audio:
                if (mContact.getNumbers() == null || mContact.getNumbers().size() <= 0) {
                    return;
                }
                MobclickAgent.onEvent(this, "btnMasterVideoCall");
                int sizeCallAudio = mContact.getNumbers().size();
                if (sizeCallAudio == 1) {
                    callAudio(mContact.getNumbers().get(0).number);
                } else {
                    String[] titles = new String[sizeCallAudio];
                    for (int i = 0; i < sizeCallAudio; i++) {
                        titles[i] = getString(R.string.number_no_colon) + (i + 1) + ": " + mContact.getNumbers().get(i).number;
                    }
                    ActionSheet.createBuilder(this)
                            .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(titles)
                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            callAudio(mContact.getNumbers().get(index).number);
                        }
                    }).create().show(getSupportFragmentManager());
                }
                break;
            // Row tap offers both call kinds; sheet index 0 is the video option, and any other
            // index dials audio.
            case R.id.layout_contact_number: {
                MobclickAgent.onEvent(this, "btnNumberClick");
                final String number = (String) v.getTag();
                ActionSheet.createBuilder(this)
                        .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(getString(R.string.call_video), getString(R.string.call_audio))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            callVideo(number);
                        } else {
                            callAudio(number);

                        }
                    }
                }).create().show(getSupportFragmentManager());
                break;
            }
            case R.id.btn_call_video_number:
                MobclickAgent.onEvent(this, "btnNumberVideoCall");
                callVideo((String) v.getTag());
                break;
            case R.id.btn_call_audio_number:
                MobclickAgent.onEvent(this, "btnNumberAudioCall");
                callAudio((String) v.getTag());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only number rows get this listener in initData; returning true consumes the long press
        // so no click follows it.
        if (v.getId() == R.id.layout_contact_number) {
            final String num = (String) v.getTag();

            final BubbleWindow bubbleWindow = new BubbleWindow(v.getContext());
            View.OnClickListener editListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the flag so finish keeps BUBBLE_RESULT_CODE with the number and finish
                    // extras, instead of replacing it with RESULT_OK.
                    isContactEdit = true;
                    bubbleWindow.dismiss();
                    Intent data = new Intent();
                    data.putExtra(KEY_NUMBER, num);
                    data.putExtra(KEY_FINISH, true);
                    setResult(BUBBLE_RESULT_CODE, data);
                    // Also broadcasts the number through AppRuntime, alongside the activity
                    // result.
                    AppRuntime.getInstance().postEvent(UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT, new String[]{num});
                    finish();
                    // Resets the flag once finish has returned, so later finish calls apply the
                    // normal result logic again.
                    isContactEdit = false;
                }
            };

            View.OnClickListener copyListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bubbleWindow.dismiss();

                    ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(num);
                    ToastUtil.toast(v.getContext(), v.getResources().getString(R.string.had_copy));
                }
            };

            // Strings and listeners are given in the same order, copy then edit, so each label is
            // paired with its action.
            bubbleWindow.setStrings(v.getContext().getResources().getString(R.string.copy), v.getContext().getResources().getString(R.string.edit));
            bubbleWindow.setClickLsnr(copyListener, editListener);

            bubbleWindow.show(v);
        }

        return true;
    }

    private void callVideo(String numberToDial) {
        call(numberToDial, true);
    }

    private void callAudio(String numberToDial) {
        call(numberToDial, false);
    }

    /**
     * Shared end point for every call action. A null contact or an empty number only logs, with
     * the user id in the empty-number case, and a missing network shows a toast instead of
     * starting the call.
     */
    private void call(String numberToDial, boolean isVideoCall) {
        if (mContact == null) {
            YLog.e(TAG, "contact is null!");
            return;
        }
        if (!TextUtils.isEmpty(numberToDial)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                CallUtils.startCall(this, numberToDial, isVideoCall, 0);
            } else {
                ToastUtil.toast(this, R.string.network_unavailable);
            }
        } else {
            YLog.e(TAG, "makeCall number is null, userId : " + mUserId);
        }
    }
}
