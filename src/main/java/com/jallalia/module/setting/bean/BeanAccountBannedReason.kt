package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of user/ban_reason: type is the reason shown in the ban notice.
 */
data class BeanAccountBannedReason(
    @SerializedName("type")
    val type: String? = null
)
