/*
 * Holds the route paths and extra codes shared by the routing layer. A path's first segment names
 * its group, so a page belongs to the group in its path even when the constant sits under another
 * heading: ARO_USER_COINS, listed under wallet, is a /user/ page. The bare prefixes ending in a
 * slash, such as ARO_IM, name a whole group rather than one page. AroInterceptor compares a
 * postcard's extra with ICR_LOGIN to decide whether a route needs a signed-in user, while
 * AroProviderUtils writes its provider paths inline and does not use these constants.
 */
package com.jallalia.lib.arouter

object AroConstants {
    /**
     * login
     */
    const val ARO_LOGIN = "/login/"
    const val ARO_LOGIN_MAIN = "/login/main"
    const val ARO_LOGIN_MAIN_V2 = "/login/main_v2"
    const val ARO_LOGIN_WEB_DEF = "/login/web_def"
    const val ARO_LOGIN_CODE_ERRO = "/login/code_erro"
    const val ARO_LOGIN_REGISTER_INFO = "/login/register_info"
    const val ARO_LOGIN_CHANGE = "/login/change"
    const val ARO_LOGIN_PROTOCOL = "/login/protocol"
    /**
     * ARO_LOGIN_SETTING through ARO_LOGIN_APPEAL live in the /setting/ group despite their LOGIN
     * names, alongside pages such as ARO_USER_MODIFY_PWD.
     */
    const val ARO_LOGIN_SETTING = "/setting/setting"
    const val ARO_SCREEN_PWD = "/setting/settingscreen_setting"
    const val ARO_LOGIN_COUNTRY_LIST = "/setting/country_list"
    const val ARO_LOGIN_APPEAL = "/setting/appeal"

    /**
     * qrcode
     */
    const val ARO_LOGIN_QR_SCAN = "/qrcode/qr_scan"


    /**
     * IM
     */
    const val ARO_IM = "/im/"
    const val ARO_IM_LOGIN_WEB = "/im/web_login"
    const val ARO_IM_BLACK_LIST = "/im/black_list"
    const val ARO_IM_NEW_CONTACT_INFO = "/im/new_contact_info"
    const val ARO_IM_ANTI_FRAUD_COMPLAINT = "/im/ANTI_FRAUD_COMPLAINT"
    const val ARO_IM_GROUP_RED_ENABLE_MEMBER = "/im/group_red_enable_member"
    /**
     * These two group-send routes are listed under IM but belong to the /group_send/ group that
     * ARO_GROUP_SEND prefixes.
     */
    const val ARO_IM_GROUP_SEND_MAIN = "/group_send/main"
    const val ARO_IM_GROUP_SEND_BUY = "/group_send/buy"

    const val ARO_IM_FAVORITE = "/im/favorite"
    const val ARO_IM_WEB = "/im/web"
    const val ARO_IM_GREET_ADD = "/im/greet_add"
    const val ARO_IM_CHAT = "/im/chat"
    const val ARO_IM_PRIVATE_CONVERSATION = "/im/private_cvsn"
    const val ARO_IM_KF_CHAT = "/im/kf_chat"
    const val ARO_IM_RETRIEVE_FRIEND = "/im/retrieve_friend"
    const val ARO_IM_COMPLAINT = "/im/complaint"
    const val ARO_IM_CHAT_HISTORY = "/im/chat_history"
    const val ARO_IM_MEDIA = "/im/media"
    const val ARO_IM_CONTACT_INFO = "/im/contact_info"
    const val ARO_IM_DESTROY = "/im/destroy"

    /**
     * user（用户专属业务）
     */
    const val ARO_USER = "/user/"
    const val ARO_PERSONAL = "/user/personal"
    const val ARO_REAL_AUTH = "/user/real_auth"
    const val ARO_PROBLEM = "/user/problem"

    /**
     * problem
     */
    const val ARO_PROBLEM_DETAIL = "/user/problem_detail"
    /**
     * Unlike the strings around them, these three are Long values, not route paths.
     */
    const val ARO_PROBLEM_TYPE_USER_WALLET = 8L
    const val ARO_PROBLEM_TYPE_ENCRYPT_ALBUM = 11L
    const val ARO_PROBLEM_TYPE_MO_WALLET = 12L

    const val ARO_HELP_CENTER = "/user/help_center"

    /**
     * avatar
     */
    const val ARO_AVATAR = "/user/user_avatar"

    /**
     * setting
     */
    const val ARO_SET = "/setting/"
    /**
     * ARO_SET is /setting/ while ARO_SETTINGS at the end is /settings/, so they name two distinct
     * groups.
     */
    const val ARO_USER_MODIFY_PWD = "/setting/modify_pwd"

    /**
     * contacts
     */
    const val ARO_IM_ADD_FRIENDS = "/contacts/add_friends"

    /**
     * contacts
     */
    const val ARO_CONTACTS = "/contacts/"

    /**
     * my group
     */
    const val ARO_IM_MY_GROUP = "/contacts/my_group"
    /**
     * Although listed under my group, these three routes are in the /im/ group, not /contacts/.
     */
    const val ARO_IM_SELECT_CONTACTS = "/im/select_contacts"
    const val ARO_IM_SEARCH_CONTACTS = "/im/search_contacts"
    const val ARO_IM_SEARCH_GROUP = "/im/search_group"

    /**
     * app
     */
    const val ARO_APP = "/app/"
    const val ARO_APP_MAIN = "/app/main"

    /**
     * wallet
     */
    const val ARO_WALLET = "/wallet/"
    const val ARO_WALLET_MAIN = "/wallet/main"
    const val ARO_WALLET_TRANSFER = "/wallet/transfer"
    /**
     * ARO_USER_COINS resolves under /user/, ARO_USER_SCAN_RESULT under /im/ and
     * ARO_ACCOUNT_BANNED_DETAIL under /setting/, so only the other three in this section are
     * /wallet/ pages.
     */
    const val ARO_USER_COINS = "/user/my_coins"
    const val ARO_USER_SCAN_RESULT = "/im/scan_result"
    const val ARO_UNRECEIVED_GROUP_COINS_RED = "/wallet/unreceived_group_coins_red"
    const val ARO_ACCOUNT_BANNED_DETAIL = "/setting/banned_detail"

    /**
     * sign in
     */
    const val ARO_USER_SIGN_IN = "/im/sign"

    /**
     * mo wallet
     */
    const val ARO_MO_WALLET = "/mo/wallet/"

    /**
     * news
     */
    const val ARO_NEWS = "/news/"
    const val ARO_NEWS_WEB = "/news/web"
    const val ARO_NEWS_YUNSHI = "/news/yunshi"
    const val ARO_NEWS_STOCK = "/news/stock"
    const val ARO_NEWS_NORMAL_NEWS = "/news/normal_news"
    const val ARO_NEWS_FASHION_NEWS = "/news/fashion_news"
    const val ARO_NEWS_TAOBAO_LIST = "/news/taobao_list"
    const val ARO_NEWS_HOT_BEAUTY = "/news/hot_beauty"
    const val ARO_NEWS_MYTRANS = "/news/mytrans"
    const val ARO_LOOK_TRANS = "/news/looktrans"

    /**
     * encrypt_album
     */
    const val ARO_ENCRYPT_ALBUM = "/encrypt_album/"
    const val ARO_ENCRYPT_ALBUM_NUMBER_PWD = "/encrypt_album/number_pwd"
    const val ARO_ENCRYPT_ALBUM_ALBUM = "/encrypt_album/album"
    const val ARO_MY_ALBUM = "/encrypt_album/my_album"
    const val ARO_TA_ALBUM = "/encrypt_album/ta_album"
    const val ARO_MOMENT_ALBUM = "/encrypt_album/moment_album"
    const val ARO_ENCRYPT_ALBUM_SETTING = "/encrypt_album/setting"

    /**
     * ARO_GROUP_SEND
     */
    const val ARO_GROUP_SEND = "/group_send/"

    /**
     * teenager
     */
    const val ARO_TEENAGER = "/teenager/"

    /**
     * route extras
     */
    const val ICR_LOGIN = 2333
    /**
     * ICR_LOGIN, just above, is the value AroInterceptor compares with postcard.extra to require
     * login; ICR_ALBUM is a separate value that the shown interceptor passes on without any check.
     */
    const val ICR_ALBUM = 2334
    /**
     * circle
     */
    const val ARO_CIRCLE = "/circle/"
    const val ARO_CIRCLE_MAIN = "/circle/main"
    const val ARO_CIRCLE_TA = "/circle/ta"

    /**
     * wp
     */
    const val ARO_WP_VIP = "/wp/vip"
    const val ARO_INCOME = "/wp/income"
    const val ARO_RANK = "/wp/vip_rank"
    const val ARO_INVITE = "/wp/vip_invite"
    /**
     * ARO_WALLET_PAY is the /wp/ group prefix, distinct from the /wallet/ prefix in ARO_WALLET.
     */
    const val ARO_WALLET_PAY = "/wp/"

    /**
     * settings
     */
    const val ARO_SETTINGS = "/settings/"
}
