/*
 * Holds a chat id, date, status and optional IMElemType, all mutable.
 */
package com.jallalia.lib.im.websocket.model

import com.jallalia.im.basic.enums.chat.IMElemType

data class BeanMsgBack(
    var chatId:Long,
    var date:Long,
    var status:Int,
    var type: IMElemType? = null
)
