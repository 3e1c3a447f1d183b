/*
 * Open base class whose three properties are also open, so subclasses such as MsgAt and MsgEdit
 * can override them.
 */
package com.jallalia.im.basic.bean

open class MsgBaseText(
    open var bigUrl: String = "",
    open var isDown:Boolean?=false,
    open var isReSend: Boolean?=false
)
