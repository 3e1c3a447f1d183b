package com.jallalia.lib.upload.utils.oss.tencent

/**
 * Fields default to empty strings and 0, so default is a fully empty instance.
 */
data class TencentOssCredentials(
    val secretId: String = "",
    val secretKey: String = "",
    val token: String = "",
    val expiredTime: Long = 0,
    val startTime: Long = 0,
) {
    companion object {
        val default = TencentOssCredentials()
    }
}
