/*
 * Gson body for an anti-fraud complaint; each property maps to the snake_case JSON key in its
 * @SerializedName, so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.jallalia.module.im.http

import com.google.gson.annotations.SerializedName

data class AntiFraudRequest(
    @SerializedName("type_id") val typeId: Int,
    @SerializedName("target_account") val targetUser: String,
    @SerializedName("reason") val reason: String,
    @SerializedName("evidence_urls") val urls: String,
    @SerializedName("contact_info") val contact: String,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("phone") val phone: String,
    @SerializedName("account") val account: String,
    @SerializedName("name") val name: String,
    @SerializedName("appid") val appId: String
)
