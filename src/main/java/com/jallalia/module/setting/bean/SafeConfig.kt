/*
 * Gson-mapped settings whose tip text comes from "error_cancel_tip", empty by default.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class SafeConfig(
    @SerializedName("error_cancel_tip")
    var autoLogoutTip : String = ""
)
