package com.jallalia.lib.cons

/**
 *    desc  : 超级群（云群聊）的一些常量
 */
object SuperGroupCons {
    //超级群（云群聊）最大用户数
    const val SUPPER_GROUP_NUMBER_MAX = 10000
}
