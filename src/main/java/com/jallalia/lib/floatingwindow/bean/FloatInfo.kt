/*
 * Window position (-1 on both axes by default), state, entries and the user id read when the
 * object is created.
 */
package com.jallalia.lib.floatingwindow.bean

import com.jallalia.lib.utlis.UserInfoUtils

data class FloatInfo(
    var xInScreen: Int = -1,
    var yInScreen: Int = -1,
    var floatState: Int = 1,
    val floats: MutableList<BeanFloat> = mutableListOf(),
    var userId: Long? = UserInfoUtils.getInstance().userId
)
