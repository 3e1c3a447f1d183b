/*
 * Identity check reply read by Gson: a result flag plus message.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanIdentityVerifyResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("msg")
    val msg: String,
)
