/*
 * Holds three feature flags that Gson reads from snake_case JSON keys; each flag defaults to
 * false.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("real_name_auth")
    val realNameAuth: Boolean = false,
    @SerializedName("trtc_enable")
    val trtcEnable: Boolean = false,
    @SerializedName("is_support_10k")
    val isSupport10k: Boolean = false,
)
