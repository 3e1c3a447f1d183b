/*
 * Stores the mutable private-chat receipt setting, true by default, and is Java-serializable.
 */
package com.jallalia.lib.bean

import java.io.Serializable

data class MessageSet(
    //私聊消息回执
    var receipt: Boolean = true,
) :
    Serializable
