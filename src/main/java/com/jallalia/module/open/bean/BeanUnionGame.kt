/*
 * Holds one game entry's name, banner, icon, id, subheading and link, read by Gson from JSON;
 * fields default to empty strings or zero.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName

data class BeanUnionGame(
    @SerializedName("app_name")
    var appName: String = "",
    @SerializedName("banner")
    var banner: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("subheading")
    var subheading: String = "",
    @SerializedName("url")
    var url: String = ""
)
