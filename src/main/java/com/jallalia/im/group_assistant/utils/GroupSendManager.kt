/*
 * Sends one message to many single-chat receivers, one after another, and keeps unfinished work in
 * a local cache. uploadMessage renews the content, caches a record of receiver ids, reports
 * creation, registers the send with the server, and only then starts sending. sendMessageById
 * sends to the first cached id, saves the rest and recurses until the record is empty. An index of
 * record keys lets againSendRecord replay leftover records. The lazy singleton shares the callback
 * and current record key between these steps.
 */
package com.jallalia.im.group_assistant.utils

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.im.group_assistant.http.GSSocketApi
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.send.MessageManager
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils

class GroupSendManager {

    /**
     * Callback of the current upload. It is set only after renewal succeeds and cleared once every
     * receiver has been sent to.
     */
    private var mBack: ((GSSendResult) -> Unit)? = null
    /**
     * Key of the record written by the last saveRecordCache call. sendMessage reads it, and it is
     * reset to empty after the send completes.
     */
    private var nowRecordName = ""

    /**
     * 发表群发信息
     */
    fun uploadMessage(data: BeanGSMessage, back: (GSSendResult) -> Unit) {
        MessageManager.getInstance().renewNetMessage(
            data.content, IMElemType.convert(data.type)
        ) { isSuccess, message ->
            if (isSuccess) {
                // saveRecordCache runs before the server call, so nowRecordName already holds the
                // record key when sendMessage reads it.
                mBack = back
                data.content = message
                saveRecordCache(data)
                mBack?.invoke(GSSendResult(200, StringUtils.getString(R.string.im_gs_create_success)))
                subMessageRecord(data)
            } else {
                // The given callback is used directly because mBack is not yet set for this
                // upload.
                back.invoke(GSSendResult(100, StringUtils.getString(R.string.im_gs_send_fail)))
            }
        }
    }

    /**
     * 生成 发表群发记录
     */
    private fun subMessageRecord(data: BeanGSMessage) {
        GSSocketApi.subMassCardRecord(data.receiverList, data.nicknameList, data.type, data.content)
            .setOnFail { code, errMsg, _ ->
                mBack?.invoke(GSSendResult(code, errMsg))
            }.setOnSuss { newData, _ ->
                sendMessage(data, newData)
            }
    }

    /**
     * 群发消息
     */
    private fun sendMessage(data: BeanGSMessage, newData: BeanGSMessage?) {
        val ids = data.receiverList.split(",")
        val elType = IMElemType.convert(data.type)
        // An unknown type ends here without a callback, so mBack stays set and the record stays
        // cached.
        if (elType == null) {
            return
        }
        // This 201 result carries the server's returned record and follows the earlier 200.
        sendMessageById(nowRecordName) {
            mBack?.invoke(GSSendResult(201, StringUtils.getString(R.string.im_gs_send_success), newData))
            mBack = null
            nowRecordName = ""
        }
    }

    /**
     * 群发信息
     *
     * @param cacheKey 缓存的数据key
     * @param back     成功回调
     */
    private fun sendMessageById(cacheKey: String, back: ((Boolean) -> Unit)? = null) {
        mLaunchJob {
            // When logged out, the job ends without calling back, which also halts an
            // againSendRecord chain.
            if (!UserInfoUtils.getInstance().isLogin()) return@mLaunchJob
            val data = getSendContent(cacheKey)
            // A missing or unparseable record counts as done: its key leaves the index and back
            // still fires.
            if (data == null) {
                removeCacheRecord(cacheKey)
                back?.invoke(true)
                return@mLaunchJob
            }
            val elemType = IMElemType.convert(data.type) ?: return@mLaunchJob
            val id = data.ids.first().toLong()
            MessageClient.with(id, IMConversationType.Single).asMessageStr(elemType, data.content).send()
            // The remaining ids are saved after each send, so a resumed send starts at the next
            // receiver. For ids ["5","7"]: send to 5, cache ["7"], mDelay(100), send to 7, then
            // remove the record and call back.
            data.ids.removeAt(0)
            if (data.ids.size <= 0) {
                removeCacheRecord(cacheKey)
                back?.invoke(true)
            } else {
                updateSendContent(cacheKey, data)
                mDelay(100)
                sendMessageById(cacheKey, back)
            }
        }
    }

    //保存 群发信息内容 本地缓存
    private fun saveRecordCache(data: BeanGSMessage) {
        // Keys are "record" plus the server time in milliseconds.
        nowRecordName = "record${TimeUtils.getServerMillis()}"
        val jsonStr = CacheHelper.getInstance().getData(CACHE_GS, CACHE_GS_NAME) as String?
        val listStr = if (TextUtils.isEmpty(jsonStr)) null else {
            try {
                Gson().fromJson<List<String>>(jsonStr, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // A missing or unreadable index starts a new list holding only this key.
        val list = (listStr ?: mutableListOf()) as MutableList<String>
        list.add(nowRecordName)
        CacheHelper.getInstance().saveData(CACHE_GS, CACHE_GS_NAME, JsonUtils.toJsonData(list))
        CacheHelper.getInstance().saveData(
            CACHE_GS, nowRecordName, JsonUtils.toJsonData(
                CacheSendContent(
                    data.receiverList.split(",").toMutableList(), data.type, data.content
                )
            )
        )
    }

    //获取 群发信息内容 本地缓存数据
    private fun getSendContent(key: String): CacheSendContent? {
        val jsonStr = CacheHelper.getInstance().getData(CACHE_GS, key) as String?
        if (TextUtils.isEmpty(jsonStr)) return null
        return try {
            Gson().fromJson<CacheSendContent>(jsonStr, object : TypeToken<CacheSendContent>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //更新 群发信息内容本地缓存
    private fun updateSendContent(key: String, data: CacheSendContent) {
        CacheHelper.getInstance().saveData(CACHE_GS, key, JsonUtils.toJsonData(data))
    }

    //移除 数据
    private fun removeCacheRecord(key: String) {
        // The record is deleted first. If the index is absent or unreadable, only the record goes.
        CacheHelper.getInstance().removeByKey(CACHE_GS, key)
        val jsonStr = CacheHelper.getInstance().getData(CACHE_GS, CACHE_GS_NAME) as String?
        val listStr = if (TextUtils.isEmpty(jsonStr)) null else {
            try {
                Gson().fromJson<List<String>>(jsonStr, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        val list = listStr as MutableList<String>? ?: return
        list.remove(key)
        CacheHelper.getInstance().saveData(CACHE_GS, CACHE_GS_NAME, JsonUtils.toJsonData(list))
    }

    /**
     * 重新发送 所有记录
     */
    fun againSendRecord() {
        val jsonStr = CacheHelper.getInstance().getData(CACHE_GS, CACHE_GS_NAME) as String?
        val listStr = if (TextUtils.isEmpty(jsonStr)) null else {
            try {
                Gson().fromJson<List<String>>(jsonStr, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // An empty or unreadable index is deleted.
        if (listStr == null || listStr.size == 0) {
            CacheHelper.getInstance().removeByKey(CACHE_GS, CACHE_GS_NAME)
            return
        }
        // One record is sent in full before the callback re-reads the index. Its key has already
        // been dropped, so the next call takes the next record.
        sendMessageById(listStr.first()) { againSendRecord() }
    }

    /**
     * 删除所有记录
     */
    fun clearSendRecord() {
        // Drops the index and every pending record.
        CacheHelper.getInstance().clearByName(CACHE_GS)
    }

    /**
     * Code 100 means renewal failed, 200 means the record was created, and 201 means all sends
     * finished. Otherwise it is the server's failure code.
     */
    data class GSSendResult(val code: Int, val msg: String, val data: BeanGSMessage? = null)

    data class CacheSendContent(
        val ids: MutableList<String>, val type: Int, val content: String
    )

    companion object {
        private const val CACHE_GS = "gs_mass"
        private const val CACHE_GS_NAME = "gm"

        @JvmStatic
        @get:JvmName("instance")
        val instance: GroupSendManager by lazy { GroupSendManager() }
        @JvmStatic fun getInstance() = instance
    }

}
