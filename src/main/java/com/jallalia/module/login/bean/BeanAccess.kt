/*
 * Gson maps the JSON keys to access credentials and an expiry time kept as a string; absent keys
 * leave a field an empty string.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

data class BeanAccess constructor(
    @SerializedName("access_key_id")
    var access_key_id: String = "",

    @SerializedName("access_key_secret")
    var access_key_secret: String = "",

    @SerializedName("token")
    var token: String = "",

    @SerializedName("utc_expire_time")
    var utc_expire_time: String = ""
)
