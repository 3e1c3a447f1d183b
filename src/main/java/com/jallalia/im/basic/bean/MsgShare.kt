/*
 * Holds the fields of a share message in a mutable data class; every constructor parameter has a
 * default, so it can be created with no arguments: strings empty, ct and issp zero, st
 * IMShareType.Web.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMShareType

/**
 * equals, hashCode and copy cover all eighteen properties.
 */
data class MsgShare(
    var ai: String = "",
    var an: String = "",
    var mt: String = "",
    var mc: String = "",
    var mi: String = "",
    var da: String = "",
    var di: String = "",
    var ja: String = "",
    var ji: String = "",
    var ap: String = "",
    var oe: String = "",
    var st: IMShareType = IMShareType.Web,
    var ct: Int = 0,
    var web: String = "",
    var scheme: String = "",
    var sv: String = "",
    var ak: String = "",
    var issp: Int = 0
)
