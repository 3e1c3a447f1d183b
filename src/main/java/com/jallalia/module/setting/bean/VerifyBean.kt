/*
 * Gson-mapped verification data with a numeric type and three strings under their JSON keys; each
 * field defaults to zero or empty, so missing keys still deserialize.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class VerifyBean(
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("nc_token")
    var nc_token: String = "",
    @SerializedName("csessionid")
    var csessionid: String = "",
    @SerializedName("sig")
    var sig: String = ""
)
