/*
 * Shows a settings menu and swaps the matching detail fragment into the third_content container
 * when an entry is tapped. setSelection opens a transaction, finds whichever detail fragment is
 * visible, queues its removal and adds the new one, then commits. If the visible fragment reports
 * unsaved changes, it stops and shows a confirm dialog, leaving the transaction open. onClick then
 * finishes that same transaction to discard or save and switch, or it restores the previous tab.
 * The static FORE_TAB and CURRENT_TAB values track the tab being left and the tab shown, and
 * reset() clears them.
 */
package com.lanvilio.videophone.settings;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.BaseFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These constants are compared directly with list positions, so their order must match the
     * entries in R.array.settings.
     */
    public final static int TAB_REGULAR = 0;
    public final static int TAB_CALL_FEATURE = 1;
    public final static int TAB_H323 = 2;
    public final static int TAB_SIP = 3;
    public final static int TAB_NETWORK = 4;
    public final static int TAB_ABOUT = 5;

    public final static String TAG = SettingFragment.class.getSimpleName();

    /**
     * FORE_TAB is the tab of the last visible fragment found in setSelection, and the dialog's
     * close path restores CURRENT_TAB from it. Both fields are static, so every instance shares
     * them.
     */
    public static int FORE_TAB = -1;
    public static int CURRENT_TAB = -1;

    private FragmentManager fm;
    /**
     * Begun in setSelection and committed either there or later in onClick, once the dialog is
     * answered.
     */
    private FragmentTransaction ft;

    private String[] titles;
    private ListView mListView;
    private SettingAdapter mAdapter;
    /**
     * Last tapped position, or -1 before any tap. The dialog handlers read it to know which tab
     * the user was heading to.
     */
    private int mPos = -1;

    /**
     * Each field is overwritten by the lookup in setSelection (null when not visible) or by the
     * matching add method. saveForeConfig and removeForeFragment act on whichever fields are
     * non-null.
     */
    private RegularFragment mRegularFragment;
    private CallFeatureFragment mFeatureFragment;
    private H323Fragment mH323Fragment;
    private SipFragment mSipFragment;
    private NetworkFragment mNetworkFragment;
    private AboutFragment mAboutFragment;

    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.setting_list);
        titles = getActivity().getResources().getStringArray(R.array.settings);
        mAdapter = new SettingAdapter(getActivity(), titles);
        mListView.setAdapter(mAdapter);
        // Detail fragments are added, found and removed through this manager.
        fm = getFragmentManager();

        onItemClick();
    }

    private void onItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before setSelection, because setSelection may return early and leave the
                // switch to the dialog.
                mPos = position;
                setSelection(position);
            }
        });
    }

    private void setSelection(int position) {
        // A transaction is begun even when the position is unchanged. In that case it is never
        // committed.
        ft = fm.beginTransaction();

        // CURRENT_TAB is updated before the unsaved-change checks. Example: Regular is shown (0)
        // and SIP (3) is tapped with a changed site name, so CURRENT_TAB becomes 3 and FORE_TAB
        // becomes 0. Closing the dialog sets CURRENT_TAB back to 0, so tapping SIP again is not
        // ignored.
        if (CURRENT_TAB != position) {
            CURRENT_TAB = position;
            mRegularFragment = (RegularFragment) findFragmentByTag(RegularFragment.TAG);
            if (mRegularFragment != null) {
                FORE_TAB = TAB_REGULAR;
                // The Regular page reports changes through isSiteNameChange rather than
                // isDataChange.
                if (mRegularFragment.isSiteNameChange()) {
                    saveInfoDialog();
                    // Returning here leaves ft open with no removal queued, so the dialog handlers
                    // can add to it.
                    return;
                }
                ft.remove(mRegularFragment);
            }
            mFeatureFragment = (CallFeatureFragment) findFragmentByTag(CallFeatureFragment.TAG);
            if (mFeatureFragment != null) {
                FORE_TAB = TAB_CALL_FEATURE;
                if (mFeatureFragment.isDataChange()) {
                    saveInfoDialog();
                    return;
                }
                ft.remove(mFeatureFragment);
            }
            mH323Fragment = (H323Fragment) findFragmentByTag(H323Fragment.TAG);
            if (mH323Fragment != null) {
                FORE_TAB = TAB_H323;
                if (mH323Fragment.isDataChange()) {
                    saveInfoDialog();
                    return;
                }
                ft.remove(mH323Fragment);
            }
            mSipFragment = (SipFragment) findFragmentByTag(SipFragment.TAG);
            if (mSipFragment != null) {
                FORE_TAB = TAB_SIP;
                if (mSipFragment.isDataChange()) {
                    saveInfoDialog();
                    return;
                }
                ft.remove(mSipFragment);
            }

            mNetworkFragment = (NetworkFragment) findFragmentByTag(NetworkFragment.TAG);
            if (mNetworkFragment != null) {
                FORE_TAB = TAB_NETWORK;
                if (mNetworkFragment.isDataChange()) {
                    saveInfoDialog();
                    return;
                }
                ft.remove(mNetworkFragment);
            }

            // The About page has no unsaved-state check and is always removed when visible.
            mAboutFragment = (AboutFragment) findFragmentByTag(AboutFragment.TAG);
            if (mAboutFragment != null) {
                FORE_TAB = TAB_ABOUT;
                ft.remove(mAboutFragment);
            }

            mAdapter.selection(position);
            switch (position) {
                case TAB_REGULAR:
                    addRegularFragment();
                    break;
                case TAB_CALL_FEATURE:
                    addFeatureFragment();
                    break;
                case TAB_H323:
                    addH323Fragment();
                    break;
                case TAB_SIP:
                    addSipFragment();
                    break;
                case TAB_NETWORK:
                    addNetworkFragment();
                    break;
                case TAB_ABOUT:
                    addAboutFragment();
                    break;
                default:
                    break;
            }
            // The removal and the add are applied together, so the container never holds both
            // pages.
            ft.commit();
        }
    }

    /**
     * Each add method builds a new fragment and queues it on ft under its TAG, which
     * findFragmentByTag uses later. ft must already be begun, and the caller commits it.
     */
    public void addRegularFragment() {
        mRegularFragment = new RegularFragment();
        ft.add(R.id.third_content, mRegularFragment, RegularFragment.TAG);
    }

    public void addFeatureFragment() {
        mFeatureFragment = new CallFeatureFragment();
        ft.add(R.id.third_content, mFeatureFragment, CallFeatureFragment.TAG);
    }

    public void addH323Fragment() {
        mH323Fragment = new H323Fragment();
        ft.add(R.id.third_content, mH323Fragment, H323Fragment.TAG);
    }

    public void addSipFragment() {
        mSipFragment = new SipFragment();
        ft.add(R.id.third_content, mSipFragment, SipFragment.TAG);
    }

    public void addNetworkFragment() {
        mNetworkFragment = new NetworkFragment();
        ft.add(R.id.third_content, mNetworkFragment, NetworkFragment.TAG);
    }

    public void addAboutFragment() {
        mAboutFragment = new AboutFragment();
        ft.add(R.id.third_content, mAboutFragment, AboutFragment.TAG);
    }

    /**
     * A fragment that is registered but not visible counts as absent, so only the page on screen
     * is treated as the one being left.
     */
    private Fragment findFragmentByTag(String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    /**
     * All three dialog buttons route to onClick. The dialog is made non-cancelable, so the back
     * key cannot dismiss it without a choice.
     */
    public void saveInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.home_dialog_show, null);
        ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.dialog_close);
        closeBtn.setOnClickListener(this);

        TextView cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        TextView okBtn = (TextView) layout.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

        builder.setView(layout);
        dialog = builder.show();
        dialog.setCancelable(false);
    }

    @Override
    public void onTabChanged() {
        // Only the list highlight is cleared here. CURRENT_TAB keeps its value.
        super.onTabChanged();
        DebugLog.i(TAG, "onTabChanged");
        if (mAdapter != null) {
            mAdapter.selection(-1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Keeps the current page and the open transaction untouched, and only rolls
            // CURRENT_TAB back so the same entry can be tapped again.
            case R.id.dialog_close:
                CURRENT_TAB = FORE_TAB;
                dialog.dismiss();
                break;
            // Discards the edits: it moves to the tapped tab, removes the old page and adds the
            // new one in the pending transaction.
            case R.id.cancel_btn:
                if (mPos != -1) {
                    CURRENT_TAB = mPos;
                }
                removeForeFragment();
                switchPage();
                dialog.dismiss();
                break;
            case R.id.ok_btn:
                // A failed save keeps the user on the old page by restoring CURRENT_TAB to
                // FORE_TAB.
                if (saveForeConfig()) {
                    if (mPos != -1) {
                        CURRENT_TAB = mPos;
                    }
                    removeForeFragment();
                    switchPage();
                } else {
                    CURRENT_TAB = FORE_TAB;
                }
                dialog.dismiss();
                break;
            default:
                break;
        }
        DebugLog.i(TAG, "CURRENT_TAB:" + CURRENT_TAB + ",FORE_TAB:" + FORE_TAB);
    }

    /**
     * Adds the page for CURRENT_TAB to the transaction left open by setSelection and commits it.
     * For a value outside 0..5, only the queued removals are committed.
     */
    private void switchPage() {
        switch (CURRENT_TAB) {
            case TAB_REGULAR:
                mAdapter.selection(TAB_REGULAR);
                addRegularFragment();
                break;
            case TAB_CALL_FEATURE:
                mAdapter.selection(TAB_CALL_FEATURE);
                addFeatureFragment();
                break;
            case TAB_H323:
                mAdapter.selection(TAB_H323);
                addH323Fragment();
                break;
            case TAB_SIP:
                mAdapter.selection(TAB_SIP);
                addSipFragment();
                break;
            case TAB_NETWORK:
                mAdapter.selection(TAB_NETWORK);
                addNetworkFragment();
                break;
            case TAB_ABOUT:
                mAdapter.selection(TAB_ABOUT);
                addAboutFragment();
                break;
            default:
                break;
        }
        ft.commit();
    }

    /**
     * Checks the fields in order (Regular, CallFeature, H323, SIP, Network) and saves the first
     * non-null one. It returns false when all are null, and About is never saved.
     */
    public boolean saveForeConfig() {
        return mRegularFragment != null ? mRegularFragment.saveConfig()
                : mFeatureFragment != null ? mFeatureFragment.saveConfig()
                        : mH323Fragment != null ? mH323Fragment.saveConfig()
                                : mSipFragment != null ? mSipFragment.saveConfig()
                                        : mNetworkFragment != null ? mNetworkFragment
                                                .saveConfig() : false;
    }

    /**
     * Queues removal of every fragment still referenced. The commit happens later in switchPage.
     */
    public void removeForeFragment() {
        if (mRegularFragment != null) {
            ft.remove(mRegularFragment);
        }
        if (mFeatureFragment != null) {
            ft.remove(mFeatureFragment);
        }
        if (mH323Fragment != null) {
            ft.remove(mH323Fragment);
        }
        if (mSipFragment != null) {
            ft.remove(mSipFragment);
        }
        if (mNetworkFragment != null) {
            ft.remove(mNetworkFragment);
        }

        if (mAboutFragment != null) {
            ft.remove(mAboutFragment);
        }
    }

    /**
     * Clearing both static tabs and mPos makes the next tap on any entry, including the last one,
     * pass the CURRENT_TAB check in setSelection.
     */
    public void reset() {
        if (mAdapter != null) {
            mAdapter.selection(-1);
        }
        mPos = -1;
        FORE_TAB = -1;
        CURRENT_TAB = -1;
    }
}
