package com.jallalia.lib.im.offline

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Utils

/**
 * What the offline sync remembers between runs, per user:
 *  - the time of the newest local message when the app went offline (the start of the offline
 *    period sent with the conversation list request) and whether a sync is under way;
 *  - per chat, the time of its newest local message before the sync ("first unread" time);
 *  - the chats the server reported with offline messages, with their conversation type;
 *  - per chat, the time ranges of offline messages not fetched yet. The sync fetches the newest
 *    page of each chat first and, where that page came full, records the gap between it and the local messages; the
 *    chat screen and the idle sync fill the gaps later, and each fetched range is taken out.
 */
object IMOfflineTimerUtils {

    private const val KEY_OFFLINE_TIME = "offline_time"
    private const val KEY_OFFLINE_STATUS = "offline_status"
    private const val KEY_FIRST_UNREAD = "first_unread_time"
    private const val KEY_OFFLINE_CHAT_IDS = "offline_chat_ids"
    private const val KEY_NOT_TIME_DATA = "offline_not_time_data"

    private val lock = Any()

    private fun sp(): SharedPreferences = Utils.getContext().getSharedPreferences(
        "im_offline_timer_${UserInfoUtils.getInstance().userId}", Context.MODE_PRIVATE
    )

    /*<offline period>*/

    fun recordOfflineTime(time: Long) {
        sp().edit().putLong(KEY_OFFLINE_TIME, time).apply()
    }

    fun getLastOfflineTime(): Long = sp().getLong(KEY_OFFLINE_TIME, 0L)

    /**
     * True while an offline sync is under way, so that a reconnect in the middle of it keeps the
     * times recorded when it began.
     */
    fun saveOfflineStatus(status: Boolean) {
        sp().edit().putBoolean(KEY_OFFLINE_STATUS, status).apply()
    }

    fun getOfflineStatus(): Boolean = sp().getBoolean(KEY_OFFLINE_STATUS, false)

    /**
     * The newest message stored on this device.
     */
    fun getLastMessage(): IMBeanMessage? = IMManagerExt.getInstance().messageManager.getLastMessage()

    /*<first unread time>*/

    /**
     * Records, for every conversation, the time of its newest local message.
     */
    fun recordFirstUnReadMsgTime() {
        synchronized(lock) {
            val times = HashMap<Long, Long>()
            IMManagerExt.getInstance().conversationManager.getConversationList().forEach {
                val last = IMManagerExt.getInstance().messageManager.getLastMessage(it.contactId, it.type)
                times[it.contactId] = last?.createTime ?: it.lastTime
            }
            writeMap(KEY_FIRST_UNREAD, times)
        }
    }

    /**
     * The time recorded for the chat; without one, the start of the offline period.
     */
    fun getFirstUnReadMsgTime(chatId: Long): Long {
        synchronized(lock) {
            return readLongMap(KEY_FIRST_UNREAD)[chatId] ?: getLastOfflineTime()
        }
    }

    fun clearFirstUnReadMsgTime(chatId: Long) {
        synchronized(lock) {
            val times = readLongMap(KEY_FIRST_UNREAD)
            if (times.remove(chatId) != null) writeMap(KEY_FIRST_UNREAD, times)
        }
    }

    fun clearAllFirstUnReadMsgTime() {
        sp().edit().remove(KEY_FIRST_UNREAD).apply()
    }

    /*<chats with offline messages>*/

    /**
     * Chats with offline messages, chat id to conversation type; entries without a type are left
     * out.
     */
    fun saveOfflineMsgWithChatId(map: Map<Long, Int?>) {
        synchronized(lock) {
            val saved = HashMap<Long, Int>()
            map.forEach { (chatId, type) -> if (type != null) saved[chatId] = type }
            writeMap(KEY_OFFLINE_CHAT_IDS, saved)
        }
    }

    /**
     * Null when no chat is left.
     */
    @JvmName("obtainOfflineMsgWithChatId") fun getOfflineMsgWithChatId(): MutableMap<Long, Int>? {
        synchronized(lock) {
            val json = sp().getString(KEY_OFFLINE_CHAT_IDS, null) ?: return null
            val map: MutableMap<Long, Int> = JsonUtils.defaultGson.fromJson(json, object : TypeToken<HashMap<Long, Int>>() {}.type)
                ?: return null
            return if (map.isEmpty()) null else map
        }
    }

    val offlineMsgWithChatId: MutableMap<Long, Int>?
        get() = getOfflineMsgWithChatId()

    fun removeOfflineMsgWithChatId(chatId: Long) {
        synchronized(lock) {
            val map = getOfflineMsgWithChatId() ?: return
            if (map.remove(chatId) != null) writeMap(KEY_OFFLINE_CHAT_IDS, map)
        }
    }

    /*<ranges not fetched yet>*/

    /**
     * After a full first (newest) page of a chat: the offline messages between gapStart (the newer
     * of the local messages and the first unread message on the server) and the oldest message
     * of the page are still to fetch.
     */
    fun recordOfflineNotTimeData(chatId: Long, gapStart: Long, fetched: BeanOfflineTime?) {
        if (fetched == null) return
        if (gapStart >= fetched.startTime) return
        synchronized(lock) {
            val all = readTimeData()
            val list = all.getOrPut(chatId) { mutableListOf() }
            list.add(BeanOfflineTime(gapStart, fetched.startTime, gapStart, fetched.startTime))
            all[chatId] = merge(list)
            writeMap(KEY_NOT_TIME_DATA, all)
        }
    }

    /**
     * The range fetched (or no longer needed, e.g. cleared by a timer) is taken out of the chat's
     * ranges, whichever direction it was fetched in.
     */
    fun recordOfflineNotTimeData(chatId: Long, fetched: BeanOfflineTime?, isAsc: Boolean) {
        if (fetched == null) return
        synchronized(lock) {
            val all = readTimeData()
            val list = all[chatId] ?: return
            val rest = mutableListOf<BeanOfflineTime>()
            list.forEach { gap ->
                if (fetched.endTime < gap.startTime || fetched.startTime > gap.endTime) {
                    rest.add(gap)
                } else {
                    if (fetched.startTime > gap.startTime) {
                        rest.add(BeanOfflineTime(gap.startTime, fetched.startTime, gap.startTime, fetched.startTime))
                    }
                    if (fetched.endTime < gap.endTime) {
                        rest.add(BeanOfflineTime(fetched.endTime, gap.endTime, fetched.endTime, gap.endTime))
                    }
                }
            }
            if (rest.isEmpty()) all.remove(chatId) else all[chatId] = rest
            writeMap(KEY_NOT_TIME_DATA, all)
        }
    }

    /**
     * The chat's ranges not fetched yet; null when there are none.
     */
    fun getOfflineTimerData(chatId: Long): MutableList<BeanOfflineTime>? {
        synchronized(lock) {
            return readTimeData()[chatId]?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * The end of the range that holds time (the range a message at that time lies in), or 0 when
     * no range holds it.
     */
    fun getOfflineTimeStart(chatId: Long, time: Long): Long {
        val range = getOfflineTimerData(chatId)?.firstOrNull { time >= it.startTime && time <= it.endTime }
        return range?.endTime ?: 0L
    }

    fun clearOfflineTimeDataAndFirstTime(chatId: Long) {
        synchronized(lock) {
            val all = readTimeData()
            if (all.remove(chatId) != null) writeMap(KEY_NOT_TIME_DATA, all)
        }
        clearFirstUnReadMsgTime(chatId)
    }

    private fun merge(list: List<BeanOfflineTime>): MutableList<BeanOfflineTime> {
        val sorted = list.sortedBy { it.startTime }
        val merged = mutableListOf<BeanOfflineTime>()
        sorted.forEach { gap ->
            val last = merged.lastOrNull()
            if (last != null && gap.startTime <= last.endTime) {
                if (gap.endTime > last.endTime) {
                    last.endTime = gap.endTime
                    last.realEndTime = gap.endTime
                }
            } else {
                merged.add(gap.copy())
            }
        }
        return merged
    }

    private fun readLongMap(key: String): HashMap<Long, Long> {
        val json = sp().getString(key, null) ?: return HashMap()
        return JsonUtils.defaultGson.fromJson(json, object : TypeToken<HashMap<Long, Long>>() {}.type) ?: HashMap()
    }

    private fun readTimeData(): HashMap<Long, MutableList<BeanOfflineTime>> {
        val json = sp().getString(KEY_NOT_TIME_DATA, null) ?: return HashMap()
        return JsonUtils.defaultGson.fromJson(
            json, object : TypeToken<HashMap<Long, MutableList<BeanOfflineTime>>>() {}.type
        ) ?: HashMap()
    }

    private fun writeMap(key: String, map: Map<Long, Any>) {
        sp().edit().putString(key, JsonUtils.defaultGson.toJson(map)).apply()
    }
}
