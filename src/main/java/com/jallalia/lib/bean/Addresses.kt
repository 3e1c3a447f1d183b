/*
 * Gson model of address data; fields missing from the JSON fall back to empty lists or an empty
 * string.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class Addresses(
    @SerializedName("short_array_addr")
    val shortArrayAddress: List<String> = listOf(),
    @SerializedName("addr")
    val addr: List<List<String>> = listOf(),
    @SerializedName("short_addr")
    val shortAddr: String = ""
)
