/*
 * Holds a group's member limits and current member count parsed from JSON, and uses them to decide
 * whether the limit prompt should appear.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanSuperGroupInfo(
    @SerializedName("id")
    val id: Long,

    @SerializedName("max_number")
    val maxNumber: Int,

    @SerializedName("super_max_number")
    val superMaxNumber: Int,

    @SerializedName("peoplenum")
    var peoplenum: Int, //当前群成员数量

    var hasShow: Boolean = false, //超级群提示是否展示过（不需要后台传，前端自己维护）

    var groupOwner: Long = 0, //群主

) {
    //是否超过限制人数
    fun isWithLimit(): Boolean {
        // The comparison is strict: with maxNumber 500, a count of 500 gives false and 501 gives
        // true.
        return peoplenum > maxNumber
    }
    @get:JvmName("withLimit") val isWithLimit get() = isWithLimit()

    //是否需要提示用户是否需要入群
    fun needShowSuperGroupLimit(): Boolean {
        return isWithLimit() && !hasShow
    }
}
