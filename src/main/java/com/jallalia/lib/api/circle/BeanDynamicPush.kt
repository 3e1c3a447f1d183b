/*
 * Gson-mapped payload holding only the sender identifier, as a string.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanDynamicPush(
    @SerializedName("senderid") val senderid: String
)
