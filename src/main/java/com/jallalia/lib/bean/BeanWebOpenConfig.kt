/*
 * Holds an app key Gson reads from "appKey" or "appkey".
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanWebOpenConfig(
    @SerializedName(value = "appKey", alternate = ["appkey"])
    val appKey: String
)
