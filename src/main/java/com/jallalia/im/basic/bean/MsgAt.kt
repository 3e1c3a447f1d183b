/*
 * Message naming a member by memberId, passing bigUrl and isDown up to MsgBaseText.
 */
package com.jallalia.im.basic.bean

class MsgAt(
    var content: String = "",
    var memberId: String = "",
    bigUrl: String = "",
    isDown:Boolean?=null,
    isReSend: Boolean?=null
) : MsgBaseText(bigUrl,isDown)
