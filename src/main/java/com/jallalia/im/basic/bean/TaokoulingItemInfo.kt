/*
 * Gson model of an item's nick, picture URL, title, prices, commission, user type and sales
 * volume.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null val with no default, so there is no no-argument constructor; Gson then
 * creates instances without running the constructor, and missing keys leave String fields null
 * despite their non-null type.
 */
data class TaokoulingItemInfo(@SerializedName("nick")
                              val nick: String,
                              @SerializedName("pict_url")
                              val pictUrl: String,
                              @SerializedName("qh_final_commission")
                              val qhFinalCommission: Double,
                              @SerializedName("qh_final_price")
                              val qhFinalPrice: Double,
                              @SerializedName("reserve_price")
                              val reservePrice: Double,
                              @SerializedName("title")
                              val title: String,
                              @SerializedName("user_type")
                              val userType: Int,
                              @SerializedName("volume")
                              val volume: Int,
                              @SerializedName("zk_final_price")
                              val zkFinalPrice: Double
    )
