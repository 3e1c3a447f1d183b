/*
 * Gson-mapped lists of friend ids and group ids.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Both are nullable, so a JSON null replaces the empty defaults.
 */
data class BeanOfflineChatId(
        @SerializedName("friend_ids")
        var friendIds: MutableList<Long>? = mutableListOf(),
        @SerializedName("group_ids")
        var groupIds: MutableList<Long>? = mutableListOf()
)
