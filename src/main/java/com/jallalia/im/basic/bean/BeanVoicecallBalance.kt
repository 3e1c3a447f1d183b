/*
 * Carries a voice call length and three flags about friendship and blacklists, each mapped from a
 * snake_case JSON key.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanVoicecallBalance(
        @SerializedName("av_len") val avLen: Int,
        @SerializedName("in_black_list") val inBlackList: Boolean,
        @SerializedName("is_friend") val isFriend: Boolean,
        @SerializedName("in_own_blacklist") val inOwnBlackList: Boolean
)
