/*
 * Holds a transfer's fields in mutable properties with defaults, so it can be created empty and
 * filled later.
 */
package com.jallalia.lib.red.bean

data class BeanTransfer(
    var no: String = "",
    var status: Int = 0,
    var chatId: Long = 0L, // 会话ID
    var rName: String = "",
    var amount: Int = 0,
    var isNew: Boolean = false,
    var isMoTransfer: Boolean = false
)
