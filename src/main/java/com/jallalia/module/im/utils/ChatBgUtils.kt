/*
 * Stores each chat's background choice and renders it into an ImageView. Choices are kept as JSON
 * lists of BeanChatBg in MMKV, with separate lists for single and group chats. Custom images live
 * as files at per-user, per-chat paths from SDCacheHelper. Every read-modify-write loads the whole
 * list, edits it and writes it back. showChatBg prefers an existing image file and falls back to
 * the stored bgType code. showChatBgs interprets a given path string directly.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import android.widget.ImageView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.MMKVHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.JsonUtils

object ChatBgUtils {

    /**
     * 删除聊天背景图
     */
    fun deleteChatBgFile(chatId: Long, isSingle: Boolean = true) {
        // Removes only the image file. The stored bgType entry for the chat is untouched.
        FileUtils.deleteFile(getChatBgPath(chatId, isSingle))
    }

    fun deleteChatBg(chatId: Long, isSingle: Boolean) {
        val list = getChatBgs(isSingle)
        val bg = list.find { it.chatId == chatId }
        if (bg != null) {
            // Only the first entry with this chatId is removed. saveChatBg updates an existing
            // entry instead of adding one, so it never adds a second.
            list.remove(bg)
        }
        // The list is written back even when nothing was removed.
        saveChatBgs(isSingle, list)
    }

    fun deleteAllChatBg() {
        FileUtils.deleteDir(
            SDCacheHelper.getInstance().getChatBgsPath(UserInfoUtils.getInstance().getUserId() ?: 0L)
        )
        // Both the single and group lists are reset to empty JSON arrays after the user's
        // background directory is deleted.
        saveChatBgs(true, ArrayList())
        saveChatBgs(false, ArrayList())
    }

    fun saveChatBg(chatId: Long, isSingle: Boolean, path: String) {
        val list = getChatBgs(isSingle)
        val bg = list.find { it.chatId == chatId }
        if (bg == null) {
            list.add(BeanChatBg(chatId, path))
        } else {
            // The path argument is stored as bgType, so it can be a code such as "0" or "1" or
            // another string.
            bg.bgType = path
        }
        saveChatBgs(isSingle, list)
    }

    private fun saveChatBgs(isSingle: Boolean, list: List<BeanChatBg>) {
        val json = JsonUtils.getJsonStr(list)
        if (isSingle) {
            MMKVHelper.putSingleChatBg(json)
        } else {
            MMKVHelper.putGroupChatBg(json)
        }
    }

    fun getChatBg(chatId: Long, isSingle: Boolean): BeanChatBg? {
        val list = getChatBgs(isSingle)
        return list.find { it.chatId == chatId }
    }

    /**
     * Missing, empty or unparsable JSON yields a new empty ArrayList. Callers can always add to or
     * remove from the result.
     */
    private fun getChatBgs(isSingle: Boolean): MutableList<BeanChatBg> {
        val json = if (isSingle) {
            MMKVHelper.getSingleChatBg()
        } else {
            MMKVHelper.getGroupChatBg()
        }
        val type = object : TypeToken<MutableList<BeanChatBg>>() {}.type
        val list: MutableList<BeanChatBg>? = if (TextUtils.isEmpty(json)) null else try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return list ?: ArrayList()
    }

    fun getChatBgPath(chatId: Long, isSingle: Boolean): String {
        // A null user id falls back to 0, so paths are still built when no user id is available.
        return SDCacheHelper.getInstance()
            .getChatBgPath(UserInfoUtils.getInstance().getUserId() ?: 0L, chatId, isSingle)
    }

    /**
     * 显示聊天背景图
     */
    @JvmStatic
    fun showChatBg(
        ivBg: ImageView, chatId: Long, isSingle: Boolean,
        placeholderDrawableRes: Int = R.color.transparent,
        isVip: Boolean = false
    ) {
        // This method defaults isVip to false, so callers must pass true to get anything but the
        // placeholder.
        if (!isVip) {
            ivBg.setImageResource(placeholderDrawableRes)
            return
        }
        val bgPath = getChatBgPath(chatId, isSingle)
        // An image file at the chat's path takes precedence over the stored bgType.
        if (FileUtils.isFileExists(bgPath)) {
            ImageLoader.loadChatBg(
                bgPath, ivBg, R.drawable.icon_transparent
            )
        } else {
            val chatBg = getChatBg(chatId, isSingle)
            if (chatBg == null) {
                ivBg.setImageResource(placeholderDrawableRes)
            } else {
                // "1" selects the built-in drawable. "0" and any other stored value show the
                // placeholder.
                when (chatBg.bgType) {
                    "0" -> {
                        ivBg.setImageResource(placeholderDrawableRes)
                    }

                    "1" -> {
                        ivBg.setImageResource(R.drawable.chat_bg_mmsl)
                    }

                    else -> {
                        ivBg.setImageResource(placeholderDrawableRes)
                    }
                }
            }
        }
    }

    /**
     * 显示聊天背景图
     */
    @JvmStatic
    fun showChatBgs(
        ivBg: ImageView,
        path: String,
        placeholderDrawableRes: Int = R.color.transparent,
        isVip: Boolean = true
    ) {
        // This method defaults isVip to true, unlike showChatBg.
        if (!isVip) {
            ivBg.setImageResource(placeholderDrawableRes)
            return
        }
        if (path.isEmpty()) {
            ivBg.setImageResource(placeholderDrawableRes)
            return
        }
        // The path doubles as a code: "0" and "1" are matched first, and only other strings are
        // treated as file paths. A missing file shows the placeholder.
        when (path) {
            "0" -> {
                ivBg.setImageResource(placeholderDrawableRes)
            }

            "1" -> {
                ivBg.setImageResource(R.drawable.chat_bg_mmsl)
            }

            else -> {
                if (FileUtils.isFileExists(path)) {
                    ImageLoader.loadChatBg(
                        path, ivBg, R.drawable.icon_transparent
                    )
                } else {
                    ivBg.setImageResource(placeholderDrawableRes)
                }
            }
        }

    }

    /**
     * bgType defaults to "1", the built-in drawable code, when an entry is created without one.
     */
    data class BeanChatBg(var chatId: Long = 0, var bgType: String = "1")
}
