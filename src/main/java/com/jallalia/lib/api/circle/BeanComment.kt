/*
 * Gson-mapped comment record whose snake_case JSON keys bind to Kotlin fields; only content is
 * mutable after parsing.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanComment(
    @SerializedName("content") var content: String,
    @SerializedName("content_type") val contentType: Int,
    @SerializedName("create_time") val createTime: Long,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("id") val id: String,
) {
    /**
     * Integer codes for comment kinds, with negative one marking a temporary placeholder.
     */
    companion object {
        //临时点位评论
        const val TEMP_PLACEHOLDER_COMMENT = -1

        //发布者评论
        const val COMMENT_PUBLISHER = 0

        //回复别人的评论
        const val REPLY_OTHER = 1

    }
}
