package com.jallalia.im.basic.event

/** 群被封事件 */
data class EventGroupIsBanned(val groupId:Long,val reason:String)
