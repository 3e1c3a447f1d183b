package com.jallalia.lib.sticket.bean

/**
 * One of the user's own stickers, as the server lists it: its id, owner, image url and md5, size in
 * px, and when it was added. Also posted on the event bus when the list changes.
 */
data class EmojiBean(
    val id: Int = 0,
    val user_id: Long = 0L,
    val url: String = "",
    val url_md5: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val created_at: String = ""
)
