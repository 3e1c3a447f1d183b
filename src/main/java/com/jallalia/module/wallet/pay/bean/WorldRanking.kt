/*
 * Gson-mapped ranking entry for one user: id, nickname, icon, number type, multiple, and VIP
 * experience and color. Only nickName is var, so it can be reassigned after parsing.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * No property has a default value, so Kotlin callers must pass all seven arguments.
 */
data class WorldRanking(

        @SerializedName("multiple")
        val multiple: String,
        @SerializedName("nick_name")
        var nickName: String,
        @SerializedName("number_type")
        val numberType: Int,
        @SerializedName("user_id")
        val userId: Long,
        @SerializedName("user_icon")
        val userIcon: String
        , @SerializedName("vip_experience")
        val vipExperience: String
        , @SerializedName("vip_color")
        val vipColor: Int

)
