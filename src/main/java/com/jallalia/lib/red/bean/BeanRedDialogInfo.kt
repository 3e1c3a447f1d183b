/*
 * Holds serializable state for a red packet dialog: chat kind, sender and receiver identity,
 * packet id, status and title.
 */
package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * Every property has a default, so the class can be built with no arguments, and Serializable lets
 * an instance be stored in a Bundle.
 */
data class BeanRedDialogInfo(
    var type: Int = 11, // 11私聊 22 群聊 默认私聊
    var senderId: Long = 0,
    var groupId: Long? = null, // 群红包
    var redId: String = "", // 红包id
    var redStatus: Int = 0, // 红包状态 -3为已领完 -2 为已失效 -1为未领取 0否则
    var redTitle: String = "",
    var fixation: Int = 0,
    var receiverId: Long = 0 ,
    val receiver: String = "",
    val receiverHeadImage: String = "",
    val sender: String = "",
    val senderHeadImage: String = "",
    var isMoRed: Boolean = false
) : Serializable
