/*
 * Global switches and constants. Log output follows the build's DEBUG flag, the debug-log and
 * broadcast-test switches are fixed off, performance tracking is on, and three strings name line
 * states.
 */
package com.lanvilio.videophone.common;

/**
 * 
 * 程序的全局配置
 *
 */
public class Config
{
    // 日志输出
    public static final boolean LOG_OUTPUT = YLBuildConfig.DEBUG;

    // 开启流程日志输出
    public static final boolean DEBUG_TOUCH_FLOW = false;

    // 屏幕旋转日志
    public static final boolean DEBUG_ORIENTATION_CHANGE = false;

    /**
     * Off, so the debug logging for network-change notifications stays disabled.
     */
    public static final boolean DEBUG_NETCHANGE_NOTIFY = false;


    /* ------------------------ 性能测试代码 ------------------------------*/
    // 性能测试开关
    public static final boolean PERFORMANCE_TRACK = true;


    /* ------------------------ 广播测试代码 ------------------------------*/
    public static final boolean TEST_WIDTH_BROADCAST = false;

    /* ------------------------ 音量 ------------------------------*/
    //音量窗口隐藏延迟时间
    public final static long VOLUMN_WINDOW_DISMISS_DELAY = 700;


    /* ------------------------ 常量 ------------------------------*/
    public static final String YLTYPE_ONHOOK = "ONHOOK"; // 待机
    public static final String YLTYPE_STB = "STB";
    public static final String YLTYPE_ONLINE = "ONLINE"; // 忙线




}
