/*
 * Switch remark with an auth flag; the JSON key rule is read into extra.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class BeanAppConfigRemark(
    @SerializedName("auth")
    val auth: Boolean = false,
    @SerializedName("rule")
    val extra: String = ""
)
