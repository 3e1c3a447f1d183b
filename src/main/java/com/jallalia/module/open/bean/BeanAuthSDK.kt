/*
 * Gson-mapped set of short-keyed string fields plus a state, all defaulting to empty strings;
 * implementing Serializable lets instances pass through Java serialization.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanAuthSDK(
    @SerializedName("ai")
    var ai: String = "",
    @SerializedName("an")
    var an: String = "",
    @SerializedName("ak")
    var ak: String = "",
    @SerializedName("sv")
    var sv: String = "",
    @SerializedName("ap")
    var ap: String = "",
    @SerializedName("state")
    var state: String = "",
) : Serializable
