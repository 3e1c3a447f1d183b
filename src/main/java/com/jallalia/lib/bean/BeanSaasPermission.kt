package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to 0 or false through the no-arg constructor.
 */
data class BeanSaasPermission(
    @SerializedName("expire")
    val expire: Int = 0, // 授权到期时间
    @SerializedName("real_name_auth")
    val realNameAuth: Boolean = false,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("trtc_enable")
    val trtcEnable: Boolean = false,
    // True on a permission made locally (SassCons.checkSassPermission) rather than read from a reply.
    val request: Boolean = false,
)
