package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * A contact as the IM module hands it to the other modules: id, avatar (head), shown name, whether
 * it is a friend, and its VIP state (colour, experience, pendant; 0 when not VIP).
 */
data class BeanContact(
    var id: Long,
    var head: String,
    var name: String,
    var friend: Boolean,
    var vip: Boolean = false,
    var vipColor: Int = 0,
    var vipExperience: String? = "",
    var vipPendantId: Int = 0
) : Serializable
