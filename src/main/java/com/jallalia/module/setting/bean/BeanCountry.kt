/*
 * Serializable Gson model of a country entry, so it can be placed in an Intent or Bundle.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Gson can use the no-argument constructor and absent keys stay
 * zero or empty; tag has no SerializedName and matches the key tag.
 */
data class BeanCountry(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("region_id") var regionId: String = "",
    @SerializedName("country") var country: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("spell") var spell: String = "",
    @SerializedName("limit") var limit: Int = 0,
    @SerializedName("digit") var digit: Int = 0,
    @SerializedName("hk") var hk: String = "",
    @SerializedName("tw") var tw: String = "",
    @SerializedName("english") var english: String = "",
    var tag: String = "",
) : Serializable
