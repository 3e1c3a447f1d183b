/*
 * Reads the later-process entries and turns them into their messages. It collects each entry's
 * message database id, fetches those messages in one batch, then rebuilds the list in entry order.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.mgr.LaterProcessDBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch

/**
 * 暂不处理业务对item
 */
class IMLaterProExt : LaterProcessDBManager() {
    fun creatLaterProcess(bean: IMBeanLaterPro) {
        super.createLaterProcess(bean)
    }

    /**
     * The work runs in the launched block, and the caller suspends on await until the list is
     * ready.
     */
    suspend fun getAllLaterBeanMessage(): List<IMBeanMessage> = mLaunch(mDefault) {
        allLaterPro.map { it.msgDbId }.run {
            IMManagerExt.instance.messageManager
                .getMsgByIds(this)
                .let { res ->
                    // Keeps the order of the later-process entries; ids without a message are skipped
                    arrayListOf<IMBeanMessage>().apply {
                        for (id in this@run) {
                            // Each id scans the whole fetched list, so an id repeated in the
                            // entries adds its message once per repeat.
                            res.find { it.dbId == id }?.let { this.add(it) }
                        }
                    }
                }
        }
    }.await()
}
