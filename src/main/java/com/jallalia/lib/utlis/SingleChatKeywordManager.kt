/*
 * Keeps a keyword list for one-to-one chat and tests message text against it. doInit fetches the
 * SaaS config, then checkIsUpdate downloads keywords when the version differs or reloads the
 * cached ones when it matches. Without a URL it clears the list and saves it empty. The lookup
 * methods read the list stored under SP_KEYWORD.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanSingleChatKeyword
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

/**
 * 单聊关键词匹配
 */
class SingleChatKeywordManager : BaseKeywordManager() {

    companion object {
        const val SP_KEYWORD = "single_chat_keyword"

        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: SingleChatKeywordManager by lazy {
            SingleChatKeywordManager()
        }
    }

    override fun doInit() {
        // The fallback lambda ignores type, key and def and only loads the cached keywords.
        SassConfigHelper.fetchConfig({ type, key, def -> getKeywordFromCache(SP_KEYWORD) }) { config: BeanSaasConfig? ->
            if (config != null) {
                val singleChatKeyword = config.singleChatConfig.singleChatKeyword
                if (!TextUtils.isEmpty(singleChatKeyword.getKeywordUrl())) {
                    checkIsUpdate(singleChatKeyword)
                } else {
                    //清空旧数据
                    getListIfNoExistCreate(SP_KEYWORD).clear()
                    // -1L matches the default version checkIsUpdate reads when none is stored.
                    saveKeywordData(SP_KEYWORD, -1L, emptyList())
                }
            }
        }
    }

    private fun checkIsUpdate(keyword: BeanSingleChatKeyword) {
        val oldVersionCode = SPUtils.get("single_chat_keyword_version", -1L)
        // Example: stored 3 and config 4 trigger a download, while 4 and 4 reuse the cache.
        if (keyword.version != oldVersionCode)  {
            Mloger.d("---------单聊关键词需要更新: 旧版本=" + oldVersionCode + ", 新版本=" + keyword.version + "-------------------------")
            //下载关键词
            downloadKeyword(keyword.getKeywordUrl(), SP_KEYWORD, keyword.version) {  }
        } else {
            getKeywordFromCache(SP_KEYWORD)
        }
    }

    /**
     * 检查内容是否包含关键词
     * @param content 需要检查的内容
     */
    fun checkKeyword(content: String): Boolean {
        if (content.isEmpty()) {
            return false
        }
        val contentBack = containsKeyword(content)
        return contentBack != null
    }

    fun getMatchedKeyword(content: String): String? {
        if (content.isEmpty()) {
            return null
        }
        return containsKeyword(content)
    }

    fun getMatchedKeywords(content: String): List<String> {
        if (content.isEmpty()) {
            return emptyList()
        }
        return containsAllKeywords(content, SP_KEYWORD)
    }


    /**
     * 检查字符串中是否存在关键词列表中的任何关键字
     * @param content 需要检查的字符串
     * @return 存在的关键字，如果没有则返回null
     */
    private fun containsKeyword(content: String): String? {
        val keywordList = getListIfNoExistCreate(SP_KEYWORD)
        // The lock is held while scanning, and the return inside inline forEach exits
        // containsKeyword itself.
        synchronized(keywordList) { keywordList.forEach {
            // 遍历关键词数组，返回第一个在字符串中存在的关键词
            if (content.contains(it) && !TextUtils.isEmpty(it)) {
                return it // 直接返回值
            }
        } }
        return null
    }
}
