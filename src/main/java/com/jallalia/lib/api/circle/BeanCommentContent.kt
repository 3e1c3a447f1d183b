/*
 * Gson-mapped comment body: text plus sender and recipient nicknames and avatars.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanCommentContent(
    @SerializedName("text") val text: String,
    @SerializedName("toUser") val id: Long = 0,
    @SerializedName("fromNickname") val fromNickname: String? = "",
    @SerializedName("fromAvatar") val fromAvatar: String? = "",
    @SerializedName("toNickname") val toNickname: String? = "",
    @SerializedName("toAvatar") val toAvatar: String? = ""

)
