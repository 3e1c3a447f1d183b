/*
 * Gson model holding one integer read from the JSON key status.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class BeanCancelAccount(
    @SerializedName("status") var status: Int,
)
