/*
 * Floating-window entry whose type 102 marks a link, while any type other than 100, 102 and 108
 * counts as a file.
 */
package com.jallalia.lib.floatingwindow.bean

import com.jallalia.lib.utlis.TimeUtils

data class BeanFloat(
    val type: Int,
    var msg: String,
    val createTime: Long = TimeUtils.getServerMillis(),
    val idPath: String = msg
) {
    fun isLink(): Boolean = type == 102
    fun isFile(): Boolean = !isLink() && type != 100 && type != 108
}
