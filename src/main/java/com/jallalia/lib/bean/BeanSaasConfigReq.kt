/*
 * Request body carrying the app id, written under the JSON key appid.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanSaasConfigReq(
    @SerializedName("appid")
    val appId: String = ""
)
