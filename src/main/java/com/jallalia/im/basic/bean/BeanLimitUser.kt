/*
 * Holds a user's id, nickname and icon as read-only properties.
 */
package com.jallalia.im.basic.bean

data class BeanLimitUser(
    val id: Long,
    val nickname: String,
    val userIcon: String
)
