/*
 * Gson-mapped ranking holding the caller's own rank and one ranking list.
 */
package com.jallalia.module.wallet.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * worldRanking is filled from either "world_ranking" or "friend_ranking".
 */
data class BeanVipLevelRanking(
    @SerializedName("self_rank")
    val selfRank: Int,
    @SerializedName(value = "world_ranking",alternate = ["friend_ranking"])
    val worldRanking: List<WorldRanking>
)
