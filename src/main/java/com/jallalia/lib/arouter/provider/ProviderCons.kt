/*
 * Holds ARouter path strings grouped by module. ARouter takes the first path segment as the
 * default group, so each constant's group is the segment after the leading slash, such as i_im for
 * "/i_im/auth". ARouter matches routes by exact path, so the string used to register a provider
 * and the string used to look it up must be identical.
 */
package com.jallalia.lib.arouter.provider

object ProviderCons {

    /*****************  广告 ****************/
    /**
     * 广告
     */
    const val I_AD = "/i_ad/"

    /**
     * 广告APP Fragment
     */
    const val I_AD_APP = "/i_ad/app"

    /**
     * 穿山甲广告
     */
    const val I_PANGOLIN_AD_APP = "/i_ad/pangolin"

    /*****************  钱包 ****************/
    /**
     *  钱包
     */
    const val I_WALLET = "/i_wallet/"

    /*****************  相册 ****************/
    /**
     * 相册
     */
    const val I_ALBUM = "/i_album/"


    /**
     * 相册
     */
    const val I_ALBUM_OUT = "/i_album/out"

    /**
     * 相册APP Fragment
     */
    const val I_ALBUM_APP = "/i_album/app"


    /*****************  IM ****************/
    /**
     * IM
     */
    const val I_IM = "/i_im/"

    /**
     * Each I_IM_ path from here belongs to the i_im group unless its first segment differs.
     */
    const val I_IM_AUTH = "/i_im/auth"
    const val I_IM_OUT = "/i_im/out"
    const val I_IM_SENDER = "/i_im/sender"
    const val I_IM_SERVICE = "/i_im/service"
    const val I_IM_PUSH = "/i_im/im_push"
    const val I_IM_MSG_CACHE = "/i_im/msg"
    /**
     * Despite its I_IM_ prefix, this path is in the i_contacts group, the same group as
     * I_CONTACTS.
     */
    const val I_IM_MSG_CONTACTS = "/i_contacts/contacts"
    const val I_IM_MSG_ZERO = "/i_im/msgZero"
    const val I_IM_MIN_AIDE = "/i_im/minaide"
    const val I_IM_UI = "/i_im/im_ui"
    const val I_IM_WEB_OPEN = "/i_im/webOpen"


    /**
     * 通讯录
     */
    const val I_CONTACTS = "/i_contacts/"


    /**
     * 设置
     */
    const val I_SET = "/i_set/"

    /**
     * 设置
     */
    const val I_SET_APP = "/i_set/app"

    /**
     * 设置
     */
    const val I_SET_SCREEN_PWD = "/i_set/screen_pwd"

    /**
     * 新闻
     */
    const val I_NEWS = "/i_news/"

    /**
     * 新闻
     */
    const val I_NEWS_APP = "/i_news/app"

    /**
     * 看一看
     */
    const val I_LOOK_TRANS = "/i_news/looktrans"

}
