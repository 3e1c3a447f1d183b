/*
 * Auth result holder where only code must be given and the other fields default.
 */
package com.jallalia.lib.bean

/**
 * The private srt still takes part in equals, hashCode and toString.
 */
data class BeanAuthRes(
    var code: Int,
    var state: String? = "",
    var authCode: String = "",
    var errMsg: String = "",
    var errCode: Int = 0,
    private val srt: String = "auth"
)
