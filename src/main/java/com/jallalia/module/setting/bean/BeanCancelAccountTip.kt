/*
 * Gson model holding one string read from the JSON key tip.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class BeanCancelAccountTip(
    @SerializedName("tip") var tip: String,
)
