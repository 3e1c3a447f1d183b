/*
 * Holds the id strings Gson reads from the JSON key "ids".
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanEnableRedMember(
    @SerializedName("ids") val ids: List<String>? = listOf()
)
