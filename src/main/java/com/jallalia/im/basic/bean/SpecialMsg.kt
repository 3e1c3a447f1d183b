/*
 * Groups specialInfo, which pairs an IMSpecialType with its text content.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMSpecialType

object SpecialMsg {
    data class specialInfo(var spType: IMSpecialType,
                       var spContent: String)
}
