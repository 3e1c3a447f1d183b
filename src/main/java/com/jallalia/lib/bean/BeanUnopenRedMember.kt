/*
 * Gson model with no defaults, so absent id, nick_name or user_icon can leave null values.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanUnopenRedMember(
    @SerializedName("id")
    val id: String,
    @SerializedName("nick_name")
    val nickName: String,
    @SerializedName("user_icon")
    val userIcon: String
)
