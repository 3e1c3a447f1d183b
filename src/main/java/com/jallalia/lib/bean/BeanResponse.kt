/*
 * Generic envelope: inherited msg and code plus a payload read from the data or node key.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BeanResponse<T>(
    @SerializedName(value = "data", alternate = ["node"])
    var data: T? = null
) : BeanBase(), Serializable
