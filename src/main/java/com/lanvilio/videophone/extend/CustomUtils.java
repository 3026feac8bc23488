/*
 * Applies the CustomConfig switches to the UI: it fills the main tab fragment list in the
 * configured order and hides login options and About entries by setting views to GONE. Call
 * loadMainTabFragment before addMeetingFrgament, because the meeting tab is inserted into the gap
 * the first call leaves.
 */
package com.lanvilio.videophone.extend;

import android.view.View;
import android.widget.TextView;

import com.lanvilio.videophone.contact.ContactsFragment;
import com.lanvilio.videophone.dialer.DialerFragment;
import com.lanvilio.videophone.main.MainBaseFragment;
import com.lanvilio.videophone.meeting.MeetingFragment;
import com.lanvilio.videophone.meetingnow.MeetingNowFragment;

import java.util.List;

public class CustomUtils {

    public static void loadMainTabFragment(List<MainBaseFragment> fragments, MeetingNowFragment meetingNowFragment,
                                           ContactsFragment contactsFragment, DialerFragment dialerFragment) {
        // Each slot from 0 to 3 is matched to the fragment configured for it. The schedule slot
        // adds nothing, so with the default indexes the list gains meetNow, contacts and dialer at
        // positions 0, 1 and 2.
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case CustomConfig.OemIndexOfMeetNow:
                    fragments.add(meetingNowFragment);
                    break;
                case CustomConfig.OemIndexOfSchedule:
                    break;
                case CustomConfig.OemIndexOfContacts:
                    fragments.add(contactsFragment);
                    break;
                case CustomConfig.OemIndexOfDialer:
                    fragments.add(dialerFragment);
                    break;
                default:
            }
        }
    }

    public static void addMeetingFrgament(List<MainBaseFragment> fragments, MeetingFragment meetingFragment) {
        if (!fragments.contains(meetingFragment)) {
            // Inserting at the schedule index shifts later tabs right; with the defaults, contacts
            // and dialer move to 2 and 3. The list needs at least OemIndexOfSchedule elements, or
            // add throws IndexOutOfBoundsException. The contains check keeps a second call from
            // inserting a duplicate.
            fragments.add(CustomConfig.OemIndexOfSchedule, meetingFragment);
        }
    }

    /**
     * 如果配置文件指定，则隐藏云登录类型
     * 如果配置文件指定，则隐藏多媒体云登录类型
     *
     * @param cloudLogin
     * @param ymsLogin
     */
    public static void hideYmsOrCloudLoginType(TextView cloudLogin, TextView ymsLogin) {
        // These helpers only ever set GONE and never restore visibility, so a view keeps its
        // layout visibility when the switch is off.
        if (CustomConfig.OemNeedRemoveCloudLogin) {
            cloudLogin.setVisibility(View.GONE);
        }
        if (CustomConfig.OemNeedRemoveYmsLogin) {
            ymsLogin.setVisibility(View.GONE);
        }
    }

    /**
     * 如果配置文件指定，则隐藏用户协议和隐私政策
     * @param view
     */
    public static void hideUserAgreeAndPrivatePolicy(View view) {
        if (CustomConfig.OemNeedHiddenUserAgreement && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 如果配置文件指定，则隐藏帮助选项
     * @param view
     */
    public static void hideHelpContainer(View view) {
        if (!CustomConfig.OemNeedAboutHelpMenu && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 如果配置文件指定，则隐藏反馈选项
     * @param view
     */
    public static void hideFeedbackContainer(View view) {
        if (!CustomConfig.OemNeedAboutFeedbackMenu && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 如果配置文件指定，则隐藏版权选项
     * @param view
     */
    public static void hideCopyRightContainer(View view) {
        // This check has no null guard, so the view must be non-null whenever the switch is false.
        if (!CustomConfig.OemNeedCopyRight) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 如果配置文件指定，则隐藏版本更新选项
     * @param view
     */
    public static void hideVersionUpdateContainer(View view) {
        if (!CustomConfig.OemNeedUpdateCheckMenu) {
            view.setVisibility(View.GONE);
        }
    }
}
