/*
 * Holds one media item of a moment, read from JSON through Gson's serialized names; every field
 * has a default, so it can be built empty, and it is Serializable.
 */
package com.jallalia.lib.api.circle

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanMomentMedia(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("idx")
    val idx: String="",
    @SerializedName("meta")
    val metaStr: String="",
    @SerializedName("moment_id")
    val momentId: String="",
    @SerializedName("type")
    val type: Int=0,
    @SerializedName("url")
    val url: String="",
    @SerializedName("create_time")
    val createTime: Long = 0L,
    @SerializedName("date_str")
    var dateStr: String = "",
):Serializable{

    /**
     * Parses metaStr again on each call, using the Gson the caller passes in.
     */
    fun getMeta(gson: Gson): BeanMeta {
        return gson.fromJson(metaStr, BeanMeta::class.java)
    }
}
