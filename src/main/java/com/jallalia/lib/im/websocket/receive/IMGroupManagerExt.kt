package com.jallalia.lib.im.websocket.receive

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Group data kept by the receive code besides the group table.
 */
class IMGroupManagerExt {

    /**
     * The group management changes received in this session, by id.
     */
    class GroupManagerTempManager {
        private val ids = AtomicLong()
        private val records = ConcurrentHashMap<Long, GroupManagerListTemp>()

        /**
         * Keeps the change and returns its id.
         */
        fun createMessage(temp: GroupManagerListTemp): Long {
            val id = ids.incrementAndGet()
            temp.dbId = id
            records[id] = temp
            return id
        }

        /**
         * The latest change kept for the group.
         */
        fun getLastByGroupId(groupId: Long): GroupManagerListTemp? =
            records.values.filter { it.groupId == groupId }.maxByOrNull { it.dbId ?: 0L }
    }

    val groupManagerTempManager = GroupManagerTempManager()

    companion object {
        @get:JvmName("instance")
        val instance: IMGroupManagerExt by lazy { IMGroupManagerExt() }
        @JvmStatic fun getInstance() = instance
    }
}
