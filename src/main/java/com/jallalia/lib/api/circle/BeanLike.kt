/*
 * Gson-mapped like record: creation time, user id, and a mutable extra string.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanLike(
    @SerializedName("create_time") val createTime: Long,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("extra") var extra: String = ""
)
