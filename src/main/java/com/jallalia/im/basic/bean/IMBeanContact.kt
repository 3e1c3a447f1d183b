package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * 联系人信息
 */
data class IMBeanContact(
    @SerializedName(value = "account")
    var account: String = "",
    @SerializedName(value = "remark")
    var remark: String = "",
    @SerializedName(value = "cellphone")
    var cellphone: String = "",
    @SerializedName(value = "accountchange")
    var accountchange: Boolean =false,
    @SerializedName(value = "id")
    var contactId: Long = 0,
    @SerializedName(value = "nickname")
    var nickname: String = "",
    @SerializedName(value = "phone")
    var phone: String = "",
    @SerializedName(value = "userIcon")
    var userIcon: String = "",
    @SerializedName(value = "signature")
    var signature: String = "",
    @SerializedName(value = "gender")
    var gender: Int = 0,
    @SerializedName(value = "status")
    var status: Int = 0,
    var updatetime: Long? = 0,
    var dbId: Long = 0,

    )
