package com.jallalia.im.basic.event

/**
 * 登录设置了邀请码模式
 */
data class EventLoginInviteCodeOp(val switch: Int)
