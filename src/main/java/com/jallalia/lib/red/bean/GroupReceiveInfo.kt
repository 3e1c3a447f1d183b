package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * 群领取列表分页信息（JSON 序列化）。
 * @param groupReceiveDetail 本页领取明细列表，可能为 null
 * @param hasNext 是否还有下一页
 * @param nextId 下一页起始 id
 */
data class GroupReceiveInfo(
    @SerializedName("group_receive_detail") val groupReceiveDetail: List<GroupReceiveDetail>? = null,
    @SerializedName("has_next") val hasNext: Boolean = false,
    @SerializedName("next_id") val nextId: Long = 0L
)
