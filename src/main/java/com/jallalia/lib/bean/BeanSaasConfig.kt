/*
 * Holds the app's SaaS configuration read by Gson, mapping snake_case JSON keys onto fields and
 * nesting the sensitive, single-chat, register and login settings.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON keep these defaults; both v2 entries share AuthConfig.
 */
data class BeanSaasConfig(
    @SerializedName("app_name")
    val appName: String = "",
    @SerializedName("cancel_description")
    val cancelTip: String = "",
    @SerializedName("filings")
    val filings: String = "",
    @SerializedName("sensitive_config")
    val sensitiveConfig: SensitiveConfig = SensitiveConfig(),
    @SerializedName("single_chat_config")
    val singleChatConfig: SingleChatConfig = SingleChatConfig(),
    @SerializedName("register_config")
    val registerConfig: RegisterConfig = RegisterConfig(),
    @SerializedName("register_config_v2")
    val registerConfigV2: AuthConfig = AuthConfig(),
    @SerializedName("login_config_v2")
    val loginConfigV2: AuthConfig = AuthConfig(),
)
