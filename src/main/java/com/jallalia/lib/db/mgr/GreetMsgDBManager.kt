/*
 * Keeps greeting messages in the im_greet_msg table, keyed by applyId and contactId.
 * createGreetMsg stamps each row with the current clock, and getLatelyGreetMsg reads back the
 * three newest rows for one applyId. The delete methods remove rows by applyId, by contactId, or
 * all at once.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.GreetMsgRowParser

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

open class GreetMsgDBManager : BaseDBManager() {
    fun createGreetMsg(bean: IMBeanGreetMsg) {
        // updatetime is the insert time, not a time from the bean, so the order in
        // getLatelyGreetMsg follows insertion order.
        getDB().insert(
            "im_greet_msg",
            "applyId" to bean.applyId,
            "contactId" to bean.contactId,
            "content" to bean.msg,
            "type" to bean.type.type,
            "updatetime" to System.currentTimeMillis(),
            "bubble_id" to bean.bubbleId
        )
    }

    /**
     * Returns at most 3 rows, newest first, copied into a mutable list. An applyId with no rows
     * gives an empty list.
     */
    fun getLatelyGreetMsg(applyId: Long): MutableList<IMBeanGreetMsg> {
        return getDB().select(
            "im_greet_msg")
            .whereArgs("applyId = $applyId")
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .limit(3)
            .parseList(GreetMsgRowParser()).toMutableList()
    }

    fun deleteGreetByApplyId(applyId: Long) {
        getDB().delete("im_greet_msg", "applyId = $applyId")
    }

    fun deleteGreetByContactId(contactId: Long) {
        getDB().delete("im_greet_msg", "contactId = $contactId")
    }

    fun deleteAllGreet() {
        getDB().delete("im_greet_msg")
    }
}
