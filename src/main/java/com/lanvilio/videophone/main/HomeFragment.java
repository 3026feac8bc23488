/*
 * Runs a side bar of four tabs (dialer, contacts, call log, settings) that slides fragments into
 * two nested swipe-back panels, and shows the SIP/H323 account lines, a public-network line and an
 * unread-call badge. A tab click goes through startSetTag, which first checks a visible settings
 * page for unsaved edits and may raise a save dialog. Otherwise setTabSelection builds one
 * transaction that hides every cached fragment, shows the chosen tab's fragments, updates
 * highlight state and slides the second panel in or out. Swipe-finish listeners, bound on every
 * selection, hide or remove that tab's fragments when a panel is swiped away. Callbacks from
 * SettingsManager, CalllogManager and NetworkNotifier only post messages to a Handler, and
 * handleMessage does the view updates.
 */
package com.lanvilio.videophone.main;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.calllog.CalllogFragment;
import com.lanvilio.videophone.common.onTabChangedListener;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.NetworkSetting;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.videophone.contact.ContactsFragment;
import com.lanvilio.videophone.contact.DetailFragment;
import com.lanvilio.videophone.contact.NewContactFragment;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.dialer.DialerFragment;
import com.lanvilio.videophone.dialer.RecentCallsFragment;
import com.lanvilio.videophone.settings.AboutFragment;
import com.lanvilio.videophone.settings.CallFeatureFragment;
import com.lanvilio.videophone.settings.H323Fragment;
import com.lanvilio.videophone.settings.NetworkFragment;
import com.lanvilio.videophone.settings.RegularFragment;
import com.lanvilio.videophone.settings.SettingFragment;
import com.lanvilio.videophone.settings.SipFragment;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.BadgeView;
import com.lanvilio.videophone.view.SwipeBackLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, SettingsManager.AccountStateListener,
        CalllogManager.CalllogListener, Handler.Callback, NetworkNotifier.NetworkStateListener, NetworkNotifier.IpAddressChangeListener, NetworkNotifier.NatStateChangedListener {
    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Tags under which fragments are added to and looked up in the fragment manager;
     * clearFragments removes each of these on creation, and the remove helpers match fragments by
     * these same strings.
     */
    public static final String HOME_CONTACT = "ContactsFragment", HOME_CONTACT_DETAIL = "DetailFragment",
            HOME_CONTACT_EDIT = "EditFragment", HOME_DIALER = "DialerFragment", HOME_CALLLOG = "CalllogFragment",
            HOME_CALLLOG_DETAIL = "CalllogDetailFragment", HOME_SETTING = "SettingFragment", HOME_NEW_CONTACT = "NewContactFragment",
            HOME_RECENT_CALLS = "RecentCallsFragment";
    /**
     * Tab indexes passed to startSetTag, setTabSelection and the swipe-finish listeners; TAB_NONE
     * is stored when a click closes the open tab's panel.
     */
    public static final int TAB_DIALER = 0, TAB_CONTACT = 1, TAB_CALLLOG = 2, TAB_SETTING = 3, TAB_NONE = -1;
    /**
     * Message codes handled in handleMessage: account or network changes post MSG_UPDATE_ACCOUNT,
     * and NAT changes post MSG_UPDATE_NAT with the state in arg1.
     */
    private static final int MSG_UPDATE_ACCOUNT = 100, MSG_UPDATE_NAT = 200;
    /**
     * Tab last switched to, static so it outlives this instance; handleMessage reads it to choose
     * between showing the badge and marking the call log read, and refreshDialog reads it to
     * decide whether to focus the dialer. Its initial -2 matches none of the tab constants.
     */
    public static int TAB_STATE = -2;
    /**
     * Set to the tab whose panel was opened, or TAB_NONE when a click closes it; in this class it
     * is only written to the log.
     */
    private static int FORE_STATE = -2;
    /**
     * Tab most recently requested through startSetTag, kept so the save dialog's buttons can still
     * switch to it after the dialog closes; it holds -2 until the first request.
     */
    private int mPos = -2;
    private TextView mNat, sipAccount, h323Account;
    /**
     * Tab that onViewCreated opens; 0 (TAB_DIALER) unless setDefaultTab ran earlier.
     */
    private int mDefaultTab;
    private BadgeView badge;
    private View dialerLayout, calllogLayout, contactsLayout, settingLayout;
    private ImageView dialerImage, calllogImage, contactsImage, settingImage, sip, h323, dialer_arrow, contacts_arrow,
            calllog_arrow, setting_arrow;
    /**
     * Cached fragment instances: each stays null until its show method creates and adds it, after
     * which it is only shown or hidden, never added again.
     */
    private CalllogFragment calllogFragment;
    private ContactsFragment contactsFragment;
    private DialerFragment dialerFragment;
    private SettingFragment settingFragment;
    private RecentCallsFragment recentCallsFragment;
    /**
     * Save prompt built by saveInfoDialog; the onClick cases for its three buttons dismiss it.
     */
    private AlertDialog dialog;
    /**
     * second_layout holds the list panel and has third_layout set as its sub layout, which holds
     * the detail panel.
     */
    private SwipeBackLayout second_layout, third_layout;
    private Resources mResource;
    /**
     * Static so the static remove helpers can use it; every onCreate overwrites it with that
     * instance's manager, so those helpers must not run before onCreate.
     */
    private static FragmentManager mFragmentManager;
    private SettingsManager mSettingsManager;
    /**
     * Panel widths in pixels, read once from dimension resources; setTabSelection passes the
     * chosen tab's width to startScrollIn.
     */
    private int mRecentCallWidth, mContactListWidth, mCalllogWidth, mSettingWidth;
    /**
     * Created in onViewCreated with this class as callback, so posted messages are handled on that
     * thread, the main thread, whatever thread the listener callback came from.
     */
    private Handler mHandler;
    private View second_frame, third_frame;
    /**
     * Visible SettingFragment found by the last startSetTag, or null; the dialog buttons reset or
     * save through it. Unlike settingFragment, it is null whenever the settings list is hidden.
     */
    private SettingFragment mSettingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResource = getActivity().getResources();
        mFragmentManager = getFragmentManager();
        // Call log and network listeners are registered here and the account listener in
        // onViewCreated; onDestroy unregisters all of them.
        CalllogManager.getInstance().registerListener(this);
        NetworkNotifier.getInstance().registerNetworkStateListener(this);
        NetworkNotifier.getInstance().registerIpListener(this);
        NetworkNotifier.getInstance().registerNatStateChangeListener(this);
        mRecentCallWidth = mResource.getDimensionPixelSize(R.dimen.recent_calls_width);
        mContactListWidth = mResource.getDimensionPixelSize(R.dimen.contact_layout_width);
        mCalllogWidth = mResource.getDimensionPixelSize(R.dimen.calllog_layout_width);
        mSettingWidth = mResource.getDimensionPixelSize(R.dimen.setting_layout_width);
        // The cached fragment fields start null in a new instance, so the show methods would add
        // fresh fragments; removing any left under the same tags, for example after a restore,
        // keeps at most one fragment per tag.
        clearFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNat = (TextView) view.findViewById(R.id.home_nat);
        // Needs mNat from the line above and mResource from onCreate, so it cannot move earlier.
        getNetworkSetting();
        mSettingsManager = SettingsManager.getInstance();
        SettingsManager.getInstance().registerAccountListener(this);
        badge = (BadgeView) view.findViewById(R.id.badge);
        // Seeds the badge with the current unread count; later changes arrive through
        // onCalllogChanged.
        showBadgeView(CalllogManager.getInstance().getUnreadCount());
        dialerLayout = view.findViewById(R.id.dialer_layout);
        dialerLayout.setOnClickListener(this);
        contactsLayout = view.findViewById(R.id.contacts_layout);
        contactsLayout.setOnClickListener(this);
        calllogLayout = view.findViewById(R.id.calllog_layout);
        calllogLayout.setOnClickListener(this);
        settingLayout = view.findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);
        dialerImage = (ImageView) view.findViewById(R.id.dialer_image);
        contactsImage = (ImageView) view.findViewById(R.id.contacts_image);
        calllogImage = (ImageView) view.findViewById(R.id.calllog_image);
        settingImage = (ImageView) view.findViewById(R.id.setting_image);
        dialer_arrow = (ImageView) view.findViewById(R.id.dialer_arrow);
        contacts_arrow = (ImageView) view.findViewById(R.id.contacts_arrow);
        calllog_arrow = (ImageView) view.findViewById(R.id.calllog_arrow);
        setting_arrow = (ImageView) view.findViewById(R.id.setting_arrow);
        sip = (ImageView) view.findViewById(R.id.sip);
        sipAccount = (TextView) view.findViewById(R.id.sip_account);
        h323 = (ImageView) view.findViewById(R.id.h323);
        h323Account = (TextView) view.findViewById(R.id.h323_account);
        second_layout = (SwipeBackLayout) view.findViewById(R.id.second_layout);
        third_layout = (SwipeBackLayout) view.findViewById(R.id.third_layout);
        // Nesting lets the second panel know about the third, whose detail views slide on top of
        // the list.
        second_layout.setSubSwipeBackLayout(third_layout);
        // Both frames are inflated without a parent and handed to the swipe layouts through
        // setView.
        second_frame = LayoutInflater.from(getActivity()).inflate(R.layout.second_frame, null);
        third_frame = LayoutInflater.from(getActivity()).inflate(R.layout.third_frame, null);
        second_layout.setView(second_frame);
        third_layout.setView(third_frame);
        // Must follow the assignment of mSettingsManager, which getAccountStatus reads.
        getAccountStatus(getNetworkStatus());
        mHandler = new Handler(this);
        // Runs last because setTabSelection touches every view looked up above.
        startSetTag(mDefaultTab);
    }


    /**
     * Shows the public-network line from stored settings: enable 0 hides it, 1 appends
     * manualNatAddress and 2 appends realAddress to the public_network label. Any other value
     * leaves the line visible with its old text, and a null setting changes nothing.
     */
    public void getNetworkSetting() {
        NetworkSetting mNs = SettingsManager.getInstance().getNetworkSetting();
        if (mNs != null) {
            mNat.setVisibility(mNs.enable == 0 ? View.GONE : View.VISIBLE);

            if (mNs.enable == 1) {
                mNat.setText(mResource.getString(R.string.public_network) + mNs.manualNatAddress);
            } else if (mNs.enable == 2) {
                mNat.setText(mResource.getString(R.string.public_network) + mNs.realAddress);
            }
        }
    }

    /**
     * Before the view is visible this only stores the tab for onViewCreated; once visible it
     * switches at once through startSetTag, including the unsaved-settings check.
     */
    public void setDefaultTab(int tab) {
        this.mDefaultTab = tab;
        if (isVisible()) {
            startSetTag(tab);
        }
    }

    /**
     * refresh the recent calls list
     */
    private void refreshRecentCalls() {
        DebugLog.i(TAG, "refreshRecentCalls");
        // Looked up by tag rather than through the field, so nothing happens until the recent
        // calls fragment has been added.
        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_RECENT_CALLS);
        if (fragment != null) {
            ((RecentCallsFragment) fragment).refresh();
        }
    }

    private void refreshCalllog() {
        DebugLog.i(TAG, "refreshCalllog");
        // Same lookup-by-tag pattern as refreshRecentCalls; refreshData is called only after the
        // call log tab has been opened once.
        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_CALLLOG);
        if (fragment != null) {
            ((CalllogFragment) fragment).refreshData();
        }
    }

    /**
     * Zero hides the badge and a positive count shows it with that number; a negative count leaves
     * the badge as it was.
     */
    public void showBadgeView(int count) {
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count + "");
        }
    }

    /**
     * Asks NetworkUtils whether any network is available for this activity; getAccountStatus uses
     * the result to choose between the account lines and the unavailable message.
     */
    public boolean getNetworkStatus() {
        boolean status = NetworkUtils.isNetworkAvailable(getActivity());
        return status;
    }

    /**
     * get sip or h323 account info
     */
    public void getAccountStatus(boolean status) {
        // With a network, both profiles are read and updateAccount sets both lines; without one,
        // the H323 line is hidden and the SIP line shows the network-unavailable icon and text.
        if (status) {
            SipProfile mSipProfile = mSettingsManager.getSipProfile(0);
            H323Profile mH323Profile = mSettingsManager.getH323Profile();
            /**
             * if neither Sip nor H323 is registered, only the Sip line shows the local ip
             * otherwise both show, an unregistered one with the local ip
             */
            updateAccount(mSipProfile, mH323Profile);
        } else {
            h323.setVisibility(View.GONE);
            h323Account.setVisibility(View.GONE);
            sip.setImageResource(R.drawable.network_unavailable);
            sipAccount.setText(R.string.network_unavailable);
        }
    }

    /**
     * Both sets the SIP line and reports its state: only state 2 shows the register name with the
     * sip icon and returns true; any other state shows the ip icon and the local IP, keeping the
     * old text when the local IP is null.
     */
    public boolean getSipStatus(SipProfile mSipProfile) {
        boolean status = false;
        if (mSipProfile.state == 2) {
            sip.setImageResource(R.drawable.sip);
            sipAccount.setText(mSipProfile.registerName);
            status = true;
        } else {
            sip.setImageResource(R.drawable.ip);
            String localIp = SettingsManager.getInstance().getLocalIp();
            if (localIp != null) {
                sipAccount.setText(localIp);
            }
        }
        return status;
    }

    /**
     * Mirrors getSipStatus for the H323 line: state 2 shows the extension and returns true, any
     * other state shows the local IP and returns false.
     */
    public boolean getH323Status(H323Profile mH323Profile) {
        DebugLog.i(TAG, "mH323Profile state:" + mH323Profile.state);
        boolean status = false;
        if (mH323Profile.state == 2) {
            h323.setImageResource(R.drawable.h323);
            h323Account.setText(mH323Profile.extension);
            status = true;
        } else {
            h323.setImageResource(R.drawable.ip);
            String localIp = SettingsManager.getInstance().getLocalIp();
            if (localIp != null) {
                h323Account.setText(localIp);
            }
        }
        return status;
    }


    /**
     * A null profile on either side leaves both lines untouched. Otherwise, if either state is 2
     * the H323 line is shown, and if neither is, it is hidden. Example: SIP 2, H323 0 gives SIP
     * name plus H323 line with the local IP; both 0 gives only the SIP line with the local IP.
     */
    private void updateAccount(SipProfile mSipProfile, H323Profile mH323Profile) {
        if (mSipProfile != null && mH323Profile != null) {
            // The status calls also set icons and text, so they run for their side effects; when
            // SIP is registered, || skips the H323 call here, but the inner conditions still call
            // it.
            if (getSipStatus(mSipProfile) || getH323Status(mH323Profile)) {
                if (getSipStatus(mSipProfile) && !getH323Status(mH323Profile)) {
                    showH323Account();
                } else if (!getSipStatus(mSipProfile) && getH323Status(mH323Profile)) {
                    showH323Account();
                } else if (getSipStatus(mSipProfile) && getH323Status(mH323Profile)) {
                    showH323Account();
                }
            } else {
                hideH323Account();
            }
        }

    }

    private void showH323Account() {
        h323.setVisibility(View.VISIBLE);
        h323Account.setVisibility(View.VISIBLE);
    }

    private void hideH323Account() {
        h323.setVisibility(View.GONE);
        h323Account.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        // Serves both the side-bar tabs and the three buttons of the save dialog, all wired to
        // this listener.
        switch (view.getId()) {
            // Closing only dismisses: no switch happens, TAB_STATE keeps its old value and the
            // settings edits stay.
            case R.id.dialog_close:
                dialog.dismiss();
                break;

            // The dialog is only shown from startSetTag, which sets mPos first, so this switches
            // to the tab the user asked for after reset drops the pending settings edits.
            case R.id.cancel_btn:
                if (mPos != -2) {
                    TAB_STATE = mPos;
                }
                if (mSettingFragment != null) {
                    mSettingFragment.reset();
                }
                setTabSelection(TAB_STATE);
                dialog.dismiss();
                break;

            // Switches tabs only when saveForeConfig returns true; if saving fails, the dialog
            // still closes and the settings page stays with its edits.
            case R.id.ok_btn:
                if (mSettingFragment != null && mSettingFragment.saveForeConfig()) {
                    if (mPos != -2) {
                        TAB_STATE = mPos;
                    }
                    mSettingFragment.reset();
                    setTabSelection(TAB_STATE);
                }
                dialog.dismiss();
                break;

            // Tab clicks go through startSetTag so unsaved settings are checked before switching.
            case R.id.dialer_layout:
                startSetTag(TAB_DIALER);
                break;

            case R.id.contacts_layout:
                startSetTag(TAB_CONTACT);
                break;

            case R.id.calllog_layout:
                startSetTag(TAB_CALLLOG);
                break;

            case R.id.setting_layout:
                startSetTag(TAB_SETTING);
                break;

            default:
                break;
        }
        DebugLog.i(TAG, "onClick TAB_STATE:" + TAB_STATE + ",FORE_STATE:" + FORE_STATE);
    }

    /**
     * Called by setTabSelection on every selection with the chosen tab, so the listener acts on
     * the tab that was open when the second panel was swiped away.
     */
    public void secondSwipeFinish(final int index) {
        second_layout.setOnSwipeFinishListener(new SwipeBackLayout.OnSwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                DebugLog.i(TAG, "onSwipeFinish " + index);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // Each case acts only if that tab's list fragment is still visible: it hides it,
                // clears the highlight and clears the selected flag so the next click on that tab
                // opens the panel again.
                switch (index) {
                    case TAB_DIALER:
                        if (recentCallsFragment != null && recentCallsFragment.isVisible()) {
                            hideRCFragment(transaction);
                            clearSelection();
                            dialerLayout.setSelected(false);
                        }
                        break;
                    case TAB_CONTACT:
                        if (contactsFragment != null && contactsFragment.isVisible()) {
                            hideContactsFragment(transaction);
                            clearSelection();
                            contactsLayout.setSelected(false);
                        }
                        break;
                    case TAB_CALLLOG:
                        if (calllogFragment != null && calllogFragment.isVisible()) {
                            hideCalllogFragment(transaction);
                            clearSelection();
                            calllogLayout.setSelected(false);
                        }
                        break;
                    case TAB_SETTING:
                        if (settingFragment != null && settingFragment.isVisible()) {
                            hideSettingFragment(transaction);
                            clearSelection();
                            settingLayout.setSelected(false);
                        }
                        break;

                }
                // A settings list still visible after the swipe is reset, dropping edits the user
                // made before swiping.
                SettingFragment mSettingFragment = (SettingFragment) findSettingFragment();
                if (mSettingFragment != null) {
                    mSettingFragment.reset();
                }
                // Uses plain commit, unlike setTabSelection, which commits allowing state loss.
                transaction.commit();
            }
        });
    }

    /**
     * Bound like secondSwipeFinish; swiping the third panel away hides the dialer, or removes the
     * contact or call log detail panes, or removes the settings sub-pages.
     */
    public void thirdSwipeFinish(final int index) {
        third_layout.setOnSwipeFinishListener(new SwipeBackLayout.OnSwipeFinishListener() {
            @Override
            public void onSwipeFinish() {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                switch (index) {
                    case TAB_DIALER:
                        if (dialerFragment != null && dialerFragment.isVisible()) {
                            hideDialerFragment(transaction);
                        }
                        break;

                    case TAB_CONTACT:
                        removeFragment(transaction, HOME_NEW_CONTACT);
                        removeFragment(transaction, HOME_CONTACT_DETAIL);
                        removeFragment(transaction, HOME_CONTACT_EDIT);
                        // Once the contact detail panes are removed, the contacts list gets
                        // clearSelection called on it.
                        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_CONTACT);
                        if (fragment != null && fragment instanceof ContactsFragment) {
                            ((ContactsFragment) fragment).clearSelection();
                        }
                        break;

                    case TAB_CALLLOG:
                        removeFragment(transaction, HOME_CALLLOG_DETAIL);
                        removeFragment(transaction, HOME_NEW_CONTACT);
                        // The call log list is refreshed after its detail pane is removed.
                        Fragment calllogFragment = mFragmentManager.findFragmentByTag(HOME_CALLLOG);
                        if (calllogFragment != null) {
                            ((CalllogFragment) calllogFragment).refresh();
                        }
                        break;
                    case TAB_SETTING:
                        removeSettingFragment(transaction);
                        break;

                }
                SettingFragment mSettingFragment = (SettingFragment) findSettingFragment();
                if (mSettingFragment != null) {
                    mSettingFragment.reset();
                }
                transaction.commit();
            }
        });
    }

    /**
     * start set the tag for navbar
     *
     * @param pos
     */
    private void startSetTag(int pos) {
        // Records the request before any check so the dialog buttons can complete it later.
        mPos = pos;
        mSettingFragment = (SettingFragment) findSettingFragment();
        if (mSettingFragment != null) {
            // findSettingFragment returns null when the settings list is hidden, so unsaved edits
            // are only checked while it is on screen.
            boolean isChange = isFragmentChange(mSettingFragment);
            DebugLog.i(TAG, "isChange:" + isChange);
            if (isChange) {
                // Returning here leaves TAB_STATE and the highlights untouched; the dialog's
                // buttons finish the switch or drop it.
                saveInfoDialog();
                return;
            } else {
                mSettingFragment.reset();
            }
        }
        TAB_STATE = pos;
        setTabSelection(pos);
    }

    /**
     * Toggles the panel: if the chosen tab was already selected, its fragments are still shown but
     * the second panel scrolls out and FORE_STATE becomes TAB_NONE. Example: contacts open, dialer
     * clicked, so contacts loses its flag, the dialer opens with mRecentCallWidth and its icon and
     * arrow are highlighted.
     */
    private void setTabSelection(int index) {
        // All icons, backgrounds and arrows are reset first; each branch then re-highlights only a
        // tab being opened.
        clearSelection();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding every cached fragment first means each branch only needs to show its own.
        hideFragments(transaction);
        boolean isShowOne = true;
        // Collects the chosen tab's fragments so they can be told about the change after the
        // transaction is committed.
        List<Fragment> mList = new ArrayList<>();
        int mWidth = 0;
        switch (index) {
            case TAB_DIALER:
                // Clearing the other tabs' flags makes a later click on them count as an open
                // rather than a close.
                contactsLayout.setSelected(false);
                calllogLayout.setSelected(false);
                settingLayout.setSelected(false);
                // The dialer goes to the third panel and recent calls to the second, so this tab
                // fills both panels.
                showDialerFragment(transaction);
                showRCFragment(transaction);
                mList.add(dialerFragment);
                mList.add(recentCallsFragment);
                // isSelected still holds the state from the previous click, which is what decides
                // between opening and closing.
                if (!dialerLayout.isSelected()) {
                    isShowOne = false;
                    mWidth = mRecentCallWidth;
                    // Opening a tab closes any settings sub-page left in the panels.
                    removeSettingFragment(transaction);
                    FORE_STATE = TAB_DIALER;
                    dialerImage.setImageResource(R.drawable.sidebar_dial_down);
                    dialerLayout.setBackgroundColor(0xFFE0E0E0);
                    dialer_arrow.setVisibility(View.VISIBLE);
                    dialerLayout.setSelected(true);
                } else {
                    FORE_STATE = TAB_NONE;
                    isShowOne = true;
                    dialerLayout.setSelected(false);
                }
                break;

            case TAB_CONTACT:
                dialerLayout.setSelected(false);
                calllogLayout.setSelected(false);
                settingLayout.setSelected(false);
                // Contact detail, edit and new-contact panes are dropped each time this tab is
                // chosen, whether it opens or closes.
                removeFragment(transaction, HomeFragment.HOME_NEW_CONTACT);
                removeFragment(transaction, HomeFragment.HOME_CONTACT_DETAIL);
                removeFragment(transaction, HomeFragment.HOME_CONTACT_EDIT);
                showContactsFragment(transaction);
                mList.add(contactsFragment);
                if (!contactsLayout.isSelected()) {
                    isShowOne = false;
                    mWidth = mContactListWidth;
                    removeSettingFragment(transaction);
                    FORE_STATE = TAB_CONTACT;
                    contactsImage.setImageResource(R.drawable.sidebar_directory_down);
                    contactsLayout.setBackgroundColor(0xFFE0E0E0);
                    contacts_arrow.setVisibility(View.VISIBLE);
                    contactsLayout.setSelected(true);
                } else {
                    FORE_STATE = TAB_NONE;
                    isShowOne = true;
                    contactsLayout.setSelected(false);
                }
                break;

            case TAB_CALLLOG:
                dialerLayout.setSelected(false);
                contactsLayout.setSelected(false);
                settingLayout.setSelected(false);
                // Choosing the call log marks all entries read and hides the badge straight away.
                CalllogManager.getInstance().markAsRead();
                if (badge.getVisibility() == View.VISIBLE) {
                    badge.setVisibility(View.GONE);
                }
                removeFragment(transaction, HOME_CALLLOG_DETAIL);
                removeFragment(transaction, HOME_NEW_CONTACT);
                showCalllogFragment(transaction);
                mList.add(calllogFragment);
                if (!calllogLayout.isSelected()) {
                    isShowOne = false;
                    mWidth = mCalllogWidth;
                    removeSettingFragment(transaction);
                    FORE_STATE = TAB_CALLLOG;
                    calllogImage.setImageResource(R.drawable.sidebar_history_down);
                    calllogLayout.setBackgroundColor(0xFFE0E0E0);
                    calllog_arrow.setVisibility(View.VISIBLE);
                    removeFragment(transaction, HOME_CONTACT_DETAIL);
                    removeFragment(transaction, HOME_CONTACT_EDIT);
                    calllogLayout.setSelected(true);
                } else {
                    isShowOne = true;
                    TAB_STATE = TAB_NONE;
                    calllogLayout.setSelected(false);
                }
                break;

            case TAB_SETTING:
                dialerLayout.setSelected(false);
                contactsLayout.setSelected(false);
                calllogLayout.setSelected(false);
                // Settings sub-pages are removed every time, before the settings list is shown.
                removeSettingFragment(transaction);
                showSettingFragment(transaction);
                mList.add(settingFragment);
                if (!settingLayout.isSelected()) {
                    isShowOne = false;
                    mWidth = mSettingWidth;
                    TAB_STATE = TAB_SETTING;
                    settingImage.setImageResource(R.drawable.sidebar_setting_down);
                    settingLayout.setBackgroundColor(0xFFE0E0E0);
                    setting_arrow.setVisibility(View.VISIBLE);
                    removeFragment(transaction, HOME_CONTACT_DETAIL);
                    removeFragment(transaction, HOME_CONTACT_EDIT);
                    removeFragment(transaction, HOME_NEW_CONTACT);
                    removeFragment(transaction, HOME_CALLLOG_DETAIL);
                    settingLayout.setSelected(true);
                } else {
                    FORE_STATE = TAB_NONE;
                    isShowOne = true;
                    settingLayout.setSelected(false);
                }
                break;

        }
        DebugLog.i(TAG, "setTabSelection TAB_STATE:" + TAB_STATE + ",FORE_STATE:" + FORE_STATE);
        // Allows the commit even after the activity state was saved; such changes are lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
        // Binds both swipe listeners to this tab before the panel starts moving.
        secondSwipeFinish(index);
        thirdSwipeFinish(index);
        if (isShowOne) {
            second_layout.startScrollOut();
        } else {
            second_layout.startScrollIn(mWidth);
        }
        // Only fragments implementing onTabChanged are notified.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof onTabChangedListener) {
                ((onTabChangedListener) mList.get(i)).onTabChanged();
            }
        }
    }

    /**
     * The three buttons call back into this class's onClick; setCancelable(false) keeps Back and
     * outside touches from closing the dialog, so one of them must be used.
     */
    public void saveInfoDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.home_dialog_show, null);
        ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.dialog_close);
        closeBtn.setOnClickListener(this);
        TextView cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        TextView okBtn = (TextView) layout.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

        mBuilder.setView(layout);
        dialog = mBuilder.show();
        dialog.setCancelable(false);
    }

    /**
     * Returns the settings list only while it is visible, otherwise null.
     */
    public Fragment findSettingFragment() {
        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_SETTING);
        if (fragment != null) {
            if (!fragment.isVisible()) {
                fragment = null;
            }
        }
        return fragment;
    }

    /**
     * return whether the fragment in Setting tab has changed the data by user
     *
     * @return true is changed, vice versa.
     */
    public boolean isFragmentChange(SettingFragment mSFragment) {
        // Follows SettingFragment.CURRENT_TAB: -1 or an index outside 0 to 4 gives false. Example:
        // CURRENT_TAB 1 with the call feature page hidden tries H323, then SIP, then breaks and
        // asks the network page.
        boolean isChange = false;
        int currentTab = SettingFragment.CURRENT_TAB;
        DebugLog.i(TAG, "current tab:" + currentTab);
        if (currentTab != -1) {
            // a tab whose fragment is not visible falls through to the next one
            switch (currentTab) {
                case 0:
                    RegularFragment mRegularFragment = (RegularFragment) mFragmentManager.findFragmentByTag(RegularFragment.TAG);
                    if (mRegularFragment != null && mRegularFragment.isVisible()) {
                        return mRegularFragment.isSiteNameChange();
                    }

                case 1:
                    CallFeatureFragment mFeatureFragment = (CallFeatureFragment) mFragmentManager.findFragmentByTag(CallFeatureFragment.TAG);
                    if (mFeatureFragment != null && mFeatureFragment.isVisible()) {
                        return mFeatureFragment.isDataChange();
                    }

                case 2:
                    H323Fragment mH323Fragment = (H323Fragment) mFragmentManager.findFragmentByTag(H323Fragment.TAG);
                    if (mH323Fragment != null && mH323Fragment.isVisible()) {
                        return mH323Fragment.isDataChange();
                    }

                case 3:
                    SipFragment mSipFragment = (SipFragment) mFragmentManager.findFragmentByTag(SipFragment.TAG);
                    if (mSipFragment != null && mSipFragment.isVisible()) {
                        return mSipFragment.isDataChange();
                    }
                    break;

                case 4:
                    break;

                default:
                    return isChange;
            }
            // Reached after case 3 breaks, either directly or by falling through from 0 to 2, or
            // from case 4, whenever no earlier visible page answered.
            NetworkFragment mNetworkFragment = (NetworkFragment) mFragmentManager.findFragmentByTag(NetworkFragment.TAG);
            if (mNetworkFragment != null && mNetworkFragment.isVisible()) {
                isChange = mNetworkFragment.isDataChange();
            }
        }
        return isChange;
    }

    /**
     * Removes every visible settings sub-page in one transaction and returns the tag of the last
     * one removed, in the order listed, or null if none was visible.
     */
    private String removeSettingFragment(FragmentTransaction transaction) {
        String fragmentName = null;
        if (removeFragment(transaction, RegularFragment.TAG)) {
            fragmentName = RegularFragment.TAG;
        }
        if (removeFragment(transaction, CallFeatureFragment.TAG)) {
            fragmentName = CallFeatureFragment.TAG;
        }
        if (removeFragment(transaction, H323Fragment.TAG)) {
            fragmentName = H323Fragment.TAG;
        }
        if (removeFragment(transaction, SipFragment.TAG)) {
            fragmentName = SipFragment.TAG;
        }
        if (removeFragment(transaction, NetworkFragment.TAG)) {
            fragmentName = NetworkFragment.TAG;
        }
        if (removeFragment(transaction, AboutFragment.TAG)) {
            fragmentName = AboutFragment.TAG;
        }
        return fragmentName;
    }

    /**
     * Removes the tagged fragment only while it is visible; a hidden one is left in the manager
     * and false is returned.
     */
    public static boolean removeFragment(FragmentTransaction transaction, String fragmentName) {
        boolean isRemove = false;
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentName);
        if (fragment != null && fragment.isVisible()) {
            transaction.remove(fragment);
            isRemove = true;
        }
        return isRemove;
    }

    /**
     * Unlike removeFragment, this removes the new-contact fragment whether or not it is visible,
     * once it is confirmed to be a NewContactFragment.
     */
    public static void removeNCFragment(FragmentTransaction transaction) {
        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_NEW_CONTACT);
        if (fragment != null && fragment instanceof NewContactFragment) {
            transaction.remove(fragment);
        }
    }

    /**
     * Same as removeNCFragment for the contact detail tag, checked against DetailFragment.
     */
    public static void removeDetailFragment(FragmentTransaction transaction) {
        Fragment fragment = mFragmentManager.findFragmentByTag(HOME_CONTACT_DETAIL);
        if (fragment != null && fragment instanceof DetailFragment) {
            transaction.remove(fragment);
        }
    }

    /**
     * Creates and adds on first use and only shows afterwards; this pattern is shared by all the
     * show methods below.
     */
    public void showDialerFragment(FragmentTransaction transaction) {
        if (dialerFragment == null) {
            DebugLog.i(TAG, "showDialerFragment create");
            dialerFragment = new DialerFragment();
            // The only fragment placed in third_content; all other tab fragments go into
            // second_content.
            transaction.add(R.id.third_content, dialerFragment, HOME_DIALER);
        } else {
            transaction.show(dialerFragment);
        }
    }

    /**
     * The hide methods do nothing before their fragment exists.
     */
    public void hideDialerFragment(FragmentTransaction transaction) {
        if (dialerFragment != null) {
            transaction.hide(dialerFragment);
        }
    }

    public void showRCFragment(FragmentTransaction transaction) {
        if (recentCallsFragment == null) {
            DebugLog.i(TAG, "showRCFragment create");
            recentCallsFragment = new RecentCallsFragment();
            transaction.add(R.id.second_content, recentCallsFragment, HOME_RECENT_CALLS);
        } else {
            transaction.show(recentCallsFragment);
        }
    }

    public void hideRCFragment(FragmentTransaction transaction) {
        if (recentCallsFragment != null) {
            transaction.hide(recentCallsFragment);
        }
    }

    public void showContactsFragment(FragmentTransaction transaction) {
        if (contactsFragment == null) {
            DebugLog.i(TAG, "showContactsFragment create");
            contactsFragment = new ContactsFragment();
            transaction.add(R.id.second_content, contactsFragment, HOME_CONTACT);
        } else {
            transaction.show(contactsFragment);
        }
    }

    public void hideContactsFragment(FragmentTransaction transaction) {
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
    }

    public void showCalllogFragment(FragmentTransaction transaction) {
        if (calllogFragment == null) {
            DebugLog.i(TAG, "showCalllogFragment create");
            calllogFragment = new CalllogFragment();
            transaction.add(R.id.second_content, calllogFragment, HOME_CALLLOG);
        } else {
            transaction.show(calllogFragment);
        }
    }

    public void hideCalllogFragment(FragmentTransaction transaction) {
        if (calllogFragment != null) {
            transaction.hide(calllogFragment);
        }
    }

    public void showSettingFragment(FragmentTransaction transaction) {
        if (settingFragment == null) {
            DebugLog.i(TAG, "showSettingFragment create");
            settingFragment = new SettingFragment();
            transaction.add(R.id.second_content, settingFragment, HOME_SETTING);
        } else {
            transaction.show(settingFragment);
        }
    }

    public void hideSettingFragment(FragmentTransaction transaction) {
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    /**
     * reset the icons, backgrounds and arrows of all tabs
     */
    private void clearSelection() {
        // Only appearance is reset; the selected flags that drive toggling are set by
        // setTabSelection and the swipe listeners.
        dialerImage.setImageResource(R.drawable.sidebar_dial_nor);
        dialerLayout.setBackgroundColor(Color.TRANSPARENT);
        dialer_arrow.setVisibility(View.INVISIBLE);
        contactsImage.setImageResource(R.drawable.sidebar_directory_nor);
        contactsLayout.setBackgroundColor(Color.TRANSPARENT);
        contacts_arrow.setVisibility(View.INVISIBLE);
        calllogImage.setImageResource(R.drawable.sidebar_history_nor);
        calllogLayout.setBackgroundColor(Color.TRANSPARENT);
        calllog_arrow.setVisibility(View.INVISIBLE);
        settingImage.setImageResource(R.drawable.sidebar_setting_nor);
        settingLayout.setBackgroundColor(Color.TRANSPARENT);
        setting_arrow.setVisibility(View.INVISIBLE);
    }

    // when restarting, clear all fragments that are already opened
    private void clearFragments() {
        // Asks Utils.removeFragment for each home tag in one transaction, committed allowing state
        // loss because it runs in onCreate.
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        Utils.removeFragment(mFragmentManager, trans, HOME_CALLLOG);
        Utils.removeFragment(mFragmentManager, trans, HOME_CALLLOG_DETAIL);
        Utils.removeFragment(mFragmentManager, trans, HOME_CONTACT);
        Utils.removeFragment(mFragmentManager, trans, HOME_CONTACT_DETAIL);
        Utils.removeFragment(mFragmentManager, trans, HOME_CONTACT_EDIT);
        Utils.removeFragment(mFragmentManager, trans, HOME_DIALER);
        Utils.removeFragment(mFragmentManager, trans, HOME_NEW_CONTACT);
        Utils.removeFragment(mFragmentManager, trans, HOME_RECENT_CALLS);
        Utils.removeFragment(mFragmentManager, trans, HOME_SETTING);
        trans.commitAllowingStateLoss();
    }

    /**
     * hide all fragments
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Settings sub-pages and detail panes are not hidden here; setTabSelection removes them
        // separately.
        if (dialerFragment != null) {
            transaction.hide(dialerFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
        if (calllogFragment != null) {
            transaction.hide(calllogFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (recentCallsFragment != null) {
            transaction.hide(recentCallsFragment);
        }
    }

    @Override
    public void onAccountStateChanged(int account, int protocolState, int protocol) {
        DebugLog.i(TAG, "onAccountStateChanged:" + protocolState + ",protocol:" + protocol);
        mHandler.sendEmptyMessage(MSG_UPDATE_ACCOUNT);
    }

    @Override
    public void onDestroy() {
        // Unregisters all five listeners registered in onCreate and onViewCreated.
        super.onDestroy();
        SettingsManager.getInstance().unregisterAccountListener(this);
        CalllogManager.getInstance().unregisterListener(this);
        NetworkNotifier.getInstance().unregisterNetworkStateListener(this);
        NetworkNotifier.getInstance().unregisterIpListener(this);
        NetworkNotifier.getInstance().unregisterNatStateChangeListener(this);
    }

    @Override
    public void onCalllogChanged() {
        DebugLog.i(TAG, "onCalllogChange");
        // Posts message code 291, which handleMessage matches to update the badge and refresh the
        // lists.
        mHandler.sendEmptyMessage(291);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles the messages posted by the listener callbacks, so all view updates happen on the
        // handler's thread.
        switch (msg.what) {
            case MSG_UPDATE_ACCOUNT:
                getAccountStatus(NetworkUtils.isNetworkAvailable(getActivity()));
                break;


            case 291:
                DebugLog.i(TAG, "getUnreadCount:" + CalllogManager.getInstance().getUnreadCount());
                // While the call log tab is current, new entries are marked read at once instead
                // of raising the badge.
                if (TAB_STATE != TAB_CALLLOG) {
                    showBadgeView(CalllogManager.getInstance().getUnreadCount());
                } else {
                    CalllogManager.getInstance().markAsRead();
                }
                // Each refresh looks its fragment up by tag, so tabs never opened are skipped.
                refreshRecentCalls();
                refreshCalllog();
                refreshDialog();
                break;

            case MSG_UPDATE_NAT:
                // NAT state 0 hides the public-network line; any other state shows the label with
                // the reported IP.
                int natType = msg.arg1;
                String natPubicIp = (String) msg.obj;
                mNat.setVisibility(natType == 0 ? View.GONE : View.VISIBLE);

                if (natType != 0) {
                    mNat.setText(mResource.getString(R.string.public_network) + natPubicIp);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }

    private void refreshDialog() {
        // Only when the dialer is the current tab does the dialer fragment get setFocus called
        // after a call log change.
        if (TAB_STATE == TAB_DIALER) {
            Fragment fragment = mFragmentManager.findFragmentByTag(HOME_DIALER);
            if (fragment != null) {
                ((DialerFragment) fragment).setFocus();
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isOk) {
        // A network change can change both availability and the local IP, so the account lines are
        // rebuilt.
        mHandler.sendEmptyMessage(MSG_UPDATE_ACCOUNT);

    }

    @Override
    public void onIpAddressChanged(String currentIp) {
        // The local IP appears on unregistered account lines, so an IP change rebuilds them.
        mHandler.sendEmptyMessage(MSG_UPDATE_ACCOUNT);
    }


    @Override
    public void onNatStateChanged(int state, String publicIp) {
        DebugLog.i(TAG, "natType:" + state + ",ip:" + publicIp);
        // Message.obtain takes a message from Android's pool; the NAT state goes in arg1 and the
        // public IP in obj for handleMessage.
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_NAT;
        msg.arg1 = state;
        msg.obj = publicIp;
        mHandler.sendMessage(msg);
    }
}
