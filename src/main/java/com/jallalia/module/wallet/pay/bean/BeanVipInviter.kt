/*
 * Gson-mapped profile of an inviting user: id, avatar, nickname, account, account type, hide flag
 * and time.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * Only concealAccount and createTime are nullable, so readers of those two must handle null.
 */
data class BeanVipInviter(
    /**用户id*/
    @SerializedName(value = "user_id")
    val userId: Long = 0L,
    /**头像*/
    @SerializedName(value = "icon")
    val icon: String = "",
    /**昵称*/
    @SerializedName(value = "nickname")
    val nickname: String = "",
    /**账号*/
    @SerializedName(value = "account")
    val account: String = "",
    /**账号类型*/
    @SerializedName(value = "number_type")
    val numberType: Int = 0,
    /**隐藏账号*/
    @SerializedName(value = "conceal_account")
    val concealAccount: Int? = 0,
    /**时间*/
    @SerializedName(value = "create_time")
    val createTime: Long? = 0,
)
