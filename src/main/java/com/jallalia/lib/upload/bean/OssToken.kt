/*
 * Temporary storage credential with its expiry; empty strings and zero by default.
 */
package com.jallalia.lib.upload.bean

data class OssToken constructor(
    val accessKeyID: String = "",
    val accessKeySecret: String = "",
    val token: String = "",
    val expireTimeIn: Long = 0L,
)
