/*
 * Reply record with short-named fields for ids, time, contents and element type, plus an optional
 * server id; it passes only bigUrl and isDown up to MsgBaseText.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

@Deprecated("废弃,使用新的引用回复 [MsgReplyNew]")
class MsgReply(var sid:Long,var st:Long,
               var sc:String?="",var rc:String = "",var ct: IMElemType= IMElemType.Text,
               var mid:String = "",var serverId:Long? = null,
               bigUrl:String="",isDown:Boolean?=null,isReSend:Boolean?=null)
    : MsgBaseText(bigUrl,isDown)
