/*
 * Maps error codes from adding or editing favorite contacts and groups to localized strings. Each
 * of the four known codes picks its own message. Any other code, including 0 or a negative value,
 * gets the generic add-favorite failure text.
 */
package com.lanvilio.videophone.common;

import android.content.res.Resources;

import com.lanvilio.videophone.R;

public class FavoriteError {

    // 分组名重复
    public static final int ERROR_CATEGORY_NAME_DUPLICATE = 551812;

    // 分组不存在
    public static final int ERROR_CATEGORY_NOT_EXIT = 551810;

    //联系人已存在
    public static final int ERROR_FAVORITE_CONTACTS_ALREADY_EXIT = 551811;

    //个数超过限制
    public static final int ERROR_FAVORITE_CONTACTS_OVER_LIMIT = 551813;




    /**
     * 添加，修改常用联系人或者分组错误信息码处理
     */
    public static String getAddOrEditFavoriteErrorMsg(Resources resources, int errorCode) {
        int msgId;
        switch (errorCode) {
            case ERROR_CATEGORY_NAME_DUPLICATE:
                msgId = R.string.error_category_name_duplicate;
                break;
            case ERROR_CATEGORY_NOT_EXIT:
                msgId = R.string.error_category_not_exit;
                break;
            case ERROR_FAVORITE_CONTACTS_ALREADY_EXIT:
                msgId = R.string.error_favorite_contacts_already_exit;
                break;
            case ERROR_FAVORITE_CONTACTS_OVER_LIMIT:
                msgId = R.string.error_favorite_contacts_over_limit;
                break;
            default:
                msgId = R.string.add_favorite_fail;
                break;
        }
        // Every branch, the default included, assigns msgId from R.string. There is no try/catch
        // around this lookup.
        return resources.getString(msgId);
    }
}
