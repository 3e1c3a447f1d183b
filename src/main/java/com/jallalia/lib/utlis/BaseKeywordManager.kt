/*
 * Keeps one keyword list per type key in a concurrent map, fills it from an HTTP download or from
 * a cache when the download cannot be used, and matches text against it. Subclasses supply doInit,
 * which init hands to mLaunch with mDefault. downloadKeyword enqueues an OkHttp call, so lists
 * change later on OkHttp's callback thread. Each list is locked on itself for every replace and
 * every scan, so a match never iterates a half-filled list. Only SingleChatKeywordManager and
 * SingleChatWarnKeywordManager have a cache slot; for other subclasses only the version is
 * persisted.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import android.util.Log
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 关键字管理基类
 * 封装了关键字的下载、缓存读取、匹配等通用逻辑
 */
abstract class BaseKeywordManager {

    /** 存储不同类型关键字的映射表，key为类型标识，value为对应的关键字列表 */
    private val mKeywordListMap = ConcurrentHashMap<String, MutableList<String>>()

    /** OkHttp客户端，延迟初始化 */
    private val httpClient by lazy { OkHttpClient() }

    /**
     * 初始化关键字管理
     * 异步启动初始化流程
     */
    fun init() {
        mLaunch(mDefault) { doInit() }
    }

    /**
     * 子类实现的初始化逻辑
     * 各具体管理类需要实现自己的初始化逻辑
     */
    protected abstract fun doInit()

    /**
     * 获取指定key的关键字列表，如果不存在则创建
     * @param key 关键字类型标识
     * @return 对应的关键字列表
     */
    protected fun getListIfNoExistCreate(key: String): MutableList<String> {
        // Returns the list instance held in the map, because callers synchronize on that instance;
        // a new key gets an empty list that then stays in the map.
        var keywordList = mKeywordListMap[key]
        if (keywordList == null) {
            keywordList = ArrayList<String>()
            mKeywordListMap[key] = keywordList
        }
        return keywordList
    }

    /**
     * 从指定URL下载关键字
     * @param url 关键字文件的下载地址
     * @param fileKey 关键字类型标识
     * @param version 关键字版本号
     * @param onSuccess 下载成功的回调
     */
    protected fun downloadKeyword(
        url: String,
        fileKey: String,
        version: Long,
        onSuccess: (List<String>) -> Unit
    ) {
        // An empty URL skips the network and goes straight to the cache; onSuccess is not called
        // on this path or on any failure path.
        if (TextUtils.isEmpty(url)) {
            Mloger.e("---------下载${fileKey}关键字失败: URL为空-------------------------")
            // 尝试从缓存获取
            getKeywordFromCache(fileKey)
            return
        }

        val request: Request = Request.Builder()
            .url(url)
            .build()

        // enqueue returns at once, so this method finishes before any list is updated.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Mloger.e("---------下载${fileKey}关键字失败-------------------------${Log.getStackTraceString(e)}")
                // 尝试从缓存获取
                getKeywordFromCache(fileKey)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code == 200) {
                    Mloger.d("---------下载${fileKey}关键字成功-------------------------")
                    try {
                        // Each line of the body becomes one keyword, blank lines included;
                        // containsAllKeywords skips blank entries when matching.
                        val lines = response.body!!.charStream().readLines()
                        // 清空旧数据并更新
                        val keywordList = getListIfNoExistCreate(fileKey)
                        // Clear and refill under the list's own lock so a concurrent
                        // containsAllKeywords sees either the old list or the new one.
                        synchronized(keywordList) {
                            keywordList.clear()
                            keywordList.addAll(lines)
                        }

                        // 保存到缓存和SP
                        saveKeywordData(fileKey, version, lines)

                        onSuccess(lines)
                    } catch (e: Exception) {
                        // This also catches a null body, read errors, cache-write errors and
                        // anything thrown by onSuccess, all of which fall back to the cache.
                        Mloger.e("---------处理${fileKey}关键字异常-------------------------${Log.getStackTraceString(e)}")
                        // 尝试从缓存获取
                        getKeywordFromCache(fileKey)
                    }
                } else {
                    Mloger.e("---------下载${fileKey}关键字失败: HTTP ${response.code}-------------------------")
                    response.close()
                    // 尝试从缓存获取
                    getKeywordFromCache(fileKey)
                }
            }
        })
    }

    /**
     * 保存关键字数据到持久化存储
     * @param fileKey 关键字类型标识
     * @param version 关键字版本号
     * @param data 关键字列表
     */
    protected fun saveKeywordData(fileKey: String, version: Long, data: List<String>) {
        // The single chat list has one cache slot and ignores fileKey; the warn list is cached per
        // fileKey.
        when (this) {
            is SingleChatKeywordManager -> CacheHelper.getInstance()
                .saveSingleChatKeywordList(data.toTypedArray())

            is SingleChatWarnKeywordManager -> CacheHelper.getInstance()
                .saveSingleChatWarnKeywordList(fileKey, data.toTypedArray())

            else -> {}
        }
        // The version key is derived from the type key, e.g. fileKey "abc" is stored as
        // "abc_version".
        SPUtils.put("${fileKey}_version", version)
    }

    /**
     * 从缓存中加载关键字
     * @param fileKey 关键字类型标识
     */
    protected fun getKeywordFromCache(fileKey: String) {
        val cachedData = when (this) {
            is SingleChatKeywordManager -> CacheHelper.getInstance().getSingleChatKeywordList()
            is SingleChatWarnKeywordManager -> CacheHelper.getInstance()
                .getSingleChatWarnKeywordList(fileKey)

            else -> null
        }
        // With no cached data the in-memory list keeps whatever it held before.
        if (cachedData != null) {
            val keywordList = getListIfNoExistCreate(fileKey)
            synchronized(keywordList) {
                keywordList.clear()
                keywordList.addAll(cachedData.toMutableList())
            }
        }
    }

    /**
     * 检查内容是否包含任何指定类型的关键字
     * @param content 要检查的文本内容
     * @param fileKey 关键字类型标识
     * @return 匹配到的关键字列表，若无匹配则返回空列表
     */
    protected fun containsAllKeywords(content: String, fileKey: String): List<String> {
        // Empty content returns at once and does not create a list for the key.
        if (content.isEmpty()) return emptyList()
        val result = ArrayList<String>()
        val keywordList = getListIfNoExistCreate(fileKey)
        // Plain substring match in list order, e.g. content "hello world" with keywords ["world",
        // "lo w", ""] returns ["world", "lo w"]; a keyword listed twice is returned twice.
        synchronized(keywordList) { keywordList.forEach {
            if (!TextUtils.isEmpty(it) && content.contains(it)) {
                result.add(it)
            }
        } }
        return result
    }
}
