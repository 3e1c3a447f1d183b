/*
 * Read-only Gson bean holding a system type code and a system message.
 */
package com.jallalia.lib.api.rtc

import com.google.gson.annotations.SerializedName

data class BeanRtcOptions(
    @SerializedName("sysType") val sysType: Int = 0,
    @SerializedName("sysMsg") val sysMsg: String = "",
)
