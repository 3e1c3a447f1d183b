package com.jallalia.lib.api.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A mail (announcement) as the server sends it and the "mail" table keeps it. readStatus 1 means
 * read. The times are milliseconds and keep the names of their JSON keys and columns.
 */
class BeanDBMail(
    var id: Long = 0,
    var title: String? = "",
    var content: String? = "",
    var status: Long = 0,
    sendTime: Long = 0,
    createTime: Long = 0,
    @SerializedName("read_status")
    var readStatus: Int = 0
) : Serializable {
    var send_time: Long = sendTime
    var create_time: Long = createTime
}
