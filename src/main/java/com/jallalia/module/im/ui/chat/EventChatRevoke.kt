/*
 * Pairs the Long dbId with a SystemMsg.systemRevoke record in one value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.SystemMsg

data class EventChatRevoke(val dbId: Long, val msg: SystemMsg.systemRevoke)
