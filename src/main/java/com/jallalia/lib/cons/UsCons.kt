/*
 * Names for stored settings: privacy consent, location, login and remembered accounts, version and
 * update, screen lock, push and region. Every value here differs from the others. Changing one
 * means data written under the old string is no longer found.
 */
package com.jallalia.lib.cons

object UsCons {
    /**
     * Changing this string makes any earlier stored agreement unreachable under it.
     */
    const val SP_PRIVACY_AGREE = "jxim_privacy_agree_210816"
    const val SP_PRIVACY_VERSION = "jxim_privacy_version"

    /**
     * Location group: last location, auto-locate flag, province and the two region codes.
     */
    const val CACHE_TBK_CLICK = "tbk_click"
    const val LAST_LOCATION = "location"
    const val AUTO_LOCATION = "auto_location"
    const val LAST_PROVINCE = "last_province"
    const val LAST_LOCATION_ADCODE = "last_location_adcode"
    const val LAST_LOCATION_CITYCODE = "last_location_citycode"


    /**
     * Values such as "login", "status" and "phone" are short and generic, so check a new key
     * against every string here before using it.
     */
    const val SP_LOGIN = "login"

    //交易中心起始页版本
    const val SP_FIRST_NAVIGATION_VERSION = "first_navigation_version"

    //微信登录 获取微信返回的code
    const val SP_LOGIN_TOKEN = "login_code_token"

    //微信登录 获取微信返回的code的时间
    const val SP_LOGIN_TOKEN_TIME = "login_code_token_time"

    const val SP_LOGIN_TYPE = "login_type"

    //记住当前选中的是哪一个国家
    const val SP_REMEMBER_SERVER_FLAG = "remember_server_flag"

    const val SP_LOGIN_STATUS = "status"

    const val SP_LOGIN_PHONE = "phone"

    //记住密码中的账号
    const val SP_LOGIN_SAVED_ACCOUNT = "saved_account"

    //记住密码中账号的类型
    const val SP_LOGIN_SAVED_ACCOUNT_TYPE = "saved_account_type"

    //记住密码中的手机号
    const val SP_LOGIN_SAVED_PHONE = "saved_phone"

    //记住密码中的邮箱
    const val SP_LOGIN_SAVED_MAIL = "saved_mail"

    //记住密码模式下的 账号
    const val SP_LOGIN_SAVED_PWD_ACCOUNT = "saved_pwd_account"

    //记住密码模式下的 手机号
    const val SP_LOGIN_SAVED_PWD_PHONE = "saved_pwd_PHONE"

    //记住密码模式下的 邮箱
    const val SP_LOGIN_SAVED_PWD_MAIL = "saved_pwd_mail"

    //登录模块中的用户备注名
    const val SP_LOGIN_INFO_PHONE = "second_phone"

    const val SP_LOGIN_OAID = "oaid"

    const val SP_VERSION = "version"
    const val SP_VERSION_CODE = "code"
    const val SP_VERSION_NEWS_CODE = "new_code"
    const val SP_VERSION_NEWS_TIME = "new_time"

    const val SP_USER_EXPERIENCE = "user_experience"

    const val SP_USER_REJECT_UPDATE = "reject_update"

    const val SP_SIZE_CONF = "size_conf"

    /**
     * Screen lock group: password, on/off flag, timeout, try count, auto-logout count, guide,
     * password type, fingerprint and shake-to-lock flags. SCREEN_PWD_TYPE belongs here despite
     * lacking the SP_ prefix.
     */
    const val SP_SCREEN_PWD = "screen_pwd"
    const val SP_SCREEN_PWD_ENABLED = "screen_pwd_enabled"
    const val SP_SCREEN_LOCK_OVERTIME = "screen_lock_overtime"
    const val SP_SCREEN_TRY_COUNT = "sp_screen_try_count"
    const val SP_AUTO_LOGOUT_COUNT = "auto_logout_count"
    const val SP_SCREEN_LOCK_GUIDE = "screen_lock_guide"
    const val SCREEN_PWD_TYPE = "screen_pwd_type"
    const val SP_FINGERPRINT_ENABLED = "fingerprint_enabled"
    const val SP_SHAKE_TO_LOCK_SCREEN_PWD_ENABLED = "shake_to_lock_screen_pwd_enabled"

    const val SP_IM_VOICE_TYPE = "voice_type"

    const val SP_HAVE_LOGIN = "haveLogin"

    const val SP_LOGIN_FIRST = "login_first"

    // 离线推送唯一id
    const val SP_LOGIN_PUSH_ID = "new_login_push_id"

    /**
     * Push group; the offline push id is kept under SP_LOGIN_PUSH_ID above, not with these.
     */
    const val SP_PUSH = "push"
    const val SP_PUSH_HUAWEI_TOKEN = "huawei_token"

    //解析通信
    const val SP_LOGIN_COUNTRY_NAME = "country_name"

    //地区和手机号码缓存
    const val SP_LOGIN_COUNTRY_PHONE_ID = "country_phone_id"


    const val SP_LOGIN_REMEMBER_ME = "remember_me"

    const val SP_LOGIN_AVATAR = "login_avatar"

    //国家地区选择的缓存
    const val SP_PHONE_REGION = "phone_region"

    const val SP_OFFLINE_UNREAD_TUTORIAL = "offfline_tutorial"

    const val SP_APPEAL_RECORD = "appealRecord"

    const val SP_IS_WXAUTH = "isWxAuth"
    const val  SP_TEENAGER = "sp_teenager"

    const val SP_FROZEN_PHONE = "frozen_phone"

    const val SP_ALREADY_SET_PASSWORD = "sp_already_set_password"

    const val  SP_IMPORTANT_THING = "important_thing"

    const val SP_IM =  "im"

    /**
     * Sits apart from SP_REMEMBER_SERVER_FLAG near the top; the two strings differ, so each names
     * its own entry.
     */
    const val SP_REMEMBER_SERVER_ID = "remember_server_id"
}
