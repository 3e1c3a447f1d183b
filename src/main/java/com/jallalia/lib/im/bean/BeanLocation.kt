package com.jallalia.lib.im.bean

import java.io.Serializable

/**
 *
 *
 * @Description:     位置消息
 */

data class BeanLocation(
    val latitude:Double, // 纬度
    val longitude:Double,// 经度
    val title: String,// 标题
    val content:String,// 描述
    var url: String? = "",// 存入本地或发送的临时地址
):Serializable
