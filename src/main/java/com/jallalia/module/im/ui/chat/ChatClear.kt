/*
 * Bundles a chat id with its conversation type as one value.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.enums.chat.IMConversationType

data class  ChatClear(val chatId:Long,val type:IMConversationType)
