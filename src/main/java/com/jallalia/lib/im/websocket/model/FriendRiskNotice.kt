/*
 * Gson model mapping snake_case user_id, risk_time and risk_status onto fields that default to
 * zero.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class FriendRiskNotice(
    // 朋友的id
    @SerializedName("user_id")
    var userId: Long = 0,
    @SerializedName("risk_time")
    var riskTime:Long = 0,
    @SerializedName("risk_status")
    var riskStatus:Int = 0,
)
