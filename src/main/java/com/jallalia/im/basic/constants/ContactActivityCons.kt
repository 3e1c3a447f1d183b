package com.jallalia.im.basic.constants

/**
 * The five page types use distinct values from 1 to 5.
 */
object ContactActivityCons {
    const val TYPE_NEW = 1 //新的朋友
    const val TYPE_BLACK = 2 //黑名单
    const val TYPE_FRIENDS = 3 //好友
    const val TYPE_SEARCH = 4 //查找朋友
    const val TYPE_INVITE = 5 //邀请朋友
}
