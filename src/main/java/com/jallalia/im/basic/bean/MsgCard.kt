package com.jallalia.im.basic.bean

/**
 * number_type and concealAccount default to 0, which none of the listed codes uses. account may be
 * null.
 */
data class MsgCard(
    var userId: Long,
    var nickname: String,
    var usericon: String,
    var account: String?=null,//账号id
    var number_type: Int=0,//号码类型   1 hj号  2 ip号   8 chat号（可支持IP登录）  9 vip号
    var concealAccount: Int=0 // 1  拦截推荐 以外的人加
)
