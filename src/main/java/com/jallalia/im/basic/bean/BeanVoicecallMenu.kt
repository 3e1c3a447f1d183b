/*
 * Pairs a voice call length with its list of menu items from JSON.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanVoicecallMenu(
        @SerializedName("av_len") val avLen: Long,
        @SerializedName("list") val list: List<VoicecallMenuItem>
)
