/*
 * Event in which every field has a default, so senders pass only the fields they need.
 */
package com.jallalia.lib.api.bean

data class EventChangeAvatar(
        var contactId: Long? = 0L, //上线变更自己的头像
        var icon: String = "",//上线变更自己的头像
        var nickName: String? = null,//修改备注接口备注字段
        var pendantId: Int? = null,//修改挂件
        var groupId: Long? = 0L,
        var remarkIcon: String = "",
        var logOut: Int? = null
)
