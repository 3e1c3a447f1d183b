/*
 * A moment as read from JSON by Gson, with its comments and likes. Both lists also accept an
 * alternate JSON key and stay null until the first item is added. The add and del helpers change
 * the lists in place.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanMoment(
    @SerializedName("comment_list", alternate = ["comments"]) var commentList: MutableList<BeanComment>? = null,
    @SerializedName("content") var content: String = "",
    @SerializedName("content_type") val contentType: MomentType = MomentType.NONE,
    @SerializedName("create_time") var createTime: Long = 0,
    @SerializedName("like_list", alternate = ["likes"]) var likeList: MutableList<BeanLike>? = null,
    @SerializedName("moment_id") var momentId: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("user_id") var userId: Long = 0,
    @SerializedName("illegal_type") val illegalType: Int = 0,
) {
    /**
     * This field sits outside the constructor, so it is not part of equals, hashCode or copy.
     */
    var top = false
    fun addComment(comment: BeanComment) {
        when (commentList) {
            // A null list is replaced by a new list that holds the comment.
            null -> commentList = mutableListOf(comment)
            else -> commentList?.add(comment)
        }
    }

    fun delComment(commentId: String) {
        commentList?.removeAll { it.id == commentId }
    }

    // A like is only added once per user
    fun addLike(like: BeanLike) {
        when (val list = likeList) {
            null -> likeList = mutableListOf(like)
            else -> list.firstOrNull { it.userId == like.userId } ?: run {
                list.add(like)
            }
        }
    }

    fun delLike(userId: Long) {
        likeList?.removeAll { it.userId == userId }
    }
}
