/*
 * Process-wide album settings held in static fields that any code can read or change, plus
 * selection style constants and image format bit flags.
 */
package com.lanvilio.lib.ylalbum.view;

public class Attrs {
    /**
     * 选择状态-复选框存在
     */
    public final static int SELECTED_STYLE_CHECK = 0;

    /**
     * 选择状态-数字
     */
    public final static int SELECTED_STYLE_NUMBER = 1;

    /**
     * 可选择的图片格式
     */
    public static int imageFormat;

    /**
     * 选择图标样式，默认选择状态
     */
    public static int selectedStyle;

    /**
     * 是否显示标题栏左侧字符
     */
    public static boolean showTitleBarLeftText;

    /**
     * 状态栏颜色
     */
    public static int statusBarColor;

    /**
     * 发送按钮提示文字
     */
    public static CharSequence sendButtonText;

    public enum ImageFormat {
        /**
         * Each format is its own bit, so formats can be combined with OR; ALL is 0x1f, the union
         * of all five bits.
         */
        JPG(1), JPEG(1 << 1), PNG(1 << 2), BMP(1 << 3), GIF(1 << 4), ALL(0x1f);

        ImageFormat(int flag) {
            this.flag = flag;
        }

        int flag;

        public int getFlag() {
            return flag;
        }
    }

}
