/*
 * Gson model reading the JSON key "break" into a mutable Boolean that is false by default.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BbCheck(
    @SerializedName("break")
    var flag: Boolean = false
)
