/*
 * Holds the static OEM customisation values that CustomUtils reads when it builds the main tabs
 * and shows the login and About screens. These are the tab positions, default server addresses, an
 * update-check interval in milliseconds, and boolean switches that hide login types and menu
 * entries. Only the four tab indexes are final; the rest are mutable statics.
 */
package com.lanvilio.videophone.extend;

public class CustomConfig {
    //一体机主界面Tab的顺序
    public static final int OemIndexOfMeetNow = 0;
    /**
     * These indexes are compile-time constants, so they can serve as case labels in CustomUtils.
     * They must be distinct values from 0 to 3, because that is the range loadMainTabFragment
     * loops over.
     */
    public static final int OemIndexOfSchedule = 1;
    public static final int OemIndexOfContacts = 2;
    public static final int OemIndexOfDialer = 3;

    //云登录默认地址
    public static String OemCloudLoginDefaultAddress = "cloud-login.example";
    //多媒体云地址默认为空
    public static String OemYMSLoginDefaultAddress = "";
    //加入会议表单-->云服务默认地址
    public static String OemJoinMeetingCloudDefaultAddress = "meeting-cloud.example";
    //加入会议表单-->小鱼服务地址默认为空
    public static String OemJoinMeetingYMSDefaultAddress = "";
    //检查版本间隔时间，默认两周：14 * 24 * 3600 * 1000
    public static int OemCheckUpdateDuration = 14 * 24 * 3600 * 1000;
    //检查更新的服务器地址
    public static String OemUpdateURL = "http://update.example/external_data/update_android.json";
    //隐藏云登录类型
    public static boolean OemNeedRemoveCloudLogin = false;
    //隐藏小鱼路由登录类型
    public static boolean OemNeedRemoveYmsLogin = false;
    //隐藏产品AD登录类型
    public static boolean OemNeedRemoveADLogin = false;
    //隐藏用户协议和隐私政策
    public static boolean OemNeedHiddenUserAgreement = false;
    //关于菜单是否显示帮助栏目
    public static boolean OemNeedAboutHelpMenu = true;
    //关于菜单是否显示反馈栏目
    public static boolean OemNeedAboutFeedbackMenu = true;
    //关于菜单是否显示版权信息栏目
    public static boolean OemNeedCopyRight = true;
    //版权信息
    public static String OemCopyRight = "Copyright © 2015 - 2021 Example Corp. All Rights Reserved.";
    //关于菜单是否显示检查更新栏目
    public static boolean OemNeedUpdateCheckMenu = false;

}
