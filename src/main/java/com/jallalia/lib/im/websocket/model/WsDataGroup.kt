package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds this through the no-arg constructor and missing
 * keys keep these defaults. The JSON key for senderName is "sendername", all lower case.
 */
data class WsDataGroup(
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("idname")
    var idname: List<String>? = null,
    @SerializedName("groupname")
    var groupname: String = "",
    @SerializedName("groupid")
    var groupid: String? = null,
    @SerializedName("contentType")
    var contentType: Int = 0,
    @SerializedName("token")
    var token: String = "",
    @SerializedName("senderid")
    var senderid: String = "",
    @SerializedName("ownerid")
    var ownerid: String = "",
    @SerializedName("date")
    var date: Long = 0L,
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("msgId")
    var msgId: Long = 0,
    @SerializedName("bubbleId")
    var bubbleId: Int = 0,
    @SerializedName("sendername")
    var senderName: String = "",
    // What GroupManager sends: the user ids of a create/add/remove, the text of a rename,
    // notice or album post. Left null (and so left out of the JSON) otherwise.
    @SerializedName("users")
    var users: List<String>? = null,
    @SerializedName("text")
    var text: String? = null,
) {
    /**
     * Group notices by contentType; each constant's value is the number in its name.
     */
    companion object {
        const val CONTENT_TYPE_99 = 99
        const val CONTENT_TYPE_111 = 111
        const val CONTENT_TYPE_112 = 112
        const val CONTENT_TYPE_222 = 222
        const val CONTENT_TYPE_311 = 311
        const val CONTENT_TYPE_312 = 312
        const val CONTENT_TYPE_313 = 313
        const val CONTENT_TYPE_314 = 314
        const val CONTENT_TYPE_315 = 315
        const val CONTENT_TYPE_316 = 316
        const val CONTENT_TYPE_317 = 317
        const val CONTENT_TYPE_613 = 613
        const val CONTENT_TYPE_1000 = 1000
        const val CONTENT_TYPE_3010 = 3010
    }
}
