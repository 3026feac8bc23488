/*
 * Login error codes and their mapping to localized messages. getMsg picks a string resource for
 * each code, and several codes share one message. Any code without a case gets the generic
 * login-failed text. Code 0 maps to resource id 0, so the lookup fails and the method returns an
 * empty string.
 */
package com.lanvilio.videophone.common;

import android.content.res.Resources;

import com.lanvilio.videophone.R;

public class LoginError {


    // 响应数据错误
    public static final int ERROR_CODE_RESPONSE_DATA_ERROR = 61001;
    // 网络未响应
    public static final int ERROR_CODE_NETWORK_NO_RESPONSE = -1;
    // 网络错误
    public static final int ERROR_CODE_NET_ERROR = 22;
    // 用户名不存在
    public static final int ERROR_CODE_USER_NOT_EXIST = 0xea62;
    // 密码错误
    public static final int ERROR_CODE_PASSWORD_ERROR = 0xea61;
    // 注册终端达到上限
    public static final int ERROR_CODE_REGISTERED_TERMINALS_LIMITED = 0xea63;
    // 服务器正在升级
    public static final int ERROR_CODE_SERVER_UPGRADE = 0xea64;
    // 用户身份验证失败
    public static final int ERROR_CODE_AUTHENTICATION_FAILED = 403;

    // 服务器地址无效
    public static final int ERROR_CODE_SERVER_ADDRESS_INVALID = 0xea65;

    // 网络不可用
    public static final int ERROR_CODE_NETWORK_INVALID = 0xea66;
    // 服务器不可用
    public static final int ERROR_CODE_SERVER_INVALID = 0xea67;
    // 用户代理被拒绝
    public static final int ERROR_CODE_USER_AGENT_DENIED = 0xea68;
    // DNS解析失败
    public static final int ERROR_CODE_DNS_RESOLUTION_FAILED = 0xea69;

    // 服务器许可证无效
    public static final int ERROR_CODE_SERVER_LICENSE_INVALID = 0xea6a;

    // 服务器未启动,暂时无法连接
    public static final int ERROR_CODE_NOT_CONNECT_SERVER = 0x71;

    // 软件已过期
    public static final int ERROR_CODE_SOFTWARE_EXPIRED = 61002;

    // SIP服务无效
    public static final int ERROR_CODE_SIP_SERVICE_INVALID = 61003;

    //云账号无法找到PIN码
    //不存在：登录失败，云账号无法找到PIN码，请联系管理员。
    public static final int ERROR_CODE_PIN_CODE_NOT_FOUND = 61004;

    // 系统内部错误
    public static final int ERROR_CODE_SYSTEM_INTERNAL_ERROR = 61005;

    //服务器连接失败：登录失败，服务器暂不可用，请稍后重试。
    public static final int ERROR_CODE_SERVER_CONNECT_ERROR = 61008;

    //云账号不存在
    //login.failed.cloud.account.not.found
    public static final int ERROR_CODE_CLOUD_ACCOUNT_NOT_FOUND = 61009;

    //pin码必须是9位数数字:登录失败，pin码长度必须是9位。
    //login.failed.pin.length.error.9.digits
    public static final int ERROR_CODE_PIN_LENGTH_9_DIGITS = 61007;

    //pin码必须是数字:登录失败，pin码必须是数字。
    public static final int ERROR_CODE_PIN_MUST_BE_A_NUMBER = 61006;

    //云账号本地连接失败
    //login.failed.cloud.account.locally.unavailable
    public static final int ERROR_CODE_LOCAL_CONNECTION_UNAVAILABLE = 61010;
    //云账号连接占线
    public static final int ERROR_CODE_SERVER_UNAVAILABLE = 61011;

    /**
     * Example: getMsg(res, 0xea61) takes the ERROR_CODE_PASSWORD_ERROR case and returns the
     * password_error string. getMsg(res, 12345) matches no case and returns
     * setting_account_status_login_failed.
     */
    public static String getMsg(Resources resources, int errorCode) {
        int msgId;

        switch (errorCode) {

            case ERROR_CODE_NETWORK_NO_RESPONSE:
                msgId = R.string.newwork_no_response;
                break;
            // Resources.getString(0) throws Resources.NotFoundException, and the catch at the end
            // of the method depends on that.
            case 0:
                // 无对应文案，取资源失败后返回空串
                msgId = 0;
                break;
            // Network error 22 and server-not-started 0x71 share the cannot_connect_server
            // message. Codes 61008 and 61011 further down use the same message.
            case ERROR_CODE_NET_ERROR:
            case ERROR_CODE_NOT_CONNECT_SERVER:
                msgId = R.string.cannot_connect_server;
                break;
            // ERROR_CODE_CLOUD_ACCOUNT_NOT_FOUND (61009) shares this message.
            case ERROR_CODE_USER_NOT_EXIST:
                msgId = R.string.user_not_exist;
                break;
            case ERROR_CODE_PASSWORD_ERROR:
                msgId = R.string.password_error;
                break;
            case ERROR_CODE_REGISTERED_TERMINALS_LIMITED:
                msgId = R.string.registered_terminals_limited;
                break;
            case ERROR_CODE_SERVER_UPGRADE:
                msgId = R.string.server_upgrade;
                break;
            case ERROR_CODE_AUTHENTICATION_FAILED:
                msgId = R.string.authentication_failed;
                break;

            // A local cloud connection failure (61010) shows the same network_invalid text as
            // ERROR_CODE_NETWORK_INVALID.
            case ERROR_CODE_LOCAL_CONNECTION_UNAVAILABLE:
                // FALL THROUGH
            case ERROR_CODE_NETWORK_INVALID:
                msgId = R.string.network_invalid;
                break;

            case ERROR_CODE_DNS_RESOLUTION_FAILED:
                msgId = R.string.dns_resolution_failed;
                break;
            case ERROR_CODE_PIN_CODE_NOT_FOUND:
                msgId = R.string.pin_code_not_found;
                break;

            case ERROR_CODE_SERVER_CONNECT_ERROR:
                // FALL THROUGH
            case ERROR_CODE_SERVER_UNAVAILABLE:
                msgId = R.string.cannot_connect_server;
                break;
            case ERROR_CODE_CLOUD_ACCOUNT_NOT_FOUND:
                msgId = R.string.user_not_exist;
                break;

            case ERROR_CODE_PIN_LENGTH_9_DIGITS:
                msgId = R.string.pincode_length_error;
                break;

            case ERROR_CODE_PIN_MUST_BE_A_NUMBER:
                msgId = R.string.pin_must_be_a_number;
                break;

            // Reached by every code without a case. This includes declared codes such as
            // ERROR_CODE_RESPONSE_DATA_ERROR, ERROR_CODE_SERVER_ADDRESS_INVALID,
            // ERROR_CODE_SOFTWARE_EXPIRED, ERROR_CODE_SIP_SERVICE_INVALID and
            // ERROR_CODE_SYSTEM_INTERNAL_ERROR.
            default:
                msgId = R.string.setting_account_status_login_failed;
                break;

        }

        // Catching Exception turns any lookup failure into an empty string instead of passing it
        // to the caller.
        try {
            return resources.getString(msgId);
        } catch (Exception e) {
            return "";
        }
    }

}
