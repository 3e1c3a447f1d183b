package com.jallalia.im.basic.bean

/**
 * Group member remark.
 */
data class IMBeanGroupMemberRemark(
    var dbId: Long = 0,
    var groupId: Long = 0, // Group ID
    var contactId: Long = 0, // Contact ID
    var remark: String = "" // Remark
)
