/*
 * Holds one income entry that Gson parses. Income stays a string, while createTime and userId are
 * Long values that default to zero when absent.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

data class IncomeRecord(
    @SerializedName("account")
    val account: String = "",
    @SerializedName("create_time")
    val createTime: Long = 0L,
    @SerializedName("group_name")
    val groupName: String = "",
    @SerializedName("income")
    val income: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("user_id")
    val userId: Long = 0L,
)
