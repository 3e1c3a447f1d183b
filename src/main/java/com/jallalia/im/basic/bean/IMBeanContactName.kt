/*
 * Holds a contact read by Gson, accepting nick_name for name, and derives a display name.
 */
package com.jallalia.im.basic.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class IMBeanContactName(
    @SerializedName("id")
    var id: Long = 0L,
    @SerializedName(value = "name", alternate = ["nick_name"])
    var name: String = "",
    @SerializedName("user_icon")
    var userIcon: String = "",
    @SerializedName("account")
    var account: String = "",
    @SerializedName("number_type")
    var numberType: Int = 0
) {
    /**
     * The renamed getter avoids a JVM signature clash with getFriendName.
     */
    @get:JvmName("friendName")
    val friendName get() = getFriendName()

    fun getFriendName(): String {
        return when {
            // An empty name falls back to account, and an empty account to an empty string.
            !TextUtils.isEmpty(name) -> name
            !TextUtils.isEmpty(account) -> account
            else -> ""
        }
    }
}
