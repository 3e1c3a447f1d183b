/*
 * Request fields are serialized by Gson under the keys shown, including camel-case
 * innerVersionCode.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * type defaults to 1; every other number defaults to 0.
 */
data class BeanVersionReq(

    @SerializedName("innerVersionCode")
    val innerVersionCode: Int = 0,

    @SerializedName("page")
    val page: Int = 0,

    @SerializedName("size")
    val size: Int = 0,

    @SerializedName("phone")
    val phone: String = "",


    @SerializedName("appid")
    val appId: String = "",

    @SerializedName("type")
    val type: Int = 1
)
