/*
 * Maps three JSON integer flags, one for each registration method named in the field comments,
 * each defaulting to 0.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class RegisterConfig(
    @SerializedName("phone")
    val registerPhone : Int = 0,//手机号是否可以注册
    @SerializedName("mail")
    val registerMail : Int = 0,//邮件是否可以注册
    @SerializedName("account")
    val registerAccount : Int = 0//普通用户名是否可以注册
)
