/*
 * Gson-mapped description of an app, with per-platform details nested under the "ios" and
 * "android" JSON keys, plus name, icon and an integer cv. Every constructor parameter has a
 * default, so the nested objects start as empty instances rather than null, and Kotlin gives the
 * class a no-argument constructor.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName

data class BeanAuthAppInfo(
    @SerializedName("ios")
    var ios: Ios = Ios(),
    @SerializedName("android")
    var android: Android = Android(),
    @SerializedName("appName")
    var appName: String = "",
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("cv")
    var cv: Int = 0,
) {
    /**
     * Ios and Android have identical fields mapped from the same key names, so platform-specific
     * JSON fills the same shape.
     */
    data class Ios(
        @SerializedName("packetName")
        var packetName: String = "",
        @SerializedName("downloadUrl")
        var downloadUrl: String = "",
        @SerializedName("scheme")
        var scheme: String = "",
        @SerializedName("mwUrl")
        var mwUrl: String = "",
    )

    data class Android(
        @SerializedName("packetName")
        var packetName: String = "",
        @SerializedName("downloadUrl")
        var downloadUrl: String = "",
        @SerializedName("scheme")
        var scheme: String = "",
        @SerializedName("mwUrl")
        var mwUrl: String = "",
    )
}
