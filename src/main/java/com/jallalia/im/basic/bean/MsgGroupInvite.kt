/*
 * Holds group invite data as Serializable; isAgree and isSuper default to false, and every other
 * field must be given.
 */
package com.jallalia.im.basic.bean

import java.io.Serializable

data class MsgGroupInvite(
    var group_name: String, var avatar: String , var avatar_type: Int,
    var inviter: Long, var group_id: Long, var isAgree: Boolean = false,
    var isSuper: Boolean = false
): Serializable
