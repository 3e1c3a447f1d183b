/*
 * Holds an app version record that Gson reads from snake_case JSON keys through @SerializedName.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument constructor exists and keys missing from the JSON
 * keep 0 or an empty string.
 */
data class BeanVersion(
        @SerializedName("id") var id: Int = 0,
        @SerializedName("type") var type: Int = 0,
        @SerializedName("inner_version_code") var innerVersionCode: String = "",
        @SerializedName("outer_version_code") var outerVersionCode: String = "",
        @SerializedName("version_info") var versionInfo: String = "",
        @SerializedName("url")var url: String = "",
        @SerializedName("force_update") var forceUpdate: Int = 0,
        @SerializedName("release_time") var releaseTime: Long = 0,
        @SerializedName("status") var status: Int = 0
)
