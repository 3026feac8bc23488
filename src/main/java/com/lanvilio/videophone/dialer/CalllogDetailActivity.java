/*
 * Shows the details of one call-log group passed in the intent. A header holds the name, avatar,
 * audio and video buttons, and the group's calls grouped under date headings. Below it a list
 * shows the group's number first, then the contact's other numbers. The header buttons call
 * directly or through a picker when there are several numbers; each number row offers its own
 * call, copy and open actions. Results from ContactEditActivity with request code 1000 replace the
 * contact and refresh the toolbar, name and number list. The activity listens to CalllogManager
 * from creation to destruction, and redraws the number list on each change.
 */
package com.lanvilio.videophone.dialer;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.CalllogManager.CalllogListener;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.TranslateUtils;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.Contact.NumberItem;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.contact.ContactEditActivity;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.view.ActionSheet;
import com.lanvilio.videophone.view.ActionSheet.ActionSheetListener;
import com.lanvilio.videophone.view.BubbleWindow;

import java.util.ArrayList;
import java.util.List;

public class CalllogDetailActivity extends TitleBarActivity implements View.OnClickListener,
        CalllogListener {
    /**
     * Intent extra key used by both start and onCreateCustom for the Parcelable group.
     */
    private static final String KEY_CALLLOG = "CALLLOG";
    public static final String TAG = "CalllogDetailActivity";
    private LinearLayout mContainer;

    private CallLogGroup mCallLogGroup;
    private View mHeadView;
    private TextView mTvName;
    private ImageView mIcon;
    /**
     * The group's number is at index 0, followed by the contact's other numbers. This list is
     * shared by NumberAdapter and toCall, so the indexes in toCall's picker match it.
     */
    private ArrayList<String> mNumbers;
    private NumberAdapter mNumberAdapter;

    private Contact mContact; // if contact==null is means this num is
                              // not contact

    private ListView mListView;

    /**
     * Sends the group as a Parcelable extra. The NEW_TASK flag is added before launching.
     */
    public static void start(Activity activity, CallLogGroup calllog) {
        Intent intent = new Intent();
        intent.setClass(activity, CalllogDetailActivity.class);
        intent.putExtra(KEY_CALLLOG, calllog);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_calllog_detail);
        // The contact comes from the group's newest entry, not from a fresh lookup.
        mCallLogGroup = getIntent().getParcelableExtra(KEY_CALLLOG);
        mContact = mCallLogGroup.getLastCalllog().mContact;
        YLog.i(TAG, "IsContact:" + (mContact == null));
        // Runs after mContact is set, because the toolbar decides from the contact whether to
        // offer Edit.
        initToolBar();

        if (mCallLogGroup != null) {
            initView();
        }

        // Paired with unregisterListener in onDestroy, so onCalllogChanged only reaches a live
        // activity.
        CalllogManager.getInstance().registerListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showCalllogDetail");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalllogManager.getInstance().unregisterListener(this);
    }

    /**
     * Builds the header and the number list. The name is resolved like a CalllogAdapter row,
     * except that login state is read here from the profile and a null profile skips the display
     * name.
     */
    private void initView() {
        mHeadView = LayoutInflater.from(this).inflate(R.layout.call_log_detail_head, null);
        mTvName = (TextView) mHeadView.findViewById(R.id.name);
        CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
        String name = "";
        if (!TextUtils.isEmpty(mCallLogGroup.getLastCalllog().name)) {
            name = mCallLogGroup.getLastCalllog().name;
            // Same meeting-suffix rule as the list row. For "Ann's video conference" the index is
            // 3, so the title is formatted with "Ann".
            int index = name.indexOf("'s Ad-hoc meeting");

            if (index < 1) {
                index = name.indexOf("'s video conference");
            }
            if (index > 0) {
                // stream type 2 is video
                if (mCallLogGroup.getLastCalllog().streamType == 2) {
                    name = getResources().getString(R.string.meeting_video_default_title,
                            name.substring(0, index));
                } else {
                    name = getResources().getString(R.string.meeting_audio_default_title,
                            name.substring(0, index));
                }
            } else {
                if (profile != null
                        && !TextUtils.isEmpty(mCallLogGroup.getLastCalllog().getDisplayName(
                                profile.isLoged()))) {
                    name = mCallLogGroup.getLastCalllog().getDisplayName(profile.isLoged());
                }
            }
        } else if (profile != null
                && !TextUtils.isEmpty(mCallLogGroup.getLastCalllog().getDisplayName(
                        profile.isLoged()))) {
            name = mCallLogGroup.getLastCalllog().getDisplayName(profile.isLoged());
        }
        mTvName.setText(TranslateUtils.translateNodeName(name, null));
        mHeadView.findViewById(R.id.audio_call).setOnClickListener(this);
        mHeadView.findViewById(R.id.video_call).setOnClickListener(this);
        mIcon = (ImageView) mHeadView.findViewById(R.id.icon);
        mContainer = (LinearLayout) mHeadView.findViewById(R.id.llyt_container);
        // Clears the container before rebuilding, so the date sections start empty.
        mContainer.removeAllViews();
        if (mCallLogGroup.getCallLogList() != null) {
            // Groups entries by formatted date. An entry whose date matches an existing section's
            // tag is appended there; otherwise a new section holding it is added. For example,
            // entries dated A, A, B give two sections, with two rows under A.
            for (Calllog calllog : mCallLogGroup.getCallLogList()) {
                String dateStr = TimeUtils.getFormatDateStr(calllog.createTime, getResources());
                boolean hasDateView = false;
                // Searches from the last child, since the most recently added section is the
                // likeliest match.
                for (int i = mContainer.getChildCount() - 1; i >= 0; --i) {
                    Object tag = mContainer.getChildAt(i).getTag();
                    // Every child's tag is a date string set in createDateView, so each tag here
                    // is non-null.
                    if (tag.equals(dateStr)) {
                        hasDateView = true;
                        addCalllogView(calllog, mContainer.getChildAt(i));
                        YLog.d(TAG, "hasDateView:" + dateStr);
                        break;
                    }
                }
                if (!hasDateView) {
                    mContainer.addView(createDateView(calllog));
                }
            }
        }

        mListView = (ListView) findViewById(R.id.listview_numbers);
        // The header is added before setAdapter, since older platform versions of ListView reject
        // addHeaderView after an adapter is set.
        mListView.addHeaderView(mHeadView);
        mNumberAdapter = new NumberAdapter(this);
        mListView.setAdapter(mNumberAdapter);

        mNumbers = new ArrayList<String>();

        // A type-1 contact is changed to type 3 when a search on the group's number finds exactly
        // one contact and it is of type 3. initContactView then shows the type-3 avatar.
        if (mContact != null && mContact.getType() == 1) {
            List<Contact> contacts = ContactManager.getInstance().search(mCallLogGroup.getNumber(),
                    true, false);
            if (contacts != null && contacts.size() == 1
                    && contacts.get(0).getType() == 3) {
                mContact.setType(3);
            }
        }

        initContactView();
    }

    /**
     * Sets the avatar from the contact type. For a known contact it hides the add button; for an
     * unknown number it shows the button and wires it. It then rebuilds mNumbers and is called
     * again after an edit result.
     */
    private void initContactView() {
        if (mContact != null) {
            int type = mContact.getType();
            switch (type) {
                case 1:
                case 2:
                    mIcon.setImageResource(R.drawable.icon_default_cloud_head);
                    break;
                case 3:
                    mIcon.setImageResource(R.drawable.icon_default_vmr_head);
                    break;
                case 0:
                    mIcon.setImageResource(R.drawable.icon_default_local_head);
                    break;
                // Other types keep the image set by the layout or by an earlier call.
                default:
                    break;
            }
            findViewById(R.id.llyt_btn).setVisibility(View.GONE);
        } else {
            mIcon.setImageResource(R.drawable.icon_default_local_head);
            findViewById(R.id.llyt_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add_to_contact).setOnClickListener(this);
        }
        // Cleared so that a second call after an edit does not duplicate numbers.
        mNumbers.clear();
        mListView.setDivider(getResources().getDrawable(R.drawable.call_log_list_divider));
        String first = mCallLogGroup.getNumber();
        mNumbers.add(first);
        if (mContact != null && mContact.getNumbers() != null) {
            for (Contact.NumberItem number : mContact.getNumbers()) {
                // Skips the group's own number, which is already first. A group "100" with contact
                // numbers "100" and "200" gives ["100", "200"].
                if (first.equals(number.number))
                    continue;
                mNumbers.add(number.number);
            }
        }
        mNumberAdapter.setData(mNumbers);
    }

    /**
     * Creates a date section holding this entry. It is tagged with the same date string that
     * initView compares against.
     */
    private View createDateView(Calllog calllog) {
        String dateStr = TimeUtils.getFormatDateStr(calllog.createTime, getResources());

        View dateView = LayoutInflater.from(this).inflate(R.layout.item_call_log_info, mContainer,
                false);
        TextView date = (TextView) dateView.findViewById(R.id.tv_call_log_date);
        date.setText(dateStr);

        addCalllogView(calllog, dateView);
        dateView.setTag(dateStr);
        return dateView;
    }

    /**
     * Adds one row with the type label, start time and duration into the section's inner
     * container.
     */
    private void addCalllogView(Calllog calllog, View dateView) {
        LinearLayout container = (LinearLayout) dateView.findViewById(R.id.llyt_date_container);
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_call_log_info_item,
                container, false);
        TextView type = (TextView) itemView.findViewById(R.id.tv_call_type);
        switch (calllog.type) {
            case 2: // incoming
                type.setText(R.string.type_incoming);
                break;
            case 4: // missed
                type.setText(R.string.type_miss_call);
                break;
            case 1: // outgoing
                type.setText(R.string.type_outgoing);
                break;
            case 8: // conference
                type.setText(R.string.type_conference);
                break;
            // Other types leave the label as the layout defines it.
            default:
                break;
        }
        TextView startTime = (TextView) itemView.findViewById(R.id.tv_call_time);
        startTime.setText(TimeUtils.getTime(calllog.createTime));

        TextView duration = (TextView) itemView.findViewById(R.id.tv_call_period);
        duration.setText(TimeUtils.getDuration(container.getResources(), calllog.duration));

        container.addView(itemView);
    }

    /**
     * Edit is offered only for a contact whose type is not 1. Otherwise the text is cleared and
     * the click listener removed, so the right title area does nothing. Called again after an edit
     * result.
     */
    private void initToolBar() {
        setTitle(getString(R.string.call_log_detail));

        TextView tvOperation = (TextView) getTitleView().findViewById(R.id.right_tv);
        if (mContact != null && mContact.getType() != 1) {
            tvOperation.setText(R.string.edit);
            getTitleView().findViewById(R.id.title_rl_right).setOnClickListener(this);
        } else {
            tvOperation.setText("");
            getTitleView().findViewById(R.id.title_rl_right).setOnClickListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request code 1000 are handled. The edited contact arrives
        // under "data" and replaces mContact.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                mContact = data.getParcelableExtra("data");

                if (mCallLogGroup != null) {
                    boolean hasNumber = false;
                    if (mContact != null) {
                        // Checks whether the edited contact still has the group's number; if it
                        // does not, the screen is finished.
                        for (NumberItem numberItem : mContact.getNumbers()) {
                            if (mCallLogGroup.getNumber().equals(numberItem.number)) {
                                hasNumber = true;
                            }
                        }
                        if (!hasNumber) {
                            finish();
                        }
                    }
                    initToolBar();
                    // mTvName is null when initView did not run.
                    if (mTvName != null) {
                        if (mContact != null) {
                            mTvName.setText(mContact.getName());
                        } else {
                            mTvName.setText(mCallLogGroup.getNumber());
                        }
                    }
                    // Rebuilds the avatar and number list for the new contact.
                    initContactView();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        YLog.i(TAG, "onClick. view:" + v.toString());
        switch (v.getId()) {
            // Unknown number: a new contact is prefilled with the group's number, with label 0,
            // before the editor opens.
            case R.id.btn_add_to_contact: {
                Contact contact = new Contact();
                contact.addNumberItem(new Contact.NumberItem(mCallLogGroup.getNumber(), 0));
                ContactEditActivity.launcher(this, contact);
                break;
            }
            case R.id.title_rl_right: {
                ContactEditActivity.launcher(this, mContact);
                break;
            }
            case R.id.video_call: {
                toCall(true);
                break;
            }
            case R.id.audio_call: {
                toCall(false);
                break;
            }
        }
    }

    /**
     * The call type is 0 for no contact or a type-0 contact, and 1 otherwise. With more than one
     * number, a sheet lists every number, and a chosen index maps straight into mNumbers because
     * the buttons come from that same list. With one number, the group's last call is redialled
     * through startReCall, and callType is not used.
     */
    private void toCall(final boolean isVideo) {

        int callType = 0;

        if (mContact != null && mContact.getType() != 0) {
            callType = 1;
        }

        if (mNumbers != null && mNumbers.size() > 1) {
            String[] others = new String[mNumbers.size()];
            mNumbers.toArray(others);
            final int type = callType;
            ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this)
                    .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(others)
                    .setCancelableOnTouchOutside(true);

            ActionSheetListener listener = new ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    CallUtils.startCall(CalllogDetailActivity.this, mNumbers.get(index), isVideo,
                            type);
                }
            };

            ActionSheet actionSheet = builder.setListener(listener).create();
            actionSheet.show(getSupportFragmentManager());
        } else {
            CallUtils.startReCall(this, mCallLogGroup.getLastCalllog(), isVideo);
        }
    }

    /**
     * Hands the redraw to the UI thread, since views may only be changed there. Redrawing
     * recomputes each row's "recent" marker.
     */
    @Override
    public void onCalllogChanged() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mNumberAdapter != null) {
                    mNumberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One row per entry of mNumbers, each with tap, long-press, video and audio actions for that
     * number.
     */
    private class NumberAdapter extends CommonAdapter<String> {

        public NumberAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_calllog_detail_number, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Titles are numbered from 1, so position 0 shows number 1.
            holder.title.setText(getString(R.string.number_title, position + 1));
            holder.number.setText(getDataList().get(position));
            // A tap opens a sheet where index 0 is video and any other index is audio. Calls from
            // this sheet always use call type 0, unlike toCall.
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActionSheet.ActionSheetBuilder builder = ActionSheet
                            .createBuilder(CalllogDetailActivity.this)
                            .setCancelButtonTitle(R.string.cancel)
                            .setOtherButtonTitles(getString(R.string.call_video),
                                    getString(R.string.call_audio)).setCancelableOnTouchOutside(true);

                    ActionSheetListener listener = new ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 0) {
                                CallUtils.startCall(CalllogDetailActivity.this, getDataList()
                                        .get(position), true, 0);
                            } else {
                                CallUtils.startCall(CalllogDetailActivity.this, getDataList()
                                        .get(position), false, 0);
                            }
                        }
                    };

                    ActionSheet actionSheet = builder.setListener(listener).create();
                    actionSheet.show(getSupportFragmentManager());

                }
            });

            // Long press shows a bubble. The first label is paired with copy, which copies the
            // number and shows a toast. The second is paired with open, which closes this screen
            // and posts the number with the close event. Returning true consumes the press, so the
            // tap action does not also fire.
            holder.root.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    final BubbleWindow bubbleWindow = new BubbleWindow(v.getContext());

                    OnClickListener open = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bubbleWindow.dismiss();
                            CalllogDetailActivity.this.finish();
                            AppRuntime.getInstance().postEvent(
                                    UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT,
                                    new String[] { getDataList().get(position) });
                        }
                    };

                    OnClickListener copy = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bubbleWindow.dismiss();

                            ClipboardManager clipboard = (ClipboardManager) view.getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(getDataList().get(position));
                            ToastUtil.toast(view.getContext(),
                                    view.getResources().getString(R.string.had_copy));
                        }
                    };

                    bubbleWindow.setStrings(v.getContext().getResources().getString(R.string.copy),
                            v.getContext().getResources().getString(R.string.edit));
                    bubbleWindow.setClickLsnr(copy, open);
                    bubbleWindow.show(v);
                    return true;
                }
            });

            // The marker appears only when this number equals CalllogManager's recent number and
            // the list has more than one number, so a single number never shows it.
            if (!TextUtils.isEmpty(CalllogManager.getRecentNumber())
                    && CalllogManager.getRecentNumber().equals(getDataList().get(position))
                    && getCount() > 1) {
                holder.last.setVisibility(View.VISIBLE);
            } else {
                holder.last.setVisibility(View.GONE);
            }

            // The inline icons start a call at once with call type 0, without a sheet.
            holder.video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.startCall(CalllogDetailActivity.this, getDataList().get(position),
                            true, 0);
                }
            });

            holder.audio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.startCall(CalllogDetailActivity.this, getDataList().get(position),
                            false, 0);
                }
            });
            return convertView;
        }

        /**
         * Child views of one number row, cached so a recycled row skips the lookups.
         */
        private class ViewHolder {
            View root;
            TextView title;
            TextView last;
            TextView number;
            ImageView video;
            ImageView audio;

            public ViewHolder(View root) {
                this.root = root;
                title = (TextView) root.findViewById(R.id.title);
                last = (TextView) root.findViewById(R.id.recent);
                number = (TextView) root.findViewById(R.id.number);
                video = (ImageView) root.findViewById(R.id.video);
                audio = (ImageView) root.findViewById(R.id.audio);
            }

        }

    }
}
