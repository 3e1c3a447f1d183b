/*
 * Holds a typed message stamped with server time; idPath copies msg once, at construction.
 */
package com.jallalia.im.basic.bean

import com.jallalia.utlis.TimeUtils

data class BeanFloat(
    //1 输入 2 发出链接
    val type:Int,
    var msg: String,
    val createTime: Long = TimeUtils.getServerMillis(),
    //本地id
    val idPath:String = msg
)
