/*
 * Both fields are mutable and nullable, defaulting to empty, under snake_case keys.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class BeanUpdateUserInfo(
    @SerializedName("mail")
    var mail: String? = "",
    @SerializedName("login_account")
    var loginAccount: String? = "")
