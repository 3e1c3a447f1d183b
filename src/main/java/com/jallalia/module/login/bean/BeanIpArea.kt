/*
 * Holds the area string that Gson reads from the JSON key area.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class BeanIpArea constructor(
    @SerializedName("area")
    var area: String = ""
)
