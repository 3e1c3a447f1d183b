package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 登录返回数据
 */
data class BeanLogin(
    @SerializedName("id")
var id: Long = 0,
    @SerializedName("userId")
var userId: String = "",
    @SerializedName("token")
var token: String = "",
    @SerializedName("socket")
var socket: String = "",
    @SerializedName("head")
var head: String = "",
    @SerializedName("nickname")
var nickname: String = "",
    @SerializedName("openid")
var openid: String = "",
) : Serializable
