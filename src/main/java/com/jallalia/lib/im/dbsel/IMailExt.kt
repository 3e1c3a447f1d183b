/*
 * Wraps a mail database manager so callers can read the newest send time, the unread count and all
 * mails, can store lists, can mark mails read and can delete every mail whose id is not in a kept
 * set. The JvmName getters expose these reads as Java-friendly accessors.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.db.mgr.MailDBManager

class IMailExt {

    private val mailDBManager = MailDBManager()


    /**
     * 获取最后一封邮件的时间戳
     */
    @get:JvmName("mailLastTime") val mailLastTime get() = getMailLastTime()

    fun getMailLastTime(): Long {
        // Falls back to 0 when there is no last mail.
        return mailDBManager.mailLast?.send_time ?: 0L
    }

    /**
     * 本地的邮件接口，ids 以外的 都删掉
     */
    fun deleteNoInclude(ids: List<Long>) {
        mailDBManager.deleteNoInclude(ids)
    }

    /**
     * 获取邮件未读数量
     */
    fun getUnreadCount() = mailDBManager.unreadMailCount
    @get:JvmName("unreadCount") val unreadCount get() = getUnreadCount()

    /**
     * update mail db
     */
    fun updataMails(list: List<BeanDBMail>) {
        mailDBManager.createMailList(list)
    }

    @get:JvmName("allMails")
    val allMails get() = getAllMails()

    /**
     * Returns a new list from toMutableList, so changing it does not change the manager's result.
     */
    fun getAllMails(): List<BeanDBMail> = mailDBManager.allMails.toMutableList()

    /**
     * 更新一封邮件为已读
     */
    fun signReaded(id: Long) = mailDBManager.signReaded(id)

    /**
     * 更新所有邮件为已读
     */
    fun signAllReaded() {
        return mailDBManager.signAllReaded()
    }
}
