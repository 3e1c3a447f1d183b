// Stand-in for the Tencent Cloud SDK core (com.tencent.qcloud.core.auth.StaticCredentialProvider, not served): holds the
// credentials the app last gave it.
package com.tencent.qcloud.core.auth

class StaticCredentialProvider {
    @Volatile
    var credentials: SessionQCloudCredentials? = null
        private set

    fun update(credentials: SessionQCloudCredentials) {
        this.credentials = credentials
    }
}
