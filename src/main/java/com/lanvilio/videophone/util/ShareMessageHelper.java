/*
 * Builds a plain-text conference invitation from a ConferenceInfo and hands it to whichever share
 * target the caller picked by its label. The text is either the prebuilt whole-meeting string or a
 * numbered list of join steps assembled from string resources, with one template for the
 * isInYmsServer case and another for the rest. The chosen label is then compared, in order,
 * against the localized labels for each target, and the matching branch sends the text through an
 * ACTION_SEND intent, the system chooser, the clipboard or an email helper. Each app-specific
 * target first checks that the app is installed and otherwise shows a toast and opens the market
 * page for it.
 */
package com.lanvilio.videophone.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.AppUtil;
import com.lanvilio.base.util.I18NUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YlUtils;
import com.lanvilio.videophone.R;

/**
 * Stateless helper; its only entry point is the static sendMessage, so it needs no instance.
 */
public class ShareMessageHelper {

    /**
     * Package and activity pairs that let the intent below name one exact activity, which skips
     * the system chooser entirely.
     */
    public static final String SHARE_THIRD_APP_WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String SHARE_THIRD_APP_WECHAT_SELECT_COVER_NAME = "com.tencent.mm.ui.tools.ShareImgUI";

    public static final String SHARE_THIRD_APP_QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String SHARE_THIRD_APP_QQ_SELECT_COVER_NAME = "com.tencent.mobileqq.activity.JumpActivity";

    /**
     * These two targets carry only a package, so the intent is limited to that app and the system
     * resolves which of its activities handles ACTION_SEND.
     */
    public static final String SHARE_THIRD_APP_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String SHARE_THIRD_APP_SKYPE_PACKAGE_NAME = "com.skype.rover";

    /**
     * 发送消息
     *
     * @param name
     * @param conferenceInfo
     */
    public static void sendMessage(Activity activity, String name, ConferenceInfo conferenceInfo) {
        // A null ConferenceInfo is reported to the user as a failed share and nothing is sent.
        if (conferenceInfo == null) {
            ToastUtil.toast(activity, R.string.bs_share_fail);
            return;
        }

        Resources resources = activity.getResources();
        StringBuilder stringBuilder = new StringBuilder();
        // A non-empty prebuilt text takes precedence, and no per-field template is applied on top
        // of it.
        if (!TextUtils.isEmpty(conferenceInfo.getWholeMeetInfo())) {
            stringBuilder.append(conferenceInfo.getWholeMeetInfo());
        } else {
            // Both branches open with the same subject, time, number and password lines; they
            // differ only in the numbered join steps that follow.
            if (conferenceInfo.isInYmsServer()) {
                stringBuilder.append(resources.getString(R.string.bs_conference_share_subject, conferenceInfo.getSubject()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_time, conferenceInfo.getTime(), I18NUtils.getCurrentTimeZone()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_no, conferenceInfo.getId()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_password, conferenceInfo.getPassWord()));

                // Each step is prefixed by hand with its number and a dot, so "1." always precedes
                // the first join instruction.
                stringBuilder.append(resources.getString(R.string.bs_conference_share_join0));
                stringBuilder.append(1).append(".").append(resources.getString(R.string.bs_conference_share_join1));
                // With no inner server address, step 2 uses the single-address template; otherwise
                // id, password and address are passed twice so the template can list both the
                // outside and the inner address.
                if (TextUtils.isEmpty(conferenceInfo.getInnerServerIp())) {
                    stringBuilder.append(2).append(".").append(resources.getString(R.string.bs_conference_share_join2_only_exaddr, conferenceInfo.getId(), conferenceInfo.getPassWord(), conferenceInfo.getOutsideServerIp()));
                } else {
                    stringBuilder.append(2).append(".").append(resources.getString(R.string.bs_conference_share_join2, conferenceInfo.getId(), conferenceInfo.getPassWord(), conferenceInfo.getOutsideServerIp(), conferenceInfo.getId(), conferenceInfo.getPassWord(), conferenceInfo.getInnerServerIp()));
                }
                // Step 3 appears only when an RTMP address is present, leaving a two-step list
                // otherwise.
                if (!TextUtils.isEmpty(conferenceInfo.getRtmpUri())) {
                    stringBuilder.append(3).append(".").append(resources.getString(R.string.bs_conference_share_join3, conferenceInfo.getRtmpUri()));
                }
            } else {
                stringBuilder.append(resources.getString(R.string.bs_conference_share_subject, conferenceInfo.getSubject()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_time, conferenceInfo.getTime(), I18NUtils.getCurrentTimeZone()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_no, conferenceInfo.getId()));
                stringBuilder.append(resources.getString(R.string.bs_conference_share_password, conferenceInfo.getPassWord()));

                stringBuilder.append(resources.getString(R.string.bs_conference_share_join0));
                stringBuilder.append(1).append(".").append(resources.getString(R.string.bs_conference_share_join1));
                // This branch always has steps 1 to 3, step 3 using the conference url, and adds
                // step 4 only for a non-empty RTMP address.
                stringBuilder.append(2).append(".").append(resources.getString(R.string.bs_conference_share_join2_cloud, conferenceInfo.getId(), conferenceInfo.getPassWord()));
                stringBuilder.append(3).append(".").append(resources.getString(R.string.bs_conference_share_join5_cloud, conferenceInfo.getId(), conferenceInfo.getPassWord(), conferenceInfo.getUrl()));
                if (!TextUtils.isEmpty(conferenceInfo.getRtmpUri())) {
                    stringBuilder.append(4).append(".").append(resources.getString(R.string.bs_conference_share_join4_cloud, conferenceInfo.getRtmpUri()));
                }
            }
        }

        String message = stringBuilder.toString();
        // An empty message ends the call quietly, with no toast.
        if (!TextUtils.isEmpty(message)) {
            // The target is chosen by comparing the caller's label with localized string
            // resources, so the caller must pass the exact displayed text; a label matching no
            // branch does nothing.
            if (name.equals(resources.getString(R.string.bs_share_third_app_wechat))) { // 微信
                if (YlUtils.isApplicationInstall(activity, SHARE_THIRD_APP_WECHAT_PACKAGE_NAME)) {
                    Intent Itent3 = new Intent();
                    Itent3.setAction(Intent.ACTION_SEND);
                    Itent3.putExtra(Intent.EXTRA_TEXT, message);
                    Itent3.setType("text/plain");
                    Itent3.addCategory(Intent.CATEGORY_DEFAULT);
                    // Setting the component sends the text straight to that app's share activity
                    // rather than showing a chooser.
                    Itent3.setComponent(new ComponentName(SHARE_THIRD_APP_WECHAT_PACKAGE_NAME, SHARE_THIRD_APP_WECHAT_SELECT_COVER_NAME));
                    activity.startActivity(Itent3);
                } else {
                    ToastUtil.toast(activity, R.string.bs_share_third_app_wechat_noinstall);
                    // When the app is missing, the user is told and then sent to the market page
                    // for that package.
                    AppUtil.goToMarket(activity, SHARE_THIRD_APP_WECHAT_PACKAGE_NAME);
                }
            } else if (name.equals(resources.getString(R.string.bs_share_third_more))) { // 更多
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                shareIntent.setType("text/plain");
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Wrapping the intent in a chooser lets the user pick any app that accepts plain
                // text, titled by the more-title resource.
                activity.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.bs_share_third_more_title)));
            } else if (name.equals(resources.getString(R.string.bs_share_third_copy_link))) { // 复制链接
                // Copies the whole invitation text, not just a link, and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(message);
                ToastUtil.toast(activity, R.string.bs_had_copy);
            } else if (name.equals(resources.getString(R.string.bs_share_third_app_qq))) { // qq
                if (YlUtils.isApplicationInstall(activity, SHARE_THIRD_APP_QQ_PACKAGE_NAME)) {
                    Intent Itent2 = new Intent();
                    Itent2.setAction(Intent.ACTION_SEND);
                    Itent2.putExtra(Intent.EXTRA_TEXT, message);
                    Itent2.setType("text/plain");
                    Itent2.addCategory(Intent.CATEGORY_DEFAULT);
                    Itent2.setComponent(new ComponentName(SHARE_THIRD_APP_QQ_PACKAGE_NAME, SHARE_THIRD_APP_QQ_SELECT_COVER_NAME));
                    activity.startActivity(Itent2);
                } else {
                    ToastUtil.toast(activity, R.string.bs_share_third_app_qq_noinstall);
                    AppUtil.goToMarket(activity, ShareMessageHelper.SHARE_THIRD_APP_QQ_PACKAGE_NAME);
                }
            } else if (name.equals(resources.getString(R.string.bs_share_third_app_whats))) { // Whatsapp
                if (YlUtils.isApplicationInstall(activity, SHARE_THIRD_APP_WHATSAPP_PACKAGE_NAME)) {
                    Intent Itent2 = new Intent();
                    Itent2.setAction(Intent.ACTION_SEND);
                    Itent2.putExtra(Intent.EXTRA_TEXT, message);
                    Itent2.setType("text/plain");
                    Itent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // setPackage restricts resolution to this app while letting the system pick
                    // its matching activity.
                    Itent2.setPackage(SHARE_THIRD_APP_WHATSAPP_PACKAGE_NAME);
                    activity.startActivity(Itent2);
                } else {
                    ToastUtil.toast(activity, R.string.bs_share_third_app_whats_noinstall);
                    AppUtil.goToMarket(activity, ShareMessageHelper.SHARE_THIRD_APP_WHATSAPP_PACKAGE_NAME);
                }
            } else if (name.equals(resources.getString(R.string.bs_share_third_app_skype))) { // SKYPE
                if (YlUtils.isApplicationInstall(activity, SHARE_THIRD_APP_SKYPE_PACKAGE_NAME)) {
                    Intent Itent2 = new Intent();
                    Itent2.setAction(Intent.ACTION_SEND);
                    Itent2.putExtra(Intent.EXTRA_TEXT, message);
                    Itent2.setType("text/plain");
                    Itent2.addCategory(Intent.CATEGORY_DEFAULT);
                    Itent2.setPackage(SHARE_THIRD_APP_SKYPE_PACKAGE_NAME);
                    activity.startActivity(Itent2);
                } else {
                    ToastUtil.toast(activity, R.string.bs_share_third_app_skype_noinstall);
                    AppUtil.goToMarket(activity, ShareMessageHelper.SHARE_THIRD_APP_SKYPE_PACKAGE_NAME);
                }
            } else if (name.equals(resources.getString(R.string.bs_share_third_app_mail))) {
                // Falls back to an empty subject when the conference has none, so the email helper
                // never receives a null subject.
                String subject = "";
                if (!TextUtils.isEmpty(conferenceInfo.getSubject())) {
                    subject = conferenceInfo.getSubject();
                }

                SendUtil.EmailInfo emailInfo = new SendUtil.EmailInfo();
                // No recipients are filled in; the body holds the invitation text.
                emailInfo.setReciver(new String[]{});
                emailInfo.setSbuject(subject);
                emailInfo.setBodyContent(message);
                emailInfo.setType("application/octet-stream");
                boolean result = SendUtil.emailZip(activity, emailInfo);
                // A false result from the email helper is reported with the no-email-app message.
                if (!result) {
                    ToastUtil.toast(activity, R.string.bs_share_third_app_email_noinstall);
                }
            }
        }
    }
}
