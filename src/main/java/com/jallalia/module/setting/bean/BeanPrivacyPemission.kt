/*
 * Holds one user's privacy settings, mapped by Gson from snake_case JSON keys; every setting is an
 * Int, not a Boolean.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

/**
 * The last two fields are nullable with defaults 1 and 0, but those defaults only apply to
 * constructor calls, and Gson may skip the constructor when a key is missing.
 */
data class BeanPrivacyPemission(
    @SerializedName("user_id")
    var userId: Long,
    @SerializedName("phone_find")
    var phoneFind: Int,
    @SerializedName("account_find")
    var accountFind: Int,
    @SerializedName("group_add")
    var groupAdd: Int,
    @SerializedName("qr_add")
    var qrAdd: Int,
    @SerializedName("bcard_add")
    var bcardAdd: Int,
    @SerializedName("request_auth")
    var requestAuth: Int,
    @SerializedName("group_auth")
    var groupAuth: Int,

    @SerializedName("vip_ranking_add")
    var vipRankingAdd: Int?=1,
    @SerializedName("hide_online")
    var hideOnline: Int? = 0,
)
