/*
 * Mutable data record of one message's sender, time, element type and text; every field has a
 * default, so it can be built without arguments.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

data class MsgMergeChild(
    var userId: Long = 0,
    var userIcon: String = "", //用户头像
    var userName: String = "",
    var createTime: Long = 0L,
    var contentType: IMElemType = IMElemType.Text,
    var msg: String = ""
)
