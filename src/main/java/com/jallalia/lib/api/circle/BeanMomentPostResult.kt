/*
 * Holds a posted moment's result, mapping snake_case JSON keys onto camelCase fields.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanMomentPostResult(
    val content: String,
    @SerializedName("content_type")
    val contentType: Int,
    @SerializedName("create_time")
    val createTime: Long,
    val id: String,
    @SerializedName("user_id")
    val userId: Long
)
