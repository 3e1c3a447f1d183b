/*
 * Gson-mapped pair of a timestamp and a user id, both Long.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanExploreMoment(
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("user_id") val userId: Long,
)
