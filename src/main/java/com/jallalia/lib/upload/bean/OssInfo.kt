/*
 * Upload configuration: storage settings, an optional temporary token, domains, business types and
 * the provider name.
 */
package com.jallalia.lib.upload.bean

data class OssInfo constructor(
    val config: List<OssConfig> = emptyList(),
    val token: OssToken? = OssToken(),
    val domains: List<String>? = emptyList(),
    val avatarBizType: String = "",
    val audioBizType: String = "",
    val storageProvider: String? = "",
)
