/*
 * Device identifiers and user agent as strings under the imei, oaid, androidid and ua keys; absent
 * values stay empty.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class BeanDevice constructor(
    @SerializedName("imei")
    var imei: String = "",

    @SerializedName("oaid")
    var oaid: String = "",

    @SerializedName("androidid")
    var androidid: String = "",

    @SerializedName("ua")
    var ua: String = ""
)
