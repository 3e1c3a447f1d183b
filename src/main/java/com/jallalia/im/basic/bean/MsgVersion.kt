/*
 * Version record without defaults, so code, name, content and type must all be passed.
 */
package com.jallalia.im.basic.bean

data class MsgVersion(
    var code: Int,
    var name: String,
    var content: String,
    var type: Int
)
