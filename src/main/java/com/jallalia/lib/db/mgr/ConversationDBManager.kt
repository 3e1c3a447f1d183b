/*
 * Reads and writes im_conversation rows, each identified either by the primary key id or by the
 * contactId and type pair. The partial-update methods put only the non-null arguments into
 * ContentValues and skip the database call when none are given. Some methods use the nullable
 * newDB with a fallback result, while others call db directly.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.ConversationRowParser
import com.jallalia.lib.extend.toBoolean
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * description : 会话数据库操作类
 */
open class ConversationDBManager : BaseDBManager() {

    /**
     * 创建会话
     */
    fun createConversation(msg: IMBeanConversation): Long {
        // Logged at error level for every creation.
        Mloger.e("createConversation---------------------" + msg.contactId)
        // A lastTime of 0 is stored as SQL NULL. The result is whatever insert returns, or 0L when
        // newDB is null.
        return newDB?.insert(
            "im_conversation",
            "contactId" to msg.contactId,
            "type" to msg.type.type,
            "token" to msg.token,
            "tokenTime" to msg.tokenTime,
            "notice" to msg.notice,
            "top" to msg.top,
            "last_time" to if (msg.lastTime == 0L) null else msg.lastTime
        ) ?: 0L
    }

    /**
     * Reads the whole row by primary key and converts its isMaskAsRead field. No matching row
     * yields a null that is passed to toBoolean.
     */
    fun isMaskAsRead(dbId: Long) = db.select("im_conversation")
        .whereArgs("id = $dbId")
        ?.doExec()
        ?.use { c -> c.parseOpt(ConversationRowParser()) }?.isMaskAsRead.toBoolean()

    fun setMaskAsRead(dbId: Long, read: Boolean) {
        val value = ContentValues()
        db.update("im_conversation", value, "id = $dbId", null)
    }

    /**
     * 获取某个会话
     */
    fun getConversation(contactId: Long, type: Int = 0): IMBeanConversation? = newDB?.select("im_conversation")
        ?.whereArgs("contactId = $contactId and type=$type")
        ?.doExec()?.use { c -> c.parseList(ConversationRowParser()) }?.firstOrNull()

    /**
     * 获取会话列表
     */
    fun getConversationList(): List<IMBeanConversation> = newDB?.select("im_conversation")
        ?.doExec()?.use { c -> c.parseList(ConversationRowParser()) } ?: emptyList()

    /**
     * 按会话对象更新会话，只写入非空字段
     */
    fun updateConversationByChatId(
        chatId: Long,
        type: IMConversationType,
        token: String? = null,
        tokenTime: Long? = null,
        at: String? = null,
        chatType: Int? = null,
        draft: String? = null,
        draftTime: Long? = null,
        unReadCount: Int? = null,
        atCount: Int? = null,
        lastTime: Long? = null,
        top: Int? = null,
        notice: Int? = null
    ) {
        // For example, passing only unReadCount = 0 writes that single column and leaves the
        // draft, token and the rest unchanged.
        val value = ContentValues()

        token?.let { value.put("token", token) }
        tokenTime?.let { value.put("tokenTime", tokenTime) }
        at?.let { value.put("conversation_at", at) }
        chatType?.let { value.put("chat_type", chatType) }
        draft?.let { value.put("draft", draft) }
        draftTime?.let { value.put("draftTime", draftTime) }
        unReadCount?.let { value.put("unReadCount", unReadCount) }
        atCount?.let { value.put("atCount", atCount) }
        lastTime?.let { value.put("last_time", lastTime) }
        top?.let { value.put("top", top) }
        // The filter matches the conversation by contactId and the enum's stored type value.
        // Several rows sharing that pair would all be updated.
        notice?.let { value.put("notice", it) }
        if (value.size() > 0) newDB?.update(
            "im_conversation",
            value,
            "contactId = $chatId and type=${type.type}",
            null
        )
    }

    /**
     * 按主键更新会话
     */
    fun updateConversation(
        dbId: Long,
        token: String? = null,
        tokenTime: Long? = null,
        at: String? = null,
        chatType: Int? = null,
        draft: String? = null,
        isMaskAsRead: Int? = null
    ) {
        // Only the first five optional arguments reach ContentValues. The update is keyed by
        // primary key through db.
        val value = ContentValues()

        token?.let { value.put("token", token) }
        tokenTime?.let { value.put("tokenTime", tokenTime) }
        at?.let { value.put("conversation_at", at) }
        chatType?.let { value.put("chat_type", chatType) }
        draft?.let { value.put("draft", draft) }
        if (value.size() > 0) db.update("im_conversation", value, "id=$dbId", null)
    }


    /**
     * 删除会话
     */
    fun delConversationByChatId(contactId: Long, type: IMConversationType) {
        // Removes every row with this contactId and type, not just the first.
        db.delete(
            "im_conversation",
            "contactId = $contactId and type =${type.type} "
        )
    }

    /**
     * With no where clause, every conversation row is deleted.
     */
    fun delAllConversation() {
        db.delete("im_conversation")
    }
}
