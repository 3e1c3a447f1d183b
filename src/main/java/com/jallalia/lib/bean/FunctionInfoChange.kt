package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/** 功能好友设置变化信息通知 */
data class FunctionInfoChange(
    @SerializedName("change_type")
    val changeType: Int,
    /** 对应change_type的设置值 */
    @SerializedName("change_info")
    val changeInfo: String,
    @SerializedName("status")
    val status: Int,
    /** 扩展字段 */
    @SerializedName("ext")
    val ext: String,
)
