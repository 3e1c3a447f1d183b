package com.jallalia.lib.sticket.bean

/**
 * A reply of the weshine open API: meta.status 200 with data on success; on an error either meta
 * carries the status and message, or code, message and request are given.
 */
data class BaseShimo<T>(
    val meta: Meta? = null,
    val data: T? = null,
    val code: Int? = null,
    val message: String? = null,
    val request: String? = null
) {
    data class Meta(
        val status: Int = 0,
        val msg: String = ""
    )
}
