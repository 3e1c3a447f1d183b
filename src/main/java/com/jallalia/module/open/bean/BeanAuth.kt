/*
 * Gson-mapped holder for a code and a state, both defaulting to empty strings.
 */
package com.jallalia.module.open.bean

import com.google.gson.annotations.SerializedName

data class BeanAuth(
    @SerializedName("code")
    var code: String = "",
    @SerializedName("state")
    var state: String = "",
)
