/*
 * Keeps message favourites on the server: it adds one or many, removes them by id, and pages
 * through or fetches the whole list. Each method builds a parameter map and passes it, with a host
 * path, to sendSocketTask. It returns that call's SocketDataBack, whose type argument sets what
 * the reply is parsed into.
 */
package com.jallalia.lib.im.http

import com.jallalia.im.basic.bean.BeanAdd
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack

/**
 * Favourites (collections) kept on the server.
 */
object CollectSocketApi : BaseSocketApi() {

    /**
     * Every request of this object goes out with cmdOP 252.
     */
    override var cmdOP: Int = 252

    /**
     * 收藏一条消息；toChatId 是消息发送者，replyMsgId 是消息的服务器 id（没有时为 0）
     */
    fun collectAdd(toChatId: Long, msg: String, contentType: IMElemType, replyMsgId: Long): SocketDataBack<BeanFavorite> {
        return sendSocketTask<BeanFavorite>("/collect/add", hashMapOf<String, Any?>(
            "senderId" to toChatId,
            "content" to msg,
            "type" to contentType.type,
            "msgId" to replyMsgId
        ))
    }

    /**
     * 批量收藏
     */
    fun collectMAdd(list: List<BeanAdd>): SocketDataBack<MutableList<BeanFavorite>> {
        // The BeanAdd list goes into the map as it is, under the single key list.
        return sendSocketTask<MutableList<BeanFavorite>>("/collect/m_add", hashMapOf<String, Any?>("list" to list))
    }

    /**
     * 删除收藏，ids 以逗号分隔
     */
    fun collectRem(ids: String): SocketDataBack<Any> {
        // ids is sent as one string, so several favourites are removed in one call, for example
        // "3,7,9".
        return sendSocketTask<Any>("/collect/rem", hashMapOf<String, Any?>("ids" to ids))
    }

    /**
     * 分页查询收藏：id 为上一页最后一条的 id（首页为 0），size 为每页条数，keyWord 为空时不过滤
     */
    fun collectQuery(id: Long, size: Int, keyWord: String? = null): SocketDataBack<List<BeanFavorite>> {
        return sendSocketTask<List<BeanFavorite>>("/collect/query", hashMapOf<String, Any?>(
            "id" to id,
            "size" to size
        ).apply {
            // A null or empty keyword leaves the key out, so the server sees only id and size and
            // applies no filter.
            if (!keyWord.isNullOrEmpty()) this["keyword"] = keyWord
        })
    }

    /**
     * 查询全部收藏
     */
    fun collectQueryAll(): SocketDataBack<List<BeanFavorite>> {
        return sendSocketTask<List<BeanFavorite>>("/collect/query_all", hashMapOf())
    }
}
