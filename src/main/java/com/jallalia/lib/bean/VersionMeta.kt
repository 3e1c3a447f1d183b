/*
 * Gson model of one app release: an internal numeric version code and a displayed string version
 * code, change texts, download URL, release time, and integer force-update, remind and status
 * flags.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable so whole instances can pass through Java object serialization.
 */
data class VersionMeta(
    @SerializedName("inner_version_code") val innerVersionCode: Int = 0,
    @SerializedName("outer_version_code") val outerVersionCode: String = "",
    @SerializedName("version_detail") val versionDetail: String = "", // 版本库更新明细
    @SerializedName("version_info") val versionInfo: String = "", // 显示的更新内容
    @SerializedName("download_url") val downloadUrl: String = "",
    @SerializedName("release_time") val releaseTime: Long = 0, // 发布时间
    @SerializedName("force_update") val forceUpdate: Int = 0, // 是否强制更新
    @SerializedName("remind") val remind: Int = 0, // 是否提示更新
    @SerializedName("status") val status: Int = 0 // 状态
) : Serializable
