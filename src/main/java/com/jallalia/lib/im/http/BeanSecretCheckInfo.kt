/*
 * Gson fills an integer success value and an optional nested IMBeanFriend from "user_info".
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.bean.IMBeanFriend

/**
 * userInfo stays null if the key is missing.
 */
data class BeanSecretCheckInfo(
    @SerializedName("success")
    val success: Int = 0,
    @SerializedName("user_info")
    val userInfo: IMBeanFriend? = null
)
