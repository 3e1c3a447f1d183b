/*
 * Holds home and qr strings, each staying empty when its key is missing.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupQr(
    @SerializedName("home")
    var home: String = "",
    @SerializedName("qr")
    var qr: String = "",
)
