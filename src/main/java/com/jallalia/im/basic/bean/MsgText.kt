/*
 * Text message that adds a mutable content string and passes bigUrl and isDown to MsgBaseText.
 */
package com.jallalia.im.basic.bean

class MsgText(
    var content: String = "",
    bigUrl: String = "",
    isDown: Boolean? = null,
    isReSend: Boolean? = null
) : MsgBaseText(bigUrl, isDown)
