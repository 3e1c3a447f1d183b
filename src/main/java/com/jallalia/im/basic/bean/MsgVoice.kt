/*
 * Voice message data; bigUrl and isDown are only passed on to MsgBaseText, not stored here.
 */
package com.jallalia.im.basic.bean

class MsgVoice(var path: String, var duration: Long,var status:Int?=1,
               var txtC: String = "",var txt:String = "",
               var isLook:Boolean = false,
               var itemWidth:Int = 0,bigUrl: String = "",isDown:Boolean? = null) : MsgBaseText(bigUrl,isDown)
