package com.lanvilio.lib.ylalbum;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 图片选择组件，支持多图选择。
 * You can launcher the album by call {@link #launcher(Activity)} or {@link #launcher(Fragment)}
 * You can get photos by calling {@link #getData()}
 * You can get is selected original or not by calling {@link #isOriginal()}
 * And call {@link #onActivityResult(int, int, Intent)} in {@link Activity#onActivityResult(int, int, Intent)} or
 * in {@link  Fragment#onActivityResult(int, int, Intent)}
 */

public class Albums {

    /**
     * Results are kept statically and overwritten by each accepted result, so they are shared
     * across all callers.
     */
    private static List<String> mData;
    private static boolean    mOriginal;

    /**
     * 启动图片选择器，最多选择10张
     */
    public static void launcher(Activity activity) {
        // The default limit is 10 images.
        launcher(activity, 10);
    }

    /**
     * 启动图片选择器，最多选择10张
     * @param fragment {@link Fragment}
     */
    public static void launcher(Fragment fragment) {
        launcher(fragment, 10);
    }

    /**
     * 启动图片选择器
     * @param selectCount 最多能选择图片数量
     */
    public static void launcher(Activity activity, int selectCount) {
        AlbumActivity.launcher(activity, selectCount);
    }

    /**
     * 启动图片选择器
     * @param fragment {@link Fragment}
     * @param selectCount 最多能选择图片数量
     */
    public static void launcher(Fragment fragment, int selectCount) {
        AlbumActivity.launcher(fragment, selectCount);
    }

    /**
     * 启动图片选择器
     * @param selectCount   最多能选择图片数量
     * @param isShowOriginal 是否有原图
     */
    public static void launcher(Activity activity, int selectCount, int isShowOriginal) {
        // onActivityResult below accepts only request code 1001.
        AlbumActivity.launcher(activity, selectCount, isShowOriginal, 1001);
    }

    /**
     * 启动图片选择器
     * @param fragment {@link Fragment}
     * @param selectCount   最多能选择图片数量
     * @param isShowOriginal 是否有原图
    */
    public static void launcher(Fragment fragment, int selectCount, int isShowOriginal) {
        AlbumActivity.launcher(fragment, selectCount, isShowOriginal, 1001);
    }



    /**
     * 返回是否成功获取到了选择的图片数据{@link #getData()} {@link #isOriginal()}
     * @param requestCode activity or fragment
     * @param resultCode activity or fragment
     * @param data activity or fragment
     * @return true, resolved the request . false otherwise.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes or a cancelled result return false and leave the previous mData and
        // mOriginal unchanged. The code expects data to be non-null on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // This is null when the extra is absent.
            mData = data.getStringArrayListExtra("check_list");
            mOriginal = data.getBooleanExtra("original", false);
            return true;
        }
        return false;
    }

    /**
     * 获取选择的图片路径
     * @return List, maybe null
     */
    public static List<String> getData() {
        return mData;
    }


    /**
     * 选择的图片是否为原图
     * @return true, it's original photo, false, it's not.
     */
    public static Boolean isOriginal() {
        // Autoboxed from a primitive, so it is never null.
        return mOriginal;
    }

}
