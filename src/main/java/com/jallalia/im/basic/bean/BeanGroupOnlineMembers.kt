/*
 * Holds the list of user ids from the user_ids JSON key.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupOnlineMembers(
    @SerializedName("user_ids") val userIds: List<Long>
)
