/*
 * Extension helpers that check group settings against the current user id to decide what group
 * screens show and allow.
 */
@file:JvmName("BeanKt")

package com.jallalia.im.basic.bean

import com.jallalia.lib.utlis.UserInfoUtils

/**
 * 群成员数量字符串
 */
fun IMBeanGroup.ifHideMemberCount(defaultValue: () -> String): String {
    return if (groupMemberCountHide == 1) {
        ""
    } else {
        defaultValue()
    }
}

fun IMBeanGroup.hasAlbumOperationPermission(): Boolean {
    val currentUserId = UserInfoUtils.getInstance().userId
    val isOwner = owner == currentUserId
    val hasManager =
        mangerIds?.split(",")?.contains(currentUserId.toString()) ?: false
    // Access is open unless albumAdminLimit is 1; then only the owner or an exact id match in the
    // comma-separated mangerIds passes.
    return albumAdminLimit != 1 || isOwner || hasManager
}

fun Int.isNoticeForConversationIcon(): Boolean {
    return (this == 1) || (this == 2)
}
