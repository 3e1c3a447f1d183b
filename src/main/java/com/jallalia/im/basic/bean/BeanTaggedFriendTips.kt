/*
 * Pairs a mutable integer id with a content string, both defaulting.
 */
package com.jallalia.im.basic.bean

data class BeanTaggedFriendTips(
        var id : Int = 0,
        var content: String = "",
)
