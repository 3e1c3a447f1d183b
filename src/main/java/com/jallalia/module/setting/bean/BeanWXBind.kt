/*
 * Gson-mapped head and nickname strings, each defaulting to empty.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class BeanWXBind(
    @SerializedName("head")
    var head: String = "",
    @SerializedName("nickname")
    var nickname: String = ""
)
