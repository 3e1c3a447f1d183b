/*
 * A comment on a moment as read from JSON by Gson. It can be converted to the BeanComment type
 * that BeanMoment.addComment takes.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanMomentComment(
    @SerializedName("content") var content: String = "",
    @SerializedName("content_type") val contentType: Int = 0,
    @SerializedName("create_time") val createTime: Long = 0,
    @SerializedName("id") val id: String = "",
    @SerializedName("moment_id") val momentId: String = "",
    @SerializedName("user_id") val userId: Long = 0,
) {
    /**
     * momentId is not copied, and content, contentType and createTime are carried over unchanged.
     */
    fun toBeanComment() =
        BeanComment(
            content = this.content,
            createTime = this.createTime,
            contentType = this.contentType,
            userId = this.userId,
            id = this.id
        )
}
