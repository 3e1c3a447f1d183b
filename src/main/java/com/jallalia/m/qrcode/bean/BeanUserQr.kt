package com.jallalia.m.qrcode.bean

import com.google.gson.annotations.SerializedName

/**
 * @description: 二维码实体
 */
data class BeanUserQr(
    //地址
    @SerializedName("home")
    var home: String = "",
    //二维码地址
    @SerializedName("qr")
    var qr: String = ""
)
