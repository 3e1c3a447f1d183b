package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * show and hasEllipse have no SerializedName and default to false; content is var, so it can be
 * replaced after parsing.
 */
data class BeanGSMessage(
    var show: Boolean = false,
    var hasEllipse: Boolean = false,
    @SerializedName("content")
    var content: String = "",
    @SerializedName("create_time")
    val createTime: Long = 0,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("nickname_list")
    val nicknameList: String = "",
    @SerializedName("receiver_list")
    val receiverList: String = "",
    @SerializedName("sender_id")
    val senderId: Long = 0, // 0
    @SerializedName("type")
    val type: Int = 0
) : Serializable {

    /**
     * A mass send as the send screen builds it: textContent is the content JSON, messageType the
     * type, receiverNames the nickname list and uantis the receiver id list (comma separated).
     */
    constructor(textContent: String, messageType: Int, receiverNames: String, uantis: String) : this(
        content = textContent, type = messageType, nicknameList = receiverNames, receiverList = uantis
    )
}
