/*
 * Serializable Gson model of a version record that nests VersionMeta, FeatureSwitch and Channel
 * objects, which default to fresh instances when the JSON omits them.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppVersion(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("version_meta")
    val versionMeta: VersionMeta = VersionMeta(),
    @SerializedName("feature_switch")
    val featureSwitch: FeatureSwitch = FeatureSwitch(),
    @SerializedName("channel")
    val channel: Channel = Channel()
):Serializable
