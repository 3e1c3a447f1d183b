/*
 * Keeps sensitive-word and sensitive-URL lists in memory, each under a string key, and fills them
 * from either a versioned download or a local cache. init fetches the remote config. For each list
 * the config names, checkIsUpdate compares the version saved in SPUtils with the config version,
 * then either downloads the list through OkHttp or loads it from CacheHelper; a list missing from
 * the config is cleared and saved with version -1. Downloads and cache fallbacks write into the
 * shared map of copy-on-write lists, which the check methods scan by substring. Chat-word lists
 * use keys "sensitive_chat_word_<id>", and checkFromWord scans only the ids held in
 * mSensitiveChatWordIds.
 */
package com.jallalia.lib.utlis

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.jallalia.lib.R
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SensitiveWordManager {

    /**
     * Marks Int parameters that take one of these constants, which choose how a downloaded file is
     * parsed and where it is cached: 0 and 1 are plain line lists, while 2 is Base64 text split on
     * CRLF.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SensitiveType {
        companion object {
            const val URL = 1

            const val SEND_WORD = 0

            const val FROM_WORD = 2
        }
    }

    companion object {

        /**
         * Serves as both the SPUtils version key and the map key for the outgoing-word list.
         */
        val SP_SENSITIVE = "sensit"

        /**
         * Serves as both the SPUtils version key and the map key for the URL list.
         */
        val SP_SENSITIVE_URL = "sensitive_url"

        /**
         * Static accessor for Java callers; the instance is created lazily with Kotlin's default
         * synchronized lazy, so every caller gets the same object.
         */
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: SensitiveWordManager by lazy {
            SensitiveWordManager()
        }
    }

    /**
     * Maps each list key to its word list; the lists are CopyOnWriteArrayList, so the check
     * methods can iterate while OkHttp callback threads append to them.
     */
    val mSensitiveListMap: ConcurrentHashMap<String, MutableList<String>> = ConcurrentHashMap()

    fun init(context: Context) {
        // 初始化获取敏感数据
        mLaunch(mDefault) {
            // If the config fetch fails, all three kinds are restored from cache without any
            // version check; a successful fetch that returns null changes nothing.
            SassConfigHelper.fetchConfig(
                onFailure = { _, _, _ ->
                    getSensitiveData()
                    getSensitiveUrl()
                    onGetSensitiveChatFail()
                }
            ) {
                if (it != null) {
                    val sensitiveChatWord = it.sensitiveConfig.sensitiveChatWord?.firstOrNull()
                    if (sensitiveChatWord != null) {
                        checkIsUpdate(sensitiveChatWord, SP_SENSITIVE, 0)
                    } else {
                        // A list absent from the config is emptied in memory and saved empty with
                        // version -1, so any later config version other than -1 differs and
                        // triggers a download.
                        getListIfNoExistCreate(SP_SENSITIVE).clear()
                        saveData(-1, emptyList())
                    }
                    val sensitiveConfig = it.sensitiveConfig.sensitiveUrls?.firstOrNull()
                    if (sensitiveConfig != null) {
                        checkIsUpdate(sensitiveConfig, SP_SENSITIVE_URL, 1)
                    } else {
                        getListIfNoExistCreate(SP_SENSITIVE_URL).clear()
                        saveSensitiveUrl(-1, emptyList())
                    }
                }
            }
        }
    }

    fun initWhenConnected() {
    }

    /**
     * Kotlin's getOrPut on a ConcurrentMap goes through putIfAbsent, so racing callers end up with
     * the same list instance.
     */
    internal fun getListIfNoExistCreate(key: String): MutableList<String> {
        return mSensitiveListMap.getOrPut(key) { CopyOnWriteArrayList<String>() }
    }

    /**
     * Holds the chat-word list ids in the order checkFromWord scans them; it is filled only by
     * onGetSensitiveChatFail.
     */
    private val mSensitiveChatWordIds: MutableList<Int> = mutableListOf()

    /**
     * @param sensitiveType 词库类型
     */
    internal fun checkIsUpdate(
        info: BeanSensitiveInfo,
        fileVersionKey: String,
        @SensitiveType
        sensitiveType: Int
    ) {
        // A missing saved version reads as 0, so a config version of 0 on first run skips the
        // download, finds no cache and downloads through the else branch below.
        val needUpdate = SPUtils.get(fileVersionKey, 0) != info.version
        if (needUpdate) {
            downloadSensitive(fileVersionKey, info, sensitiveType)
        } else {
            var sensitiveFileList: Array<String>? = if (sensitiveType == SensitiveType.SEND_WORD) {
                CacheHelper.getInstance().sensitiveWordList
            } else if (sensitiveType == SensitiveType.URL) {
                CacheHelper.getInstance().sensitiveUrlList
            } else if (sensitiveType == SensitiveType.FROM_WORD) {
                CacheHelper.getInstance().getSensitiveChatWordList(fileVersionKey)
            } else {
                null
            }

            // Appends to whatever the list already holds; it does not clear first.
            if (sensitiveFileList != null) {
                getListIfNoExistCreate(fileVersionKey).apply {
                    addAll(sensitiveFileList.toList())
                }
            } else {
                // 文件已被删除,应重新下载
                downloadSensitive(fileVersionKey, info, sensitiveType)
            }
        }
    }

    private fun downloadSensitive(fileVersionKey: String, info: BeanSensitiveInfo, @SensitiveType sensitiveType: Int = 0) {
        val request = Request.Builder()
            .url(info.url)
            .build()
        // Builds a new client for each download; the callback runs on an OkHttp thread, not the
        // caller's.
        val call = OkHttpClient().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val str = Log.getStackTraceString(e)
                Mloger.e("---------下载失败-------------------------$str")
                downloadFail(fileVersionKey, sensitiveType)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 counts as success; any other code closes the response and falls
                // back to the cached copy.
                if (response.code == 200) {
                    Mloger.d("---------下载成功-------------------------" + sensitiveType + " " + info.toString())
                    try {
                        when (sensitiveType) {
                            SensitiveType.URL -> {
                                // The lines are added to memory and then saved together with the
                                // new version, so a later start with the same version reads them
                                // from cache.
                                val lines = response.body!!.charStream().readLines()
                                val data = getListIfNoExistCreate(fileVersionKey)
                                data.addAll(lines)
                                saveSensitiveUrl(info.version, lines)
                            }
                            SensitiveType.SEND_WORD -> {
                                val lines = response.body!!.charStream().readLines()
                                val data = getListIfNoExistCreate(fileVersionKey)
                                data.addAll(lines)
                                saveData(info.version, lines)
                            }
                            SensitiveType.FROM_WORD -> {
                                // Errors here are caught locally, so they never reach the outer
                                // catch and do not trigger the cache fallback.
                                try {
                                    val body = response.body!!
                                    val stream = body.charStream()
                                    val text = stream.readText()
                                    stream.close()
                                    val decode = Base64Utils.decode(text)
                                    // Splits only on CRLF: "a\r\nb\r\n" gives ["a", "b", ""], and
                                    // the check methods skip the empty entry through their isEmpty
                                    // test.
                                    val toString = String(decode, Charsets.UTF_8).split("\r\n").toMutableList()
                                    getListIfNoExistCreate(fileVersionKey).addAll(toString)
                                    saveSensitiveChatWord(fileVersionKey, info.version, toString)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Covers URL and SEND_WORD failures such as a null body, which fall back
                        // to the cached copy.
                        downloadFail(fileVersionKey, sensitiveType)
                    }
                } else {
                    response.close()
                    downloadFail(fileVersionKey, sensitiveType)
                }
            }
        })
    }

    /**
     * Reloads the cached copy for the given kind, replacing the list's contents; if nothing is
     * cached, the list is left as it is.
     */
    private fun downloadFail(fileVersionKey: String, @SensitiveType sensitiveType: Int) {
        when (sensitiveType) {
            SensitiveType.URL -> {
                getSensitiveUrl()
            }
            SensitiveType.SEND_WORD -> {
                getSensitiveData()
            }
            SensitiveType.FROM_WORD -> {
                getSensitiveChatWord(fileVersionKey)
            }
        }
    }

    /**
     * Writes the array first and the version after it, so the version names the data that was
     * stored.
     */
    internal fun saveData(version: Int, data: List<String>) {
        CacheHelper.getInstance().saveSensitiveWordList(data.toTypedArray())
        SPUtils.put(SP_SENSITIVE, version)
    }

    /**
     * Unlike checkIsUpdate, this clears before adding, so the in-memory list matches the cache
     * exactly.
     */
    internal fun getSensitiveData() {
        val sensitiveWordList = CacheHelper.getInstance().sensitiveWordList
        if (sensitiveWordList == null) {
            return
        }
        getListIfNoExistCreate(SP_SENSITIVE).apply {
            clear()
            addAll(sensitiveWordList.toList())
        }
    }

    internal fun saveSensitiveUrl(version: Int, data: List<String>) {
        CacheHelper.getInstance().saveSensitiveUrlList(data.toTypedArray())
        SPUtils.put(SP_SENSITIVE_URL, version)
    }

    private fun saveSensitiveChatWord(fileVersionKey: String, version: Int, data: List<String>) {
        CacheHelper.getInstance().saveSensitiveChatWordList(fileVersionKey, data.toTypedArray())
        SPUtils.put(fileVersionKey, version)
    }

    private fun getSensitiveChatWord(fileVersionKey: String) {
        val sensitiveUrlList = CacheHelper.getInstance().getSensitiveChatWordList(fileVersionKey)
        if (sensitiveUrlList == null) {
            return
        }
        getListIfNoExistCreate(fileVersionKey).apply {
            clear()
            addAll(sensitiveUrlList.toList())
        }
    }

    internal fun getSensitiveUrl() {
        val sensitiveUrlList = CacheHelper.getInstance().sensitiveUrlList
        if (sensitiveUrlList == null) {
            return
        }
        getListIfNoExistCreate(SP_SENSITIVE_URL).apply {
            clear()
            addAll(sensitiveUrlList.toList())
        }
    }

    fun checkUrl(url: String): Boolean {
        getListIfNoExistCreate(SP_SENSITIVE_URL).forEach {
            if (url.contains(it) && !TextUtils.isEmpty(it)) {
                return true
            }
        }
        return false
    }

    fun checkWord(content: String): Boolean {
        getListIfNoExistCreate(SP_SENSITIVE).forEach {
            if (content.contains(it) && !TextUtils.isEmpty(it)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first matching entry in list order, or null when nothing matches.
     */
    fun checkSenWord(content: String): String? {
        getListIfNoExistCreate(SP_SENSITIVE).forEach {
            if (content.contains(it) && !TextUtils.isEmpty(it)) {
                return it
            }
        }
        return null
    }

    /**
     * Shows the localized warning toast only when checkWord finds a match.
     */
    fun checkWordAndToast(content: String): Boolean {
        return if (checkWord(content)) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.base_word_danger))
            true
        } else {
            false
        }
    }

    /**
     * Scans the lists in mSensitiveChatWordIds order and returns the first list id and word found
     * in content, skipping words already in alreadyShowList; returns -1 to "" when content is null
     * or nothing matches.
     */
    fun checkFromWord(content: String?, alreadyShowList: List<String>): Pair<Int, String> {
        if (content == null) {
            return -1 to ""
        }
        mSensitiveChatWordIds.forEach {
            getListIfNoExistCreate("sensitive_chat_word_$it").firstOrNull { s ->
                content.contains(s) && !TextUtils.isEmpty(s) && !alreadyShowList.contains(s)
            }.run {
                if (this != null) {
                    return it to this
                }
            }
        }
        return -1 to ""
    }

    /**
     * Stored ids "3,5" load lists sensitive_chat_word_3 and sensitive_chat_word_5; an empty store
     * splits to [""], toInt throws, and the catch leaves the id list empty, while ids parsed
     * before a bad entry stay added.
     */
    internal fun onGetSensitiveChatFail() {
        val sensitiveChatWordIds = getSensitiveChatWordIds()
        mSensitiveChatWordIds.clear()
        try {
            sensitiveChatWordIds.forEach {
                mSensitiveChatWordIds.add(it.toInt())
                getSensitiveChatWord("sensitive_chat_word_$it")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the ids as comma-joined text; a null entry is written as "null", which
     * onGetSensitiveChatFail then cannot parse.
     */
    fun putSensitiveChatWordIds(list: List<Int?>) {
        MMKVUtils.put("sensitive_chat_word", "chat_word_ids", list.joinToString(","))
    }

    fun getSensitiveChatWordIds(): List<String> = MMKVUtils.getString("sensitive_chat_word", "chat_word_ids", "").split(",")

    /**
     * Stores tip text for each list id under its own key; getSensitiveChatWordTips returns "" when
     * none is stored.
     */
    fun putSensitiveChatWordTips(id: Int, tips: String) {
        MMKVUtils.put("sensitive_chat_word", "chat_word_id_$id", tips)
    }

    fun getSensitiveChatWordTips(id: Int): String = MMKVUtils.getString("sensitive_chat_word", "chat_word_id_$id", "")

}
