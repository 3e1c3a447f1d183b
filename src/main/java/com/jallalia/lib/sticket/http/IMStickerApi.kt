package com.jallalia.lib.sticket.http

import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.sticket.bean.EmojiBean

/**
 * The user's own stickers, kept on the server (LS RPC, op 252).
 */
object IMStickerApi : BaseSocketApi() {
    override var cmdOP = 252

    /** The user's stickers, newest first. */
    fun emojiList(): SocketDataBack<List<EmojiBean>> {
        return sendSocketTask("/user/emoji/list", HashMap())
    }

    /** Adds an uploaded image (its url, md5 and size in px) to the user's stickers. */
    fun emojiAdd(url: String, md5: String, width: Int, height: Int): SocketDataBack<Any> {
        val map = HashMap<String, Any?>()
        map["url"] = url
        map["url_md5"] = md5
        map["width"] = width
        map["height"] = height
        return sendSocketTask("/user/emoji/add", map)
    }

    /** Moves the stickers with these ids to the front. */
    fun emojiUp(ids: List<String>): SocketDataBack<Any> {
        val map = HashMap<String, Any?>()
        map["ids"] = ids.joinToString(",")
        return sendSocketTask("/user/emoji/top", map)
    }

    /** Removes the stickers with these ids (comma-separated). */
    fun emojiRem(ids: String): SocketDataBack<Any> {
        val map = HashMap<String, Any?>()
        map["ids"] = ids
        return sendSocketTask("/user/emoji/del", map)
    }
}
