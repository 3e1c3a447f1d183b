/*
 * Holds one favourite record that Gson fills from JSON through the listed keys, plus a check flag
 * for selection.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property has a default, so a key absent from the JSON keeps its zero or empty value.
 */
data class BeanFavorite(
    @SerializedName("id") var id:Long = 0,
    @SerializedName("senderId") var senderId:Long = 0,
    @SerializedName("userId") var userId:Long = 0,
    @SerializedName("content") var content:String = "",
    @SerializedName("type") var type:Int = 0,
    @SerializedName("collectTime") var collectTime:Long = 0,
    @SerializedName("userIcon") var userIcon:String = "",
    @SerializedName("username") var username:String = "",
    var check:Boolean = false
): Serializable {
    // A copy with the selection (check) set.
    fun copy(isSelected: Boolean) = copy(check = isSelected)
}
