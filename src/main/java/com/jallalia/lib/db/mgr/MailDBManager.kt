/*
 * Caches mail records in the mail table of the optional newDB handle. When newDB is null, reads
 * give null, an empty list or zero, and writes do nothing. createMailList upserts a batch in one
 * transaction: it looks each id up with getMailById and then calls createMail or updataMail, while
 * deleteNoInclude prunes rows whose ids are missing from a given list. Reads sort by send_time,
 * newest first, and read state lives in read_status, where 1 means read.
 */
package com.jallalia.lib.db.mgr

import android.text.TextUtils
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.MailRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

class MailDBManager : BaseDBManager() {
    @get:JvmName("mailLast")
    val mailLast get() = getMailLast()

    /**
     * limit(1) keeps at most one row, so parseOpt returns the newest mail, or null when the table
     * is empty.
     */
    fun getMailLast(): BeanDBMail? {
        var value: BeanDBMail? = null
        newDB?.let {
            value = it.select("mail")
                .orderBy("send_time", SqlOrderDirection.DESC)
                .limit(1)
                .parseOpt(MailRowParser())
        }
        return value
    }

    @get:JvmName("allMails")
    val allMails get() = getAllMails()

    fun getAllMails(): List<BeanDBMail> {
        newDB?.let {
            return it.select("mail")
                .orderBy("send_time", SqlOrderDirection.DESC)
                .parseList(MailRowParser())
        }
        return emptyList()
    }

    /**
     * Deletes rows whose id is not in the list; for example, ids [3, 7] build the clause id not in
     * (3,7).
     */
    fun deleteNoInclude(list: List<Long>) {
        newDB?.let {
            it.delete("mail", "id" + " not in (${TextUtils.join(",", list)})")
        }
    }

    /**
     * An item is inserted when its id has no row yet and updated otherwise, all inside a single
     * transaction.
     */
    fun createMailList(datas: List<BeanDBMail>) {
        try {
            newDB?.beginTransaction()
            datas.forEach {
                if (getMailById(it.id) == null) {
                    createMail(it)
                } else {
                    updataMail(it)
                }
            }
            // Success is marked only after the whole loop, so one throwing item means nothing from
            // this call is kept.
            newDB?.setTransactionSuccessful()
        } catch (e: Exception) {
            // a failed batch is dropped; the transaction is rolled back below
        } finally {
            newDB?.endTransaction()
        }
    }

    fun getMailById(id: Long): BeanDBMail? {
        var value: BeanDBMail? = null
        newDB?.let {
            value = it.select("mail")
                .whereArgs("id = $id")
                .parseOpt(MailRowParser())
        }
        return value
    }

    /**
     * Overwrites every stored column except id on the row matching bean.id; if no row matches, the
     * table is unchanged.
     */
    fun updataMail(bean: BeanDBMail) {
        newDB?.let {
            it.update("mail",
                "title" to bean.title,
                "content" to bean.content,
                "status" to bean.status,
                "send_time" to bean.send_time,
                "create_time" to bean.create_time,
                "read_status" to bean.readStatus)
                .whereArgs("id = ${bean.id}")
                .exec()
        }
    }

    fun createMail(bean: BeanDBMail) {
        newDB?.let {
            it.insert("mail",
                "id" to bean.id,
                "title" to bean.title,
                "content" to bean.content,
                "status" to bean.status,
                "send_time" to bean.send_time,
                "create_time" to bean.create_time,
                "read_status" to bean.readStatus)
        }
    }

    /**
     * Sets read_status to 1 for one id; a row that is already read is rewritten with the same
     * value.
     */
    fun signReaded(id:Long){
        newDB?.let {
            it.update("mail",
                "read_status" to 1)
                .whereArgs("id = $id")
                .exec()
        }
    }

    /**
     * Under SQL comparison rules, a row whose read_status is NULL does not match read_status != 1,
     * so it is neither marked here nor counted as unread.
     */
    fun signAllReaded(){
        newDB?.let {
            it.update("mail",
                "read_status" to 1)
                .whereArgs("read_status !=1")
                .exec()
        }
    }

    @get:JvmName("unreadMailCount")
    val unreadMailCount get() = getUnreadMailCount()

    /**
     * Counts by parsing every unread row into a list and taking its size.
     */
    fun getUnreadMailCount():Int{
        newDB?.let {
            return it.select("mail")
                .whereArgs("read_status !=1")
                .parseList(MailRowParser()).size
        }
        return 0
    }
}
