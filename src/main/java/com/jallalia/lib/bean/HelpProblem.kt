/*
 * Describes a help-center entry parsed by Gson, where help_title also accepts the keys name,
 * class_name or title, and natural sorting orders entries by rank.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * 帮助中心问题分类和详情
 */
data class HelpProblem(
    @SerializedName("id")
    val id: Long,
    val class_id: Long,
    @SerializedName(value = "help_title", alternate = ["name", "class_name", "title"])
    val help_title: String,
    @SerializedName("hot")
    val hot: Int,
    val time: Long,
    val rank: Int,
    val content: String,
) : Comparable<HelpProblem> {

    var contentType: Int = 0

    /**
     * Sorts by rank from high to low: rank 5 against rank 2 returns -1, so 5 comes first, and
     * equal ranks return 0.
     */
    override fun compareTo(other: HelpProblem): Int {
        return if (this.rank > other.rank) {
            -1
        } else if (this.rank < other.rank) {
            1
        } else {
            0
        }
    }
}
