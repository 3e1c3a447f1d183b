/*
 * Holds a temporary key pair, session token and validity window, each defaulting to empty or zero,
 * as in the shared default instance.
 */
package com.jallalia.lib.upload.utils.oss.tencent

data class TencentOssCredentials(
    @get:JvmName("secretIdValue")
    val secretId: String = "",
    @get:JvmName("secretKeyValue")
    val secretKey: String = "",
    @get:JvmName("tokenValue")
    val token: String = "",
    val expiredTime: Long = 0,
    val startTime: Long = 0,
) {
    /**
     * Property getters are renamed with JvmName, so these explicit getters can exist without a JVM
     * signature clash.
     */
    fun getSecretId(): String = secretId

    fun getSecretKey(): String = secretKey

    fun getToken(): String = token

    companion object {
        @get:JvmName("defaultCredentials")
        val default = TencentOssCredentials()

        @JvmStatic
        fun getDefault(): TencentOssCredentials = default
    }
}
