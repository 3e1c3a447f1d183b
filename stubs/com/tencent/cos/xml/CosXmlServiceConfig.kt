// Stand-in for Tencent COS (com.tencent.cos.xml.CosXmlServiceConfig, not served): where and how the client talks.
// The host is hostFormat (with ${bucket} and ${region} filled in) when set, else the COS default
// <bucket>.cos.<region>.myqcloud.com.
package com.tencent.cos.xml

class CosXmlServiceConfig private constructor(builder: Builder) {
    val region: String? = builder.region
    val isHttps: Boolean = builder.https
    val connectionTimeout: Int = builder.connectionTimeout
    val socketTimeout: Int = builder.socketTimeout
    val isDebuggable: Boolean = builder.debuggable
    val hostFormat: String? = builder.hostFormat

    fun host(bucket: String): String {
        val format = hostFormat?.takeIf { it.isNotEmpty() } ?: "\${bucket}.cos.\${region}.myqcloud.com"
        return format.replace("\${bucket}", bucket).replace("\${region}", region ?: "")
            .removePrefix("https://").removePrefix("http://").trimEnd('/')
    }

    class Builder {
        internal var region: String? = null
        internal var https = true
        internal var connectionTimeout = 15_000
        internal var socketTimeout = 30_000
        internal var debuggable = false
        internal var hostFormat: String? = null

        fun setRegion(region: String): Builder = apply { this.region = region }
        fun isHttps(https: Boolean): Builder = apply { this.https = https }
        fun setConnectionTimeout(millis: Int): Builder = apply { connectionTimeout = millis }
        fun setSocketTimeout(millis: Int): Builder = apply { socketTimeout = millis }
        fun setDebuggable(debuggable: Boolean): Builder = apply { this.debuggable = debuggable }
        fun setHostFormat(hostFormat: String?): Builder = apply { this.hostFormat = hostFormat }
        fun builder(): CosXmlServiceConfig = CosXmlServiceConfig(this)
    }
}
