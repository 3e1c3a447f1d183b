package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Real-name verification sent on the IM socket: identity card number and real name.
 */
data class BeanIdentityVerify(
    @SerializedName("identity")
    var identity: String,
    @SerializedName("name")
    var name: String
)
