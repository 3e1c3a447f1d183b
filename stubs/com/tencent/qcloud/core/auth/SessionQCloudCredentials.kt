// Stand-in for the Tencent Cloud SDK core (com.tencent.qcloud.core.auth.SessionQCloudCredentials, not served): temporary
// credentials (secret id and key, session token) valid from startTime to expiredTime (seconds).
package com.tencent.qcloud.core.auth

class SessionQCloudCredentials(
    val secretId: String?,
    val secretKey: String?,
    val token: String?,
    val startTime: Long,
    val expiredTime: Long
) {
    fun isValid(): Boolean = System.currentTimeMillis() / 1000 < expiredTime
}
