/*
 * Wraps the sticker API calls for a user's custom emoji list and keeps a JSON copy of that list in
 * CacheHelper. Each network method registers success and failure callbacks on the request returned
 * by IMStickerApi. Listing and adding cache the server's list, while reordering and removing cache
 * whatever list the caller's callback returns. saveCache, getCache and clear all work on the one
 * cached string.
 */
package com.jallalia.lib.sticket.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.http.IMStickerApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.JsonUtils

class CustomerEmojiUtil {

    companion object {

        @get:JvmName("instance")
        val instance: CustomerEmojiUtil by lazy { CustomerEmojiUtil() }
        @JvmStatic
        fun getInstance(): CustomerEmojiUtil = instance

        const val MAX_COUNT = 300

    }

    /**
     * 云端表情列表
     */
    fun emojiList(context: Context, callBack: ((List<EmojiBean>?, Boolean) -> Unit)) {
        // The Boolean passed to callBack is true with data on success, true with null for failure
        // code 2333, and false with null for any other failure.
        IMStickerApi.emojiList()
            .setOnSuss { data, msg ->
                saveCache(context, data)
                callBack.invoke(data, true)
            }
            .setOnFail { code, msg, data ->
                if (code == 2333) {
                    callBack.invoke(null, true)
                } else {
                    callBack.invoke(null, false)
                }
            }
    }

    /**
     * 添加单个自定义表情
     */
    fun emojiAdd(
        context: Context,
        url: String,
        md5: String,
        width: Int,
        height: Int,
        callBack: (Boolean) -> Unit
    ) {
        // Adding is a two-step chain: only after the add succeeds is the full list fetched again,
        // so the cache holds the server's list rather than a locally appended item.
        IMStickerApi.emojiAdd(url, md5, width, height)
            .setOnSuss { data, msg ->
                IMStickerApi.emojiList()
                    .setOnSuss { data, msg ->
                        if (!data.isNullOrEmpty()) {
                            saveCache(context, data)
                        }
                        // An empty EmojiBean is posted on the event bus as a change notice, even
                        // when the cache was not updated.
                        EventBusUtils.post(EmojiBean())
                        callBack.invoke(true)
                    }
                    .setOnFail { code, msg, data ->
                        callBack.invoke(false)
                    }
            }
            .setOnFail { code, msg, data ->
                Toast.makeText(context, context.getString(R.string.sticker_add_fail), Toast.LENGTH_SHORT).show()
                // Only a failure of the add itself shows a toast; a failed refetch just reports
                // false.
                callBack.invoke(false)
            }
    }

    /**
     * 批量设置自定义表情排序
     */
    fun emojiUp(context: Context, idsList: List<String>, callBack: (() -> List<EmojiBean>)) {
        // The caller's list is read and cached only after the server accepts the new order, so a
        // failure leaves the cache unchanged.
        IMStickerApi.emojiUp(idsList).setOnSuss { data, msg ->
            Toast.makeText(context, context.getString(R.string.sticker_completed), Toast.LENGTH_SHORT).show()
            saveCache(context, callBack.invoke())
        }.setOnFail { code, msg, data ->
            Toast.makeText(context, context.getString(R.string.sticker_fail_retry), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 批量移除自定义表情
     */
    fun emojiRem(context: Context, ids: String, callBack: (() -> List<EmojiBean>)) {
        // As with emojiUp, the list is cached only after removal succeeds; the ids arrive as one
        // string and are passed through unchanged.
        IMStickerApi.emojiRem(ids).setOnSuss { data, msg ->
            Toast.makeText(context, context.getString(R.string.sticker_deleted), Toast.LENGTH_SHORT).show()
            saveCache(context, callBack.invoke())
        }.setOnFail { code, msg, data ->
            Toast.makeText(context, context.getString(R.string.sticker_delete_fail_retry), Toast.LENGTH_SHORT).show()
        }
    }

    fun saveCache(context: Context? = null, emojiBeans: List<EmojiBean>?) {
        // A null list is serialized as an empty ArrayList instead.
        CacheHelper.getInstance().saveEmoji(JsonUtils.getJsonStr(emojiBeans ?: ArrayList<EmojiBean>()))
    }

    fun getCache(context: Context? = null): List<EmojiBean>? {
        val jsonStr = CacheHelper.getInstance().emoji
        // Returns null both when nothing is cached and when the stored JSON cannot be parsed.
        return if (TextUtils.isEmpty(jsonStr)) {
            null
        } else {
            try {
                // The anonymous TypeToken keeps the generic element type, so Gson builds EmojiBean
                // objects.
                Gson().fromJson<List<EmojiBean>>(jsonStr, object : TypeToken<List<EmojiBean>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun clear() {
        CacheHelper.getInstance().clearEmoji()
    }
}
