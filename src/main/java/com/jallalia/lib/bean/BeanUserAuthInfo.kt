package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Des：用户认证信息
 */
data class BeanUserAuthInfo(

    /**
     * 人脸认证： true是认证 false未认证
     */
    @SerializedName("face_auth") var faceAuth: Boolean = false,

    /**
     * 用户实名证件号 未认证则为空
     */
    @SerializedName("id_numb") var idNumb: String = "",


    /**
     * 用户真实姓名 未认证则为空
     */
    @SerializedName("name") var name: String = "",

    /**
     * 实名认证： true是认证 false 未认证
     */
    @SerializedName("t_2_auth") var t2Auth: Boolean = false
)
