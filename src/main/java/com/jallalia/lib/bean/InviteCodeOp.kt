/*
 * Carries the invite-code switch as an Int read from JSON key "switch".
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class InviteCodeOp(
    @SerializedName("switch")
    val switch: Int,
)
