/*
 * Gson maps the JSON keys date, client_id, msg and red. Only msg and red have defaults, so
 * building one in code requires date and clientId.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanCustomerSevRsp(
    @SerializedName("date")
    val date: Long,
    @SerializedName("client_id")
    val clientId: Long,
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("red")
    var red: String = ""
)
