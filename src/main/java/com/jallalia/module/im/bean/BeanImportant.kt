/*
 * Mutable wrapper pairing a BaseMessage with a selection flag and an integer status.
 */
package com.jallalia.module.im.bean

import com.jallalia.module.im.model.BaseMessage

data class BeanImportant(
    var message: BaseMessage,
    var isSelect: Boolean = false,
    var status: Int = 0
)
