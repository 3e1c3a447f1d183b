package com.jallalia.module.open.bean

/**
 * All fields have defaults, so a no-arg instance holds 0.0 coordinates and empty strings, never
 * nulls.
 */
data class BeanLocation(
    val errorCode: Int = 0, //错误码
    val errorInfo: String = "", //错误消息
    val city: String = "", //城市
    val cityCode: String = "", //城市编码
    val adCode: String = "", //地区编码
    val latitude: Double = 0.0, //纬度
    val longitude: Double = 0.0, //经度
    val country: String = "", //国
    val description: String = "", //描述
    val address: String = "", //地址
    val province: String = "" //省
)
