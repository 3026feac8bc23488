/*
 * Event name strings for usage statistics, grouped by screen: the dial pad, the call list,
 * contacts, cloud and YMS login, meeting screens and alarms, in-call controls, clarity presets for
 * 3G and WLAN, and settings pages. The class holds only constants, with no state or methods. The
 * string values are the event names, so editing a value changes the name recorded, while renaming
 * a field does not.
 */
package com.lanvilio.videophone.common;

/**
 * The name prefixes group the constants: EVENT_BTN_ for button presses, EVENT_SHOW_ for pages or
 * dialogs shown, and EVENT_SET_ for clarity choices.
 */
public class StatisticsEvent {
    /**
     * 拨号界面按钮 视频呼叫
     */
    public static final String EVENT_BTN_NUMBER_VIDEO_CALL = "btnNumberVideoCall";
    /**
     * 拨号界面按钮 语音呼叫
     */
    public static final String EVENT_BTN_NUMBER_AUDIO_CALL = "btnNumberAudioCall";
    /**
     * 拨号界面按钮
     */
    public static final String EVENT_CALL_SEND_BUTTON = "callSendButton";
    /**
     * 通话列表 视频呼出
     */
    public static final String EVENT_BTN_MASTER_VIDEO_CALL = "btnMasterVideoCall";
    /**
     * 通话列表 语音呼出
     */
    public static final String EVENT_BTN_MASTER_AUDIO_CALL = "btnMasterVideoCall";
    /**
     * 添加联系人按钮
     */
    public static final String EVENT_BTN_ADD_CONTACT = "btnAddContact";
    /**
     * 编辑联系人按钮
     */
    public static final String EVENT_BTN_EDIT_CONTACT = "btnEditContact";
    /**
     * 拨号界面按钮 点击
     */
    public static final String EVENT_BTN_NUMBER_CLICK = "btnNumberClick";
    /**
     * 通话详情界面
     */
    public static final String EVENT_SHOW_CALLLOG_DETAIL = "showCalllogDetail";
    /**
     * 我的云 登录页面
     */
    public static final String EVENT_SHOW_CLOUD_LOGIN = "showCloudLogin";
    /**
     * 我的云 详情页面
     */
    public static final String EVENT_SHOW_CLOUD_SETTING = "showCloudSetting";

    /**
     * 外观页面
     */
    public static final String EVENT_SHOW_APPEARANCE = "showAppearance";
    /**
     * 联系人搜索
     */
    public static final String EVENT_SHOW_CONTACT_SEARCH = "showContactSearch";
    /**
     * 联系人详情页面
     */
    public static final String EVENT_SHOW_CONTACT_DETAIL = "showContactDetail";
    /**
     * 编辑联系人页面
     */
    public static final String EVENT_SHOW_EDIT_CONTACT = "showEditContact";
    /**
     * 反馈设置页面
     */
    public static final String EVENT_SHOW_FEEDBACK_SETTING = "showFeedBackSetting";
    /**
     * 会议提醒dialog
     */
    public static final String EVENT_SHOW_MEETING_ALARM_DIALOG = "showMeetingAlarmDialog";
    /**
     * 会议详情
     */
    public static final String EVENT_SHOW_MEETING_DETAIL = "showMeetingDetail";
    /**
     * 会议添加邀请人
     */
    public static final String EVENT_SHOW_MEETING_NOW_INVITE = "showMeetingNowInvite";
    /**
     * 会议搜索添加邀请人
     */
    public static final String EVENT_SHOW_MEETING_NOW_INVITE_SEARCH = "showMeetingNowInviteSearch";
    /**
     * 召开会议搜索
     */
    public static final String EVENT_SHOW_MEETING_NOW_SEARCH = "showMeetingNowSearch";
    /**
     * 召开会议选择参会人
     */
    public static final String EVENT_SHOW_MEETING_NOW_SELECTED = "showMeetingNowSelected";
    /**
     * 通话功能页面
     */
    public static final String EVENT_SHOW_CALL_FEATURE = "showCallFeature";
    /**
     * YMS登录页面
     */
    public static final String EVENT_SHOW_YMS_LOGIN = "showYmsLogin";
    /**
     * 呼入页面
     */
    public static final String EVENT_SHOW_INCOME = "showIncome";

    /**
     * 通话界面
     */
    public static final String EVENT_SHOW_TALKING = "showTalking";
    /**
     * 呼出页面
     */
    public static final String EVENT_SHOW_OUTGO = "showOutgo";
    /**
     * A page-shown event whose value uses the same "show" plus page-name form as the other
     * EVENT_SHOW_ constants.
     */
    public static final String EVENT_SHOW_SIP_DIRECT_DIAL_SETTING = "showSipDirectDialSetting";

    /**
     * 通话中 挂断
     */
    public static final String EVENT_BTN_TALKING_HANDUP = "btnTalkingHandup";
    /**
     * 通话中 关闭免提
     */
    public static final String EVENT_BTN_TALKING_CLOSE_HANDSFREE = "btnTalkingCloseHandsfree";
    /**
     * 通话中 打开免提
     */
    public static final String EVENT_BTN_TALKING_OPEN_HANDSFREE = "btnTalkingOpenHandsfree";
    /**
     * 通话中 静音
     */
    public static final String EVENT_BTN_TALKING_MUTE = "btnTalkingMute";
    /**
     * 通话中 取消静音
     */
    public static final String EVENT_BTN_TALKING_UNMUTE = "btnTalkingUnMute";
    /**
     * 通话中 DTMF
     */
    public static final String EVENT_BTN_TALKING_DTMF = "btnTalkingDtmf";
    /**
     * 通话中 关闭摄像头
     */
    public static final String EVENT_CAMERA_MUTE = "CameraMute";
    /**
     * 通话中 打开摄像头
     */
    public static final String EVENT_CAMERA_UNMUTE = "CameraUnMute";
    /**
     * 3G清晰度 自定义
     */
    public static final String EVENT_SET_3G_CUSTOM_MODE = "set3GCustomMode";
    /**
     * 3G清晰度 高清
     */
    public static final String EVENT_SET_3G_HD_MODE = "set3GHDMode";
    /**
     * 3G清晰度 流畅
     */
    public static final String EVENT_SET_3G_SMOOTH_MODE = "set3GSmoothMode";
    /**
     * 3G清晰度 标准
     */
    public static final String EVENT_SET_3G_STANDARD_MODE = "set3GStandardMode";
    /**
     * WLAN清晰度 自定义
     */
    public static final String EVENT_SET_WLAN_CUSTOM_MODE = "setWlanCustomMode";
    /**
     * WLAN清晰度 高清
     */
    public static final String EVENT_SET_WLAN_HD_MODE = "setWlanHDMode";
    /**
     * WLAN清晰度 流畅
     */
    public static final String EVENT_SET_WLAN_SMOOTH_MODE = "setWlanSmoothMode";
    /**
     * WLAN清晰度 标准
     */
    public static final String EVENT_SET_WLAN_STANDARD_MODE = "setWlanStandardMode";
    /**
     * 视频编解码设置页面
     */
    public static final String EVENT_SHOW_VIDEO_CODEC_SETTING = "showVideoCodecSetting";
    /**
     * 音频编解码设置页面
     */
    public static final String EVENT_SHOW_AUDIO_CODEC_SETTING = "showAudioCodecSetting";
    /**
     * 流量提醒设置
     */
    public static final String EVENT_MOBILE_DATA_WARN_ENABLE = "mobileDataWarnEnable";
    /**
     * Paired with EVENT_MOBILE_DATA_WARN_ENABLE. The doc comment above that constant covers the
     * data-usage warning setting, and this value records turning the warning off.
     */
    public static final String EVENT_MOBILE_DATA_WARN_DISABLE = "mobileDataWarnDisable";

    /**
     * 网络设置页面
     */
    public static final String EVENT_SHOW_NETWORK_SETTING = "showNetworkSetting";
    /**
     * SIP SERVER设置页面
     */
    public static final String EVENT_SHOW_SIP_SETTING = "showSipSetting";

    /**
     * H323设置页面
     */
    public static final String EVENT_SHOW_H323_SETTING = "showH323Setting";
    /**
     * 常规设置页面
     */
    public static final String EVENT_SHOW_REGULAR_SETTING= "showRegularSetting";

    /**
     * 会议详情 加入
     */
    public static final String EVENT_BTN_MEET_DETIAL_JOIN = "btnMeetDetialJoin";
    /**
     * 会议日历 加入
     */
    public static final String EVENT_BTN_MEET_CALENDAR_JOIN = "btnMeetCalendarJoin";
    /**
     * 会议提醒 加入
     */
    public static final String EVENT_BTN_MEET_ALARM_JOIN = "btnMeetAlarmJoin";
    /**
     * 会议提醒 稍后处理
     */
    public static final String EVENT_BTN_MEET_ALARM_IGNORE = "btnMeetAlarmIgnore";
    /**
     * 会议提醒 详情
     */
    public static final String EVENT_BTN_MEET_ALARM_DETAIL = "btnMeetAlarmDetail";


}
