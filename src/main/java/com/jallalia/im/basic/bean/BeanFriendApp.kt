/*
 * Holds a friend id, icon, name and way; applyMsg may be null.
 */
package com.jallalia.im.basic.bean

data class BeanFriendApp(
    var friendId: Long,
    var icon: String,
    var name: String,
    var way: String,
    var applyMsg: String? = null
)
