/*
 * Gson fills these mutable properties from a JSON reply, mapping each snake_case key to a
 * camelCase name.
 */
package com.jallalia.lib.im.http

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep the defaults: empty strings, an empty list and zero.
 */
data class BeanBaiduT(
    @SerializedName("corpus_no")
    var corpusNo: String = "",
    @SerializedName("err_msg")
    var errMsg: String = "",
    @SerializedName("err_no")
    var errNo: Int = 0,
    @SerializedName("result")
    var result: List<String> = listOf(),
    @SerializedName("sn")
    var sn: String = ""
)
