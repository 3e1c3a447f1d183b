/*
 * Matches single-chat message text against per-config warning keyword lists and returns the
 * warning text tied to the config that matched. Config IDs and their warning texts are kept in
 * warnConfigIds and warnContentMap and persisted in the SP group SP_WARN_GROUP, while the keyword
 * lists live in the base class under keys built by getWarnKeyById. doInit restores the IDs, then
 * the texts, then requests fresh config: a non-empty list rebuilds the IDs and texts and
 * version-checks each keyword file, an empty list wipes everything, and a failure or null config
 * keeps the cached data. The check methods read the same warnConfigIds list that the fetch
 * callback clears and refills.
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.bean.BeanSingleChatWarnKeyword
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.ConcurrentHashMap

/**
 * 单聊警告词管理类 - 继承BaseKeywordManager
 * 使用自定义SP缓存配置(含警告内容)，不依赖全局SassConfig
 */
class SingleChatWarnKeywordManager : BaseKeywordManager() {

    // 数据变量
    private val warnContentMap = ConcurrentHashMap<String, String>() // configId -> warnContent
    /**
     * List order sets which config wins in checkWarnKeyword; it is rebuilt from the comma-joined
     * string under CACHE_WARN_CONFIG_IDS or from the fetched config.
     */
    private val warnConfigIds = mutableListOf<Int>() // 配置ID列表

    companion object {
        const val SP_WARN_GROUP = "single_chat_warn"
        const val SP_WARN_KEYWORD = "single_chat_warn_keyword"
        // Key in SP_WARN_GROUP for the comma-joined ID list; each warning text is stored in the
        // same group under its bare ID string, for example "12".
        const val CACHE_WARN_CONFIG_IDS = "warn_config_ids"
        
        // Lets Java callers reach the one lazily created instance through a static getter.
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy { SingleChatWarnKeywordManager() }
    }

    /**
     * 初始化（自定义启动逻辑，不依赖全局SassConfig）
     */
    override fun doInit() {
        // 从本地缓存恢复数据
        restoreWarnConfigIdsFromCache()
        // Must follow the ID restore because it only loads texts for IDs already in warnConfigIds.
        restoreWarnContentsFromCache()
        // 从本地缓存读取数据
        warnConfigIds.forEach { id ->
            getKeywordFromCache(getWarnKeyById(id))
        }

        // 独立获取SassConfig配置，不依赖全局配置
        SassConfigHelper.fetchConfig(
            { _, _, _ ->
                Mloger.e("---------警告词配置获取失败，使用缓存-------------------------")
            },
            { config ->
                if (config != null) {
                    // A null config skips this whole block, so cached IDs, texts and keyword lists
                    // stay as they were.
                    if (!config.singleChatConfig.singleChatWarnKeyword.isNullOrEmpty()) {
                        // Emptied before refilling so that IDs missing from the new config no
                        // longer take part in matching.
                        warnConfigIds.clear()
                        config.singleChatConfig.singleChatWarnKeyword.forEach { warnKeyword ->
                            // 缓存警告配置ID列表和警告内容
                            warnConfigIds.add(warnKeyword.id)
                            // Overwrites both the SP value and the in-memory text for this ID, so
                            // a changed warning text takes effect at once.
                            putWarnContent(warnKeyword.id.toString(), warnKeyword.warnContent)

                            // 检查文件是否需要更新
                            if (!warnKeyword.keywordUrl.isNullOrEmpty()) {
                                // Only entries with a URL are version-checked; an entry without
                                // one is still added to warnConfigIds and matched against whatever
                                // list the base holds for its key.
                                checkIsUpdate(warnKeyword)
                            } else {
                                Mloger.e("---------警告词URL为空: ID=${warnKeyword.id}-------------------------")
                            }
                        }
                        // Written only after the loop, once the list holds every fetched ID.
                        saveWarnConfigIdsToCache()
                    } else {
                        // An empty config list from the server wipes the cached IDs, texts and
                        // keyword data.
                        clearCache()
                        Mloger.e("---------警告词配置为空-------------------------")
                    }
                }
            }
        )
    }

    /**
     * For ID 7 this gives "single_chat_warn_keyword_7", which checkIsUpdate also uses as the
     * prefix of the version key.
     */
    private fun getWarnKeyById(id: Int): String{
        return "${SP_WARN_KEYWORD}_$id"
    }

    // 无配置时清空所有警告词数据
    private fun clearCache(){
        // Has to run before warnConfigIds.clear(), since it walks the current IDs to reset each
        // one's text and keyword data.
        warnConfigIds.forEach {
            // 清空缓存
            putWarnContent(it.toString(),"")
            // 清空已保存的词库
            val warnKeyById = getWarnKeyById(it)
            // Version -1 is the same default that checkIsUpdate reads when no version is stored.
            saveKeywordData(warnKeyById,-1,emptyList())
            // 清空内存
            getListIfNoExistCreate(warnKeyById).clear()
        }
        // 清空内存
        warnConfigIds.clear()
        // 清空缓存
        SPUtils.put(SP_WARN_GROUP, CACHE_WARN_CONFIG_IDS, "")
    }

    /**
     * 从本地缓存恢复警告词内容
     */
    private fun restoreWarnContentsFromCache() {
        warnConfigIds.forEach { configId ->
            val idStr = configId.toString()
            val content = SPUtils.get(SP_WARN_GROUP, idStr, "")
            // Empty texts, such as those written by clearCache, are not loaded; getWarnContent
            // still returns "" for them.
            if (content != null && content.isNotEmpty()) {
                warnContentMap[idStr] = content
            }
        }
    }

    /**
     * 保存警告配置ID列表到本地缓存
     */
    private fun saveWarnConfigIdsToCache() {
        // An empty list is not written, so the previously stored string is left in place.
        if (warnConfigIds.isNotEmpty()) {
            val idsString = warnConfigIds.joinToString(",")
            SPUtils.put(SP_WARN_GROUP, CACHE_WARN_CONFIG_IDS, idsString)
        }
    }

    /**
     * 从本地缓存恢复警告配置ID列表
     */
    private fun restoreWarnConfigIdsFromCache() {
        val idsString = SPUtils.get(SP_WARN_GROUP, CACHE_WARN_CONFIG_IDS, "")
        // Example: "3, 5" is trimmed and parsed to [3, 5].
        if (!idsString.isNullOrEmpty()) {
            try {
                warnConfigIds.clear()
                // A non-numeric piece throws partway, so the IDs parsed before it stay in the
                // list; for example "3,x,5" leaves [3].
                idsString.split(",").forEach { warnConfigIds.add(it.trim().toInt()) }
            } catch (e: Exception) {
                Mloger.e("---------恢复警告词配置ID列表失败: $e-------------------------")
            }
        }
    }

    /**
     * 检查文件是否需要更新
     */
    private fun checkIsUpdate(warn: BeanSingleChatWarnKeyword) {
        val warnKeyById = getWarnKeyById(warn.id)
        // The version key is "<fileKey>_version" and is read without a group name, with -1L when
        // absent, so a first run always counts as changed.
        val oldVersion = SPUtils.get("${warnKeyById}_version", -1L)
        if (warn.version != oldVersion) {
            Mloger.d("---------警告词需要更新: ID=${warn.id}, 旧版本=${oldVersion}, 新版本=${warn.version}-------------------------")
            // The completion callback passed here is empty.
            downloadKeyword(warn.keywordUrl,  warnKeyById, warn.version){
            }
        } else {
            Mloger.d("---------警告词无需更新: ID=${warn.id}, 版本=${warn.version}-------------------------")
            // When the version is unchanged, the keyword list is loaded from the local cache
            // instead.
            getKeywordFromCache(warnKeyById)
        }
    }

    /**
     * 保存警告内容到SP
     */
    private fun putWarnContent(configId: String,content: String) {
        SPUtils.put(SP_WARN_GROUP, configId, content)
        warnContentMap[configId] = content
    }

    /**
     * 获取警告内容
     */
    private fun getWarnContent(configId: String): String {
        // Returns "" for an ID that has no stored text.
        return warnContentMap[configId] ?: ""
    }

    /**
     * 检查警告词
     */
    fun checkWarnKeyword(content: String, alreadyShowList: List<String>): WarnKeywordResult {
        // Empty content short-circuits to a non-match without touching any keyword list.
        if (content.isEmpty()) return WarnKeywordResult(false, "", "", "")

        // 遍历所有警告配置，检查是否包含警告词
        warnConfigIds.forEach { configId ->
            val fileKey = getWarnKeyById(configId)
            // Configs are tried in list order, and the return inside this inline forEach leaves
            // checkWarnKeyword on the first config with a hit.
            val matched = containsKeyword(content, fileKey, alreadyShowList)
            if (!matched.isNullOrEmpty()) {
                return WarnKeywordResult(
                    matched = true,
                    keyword = matched,
                    warnContent = getWarnContent(configId.toString()),
                    configId = configId.toString()
                )
            }
        }

        return WarnKeywordResult(false, "", "", "")
    }

    /**
     * 返回内容中第一个包含且尚未提示过的警告词，没有则返回null
     */
    private fun containsKeyword(content: String, fileKey: String, alreadyShowList: List<String>): String? {
        val keywordList = getListIfNoExistCreate(fileKey)
        // The scan holds the list's own lock. Example: content "abc", list ["", "a", "b"] and
        // alreadyShowList ["a"] yield "b".
        return synchronized(keywordList) { keywordList.firstOrNull {
            it.isNotEmpty() && !alreadyShowList.contains(it) && content.contains(it)
        } }
    }

    /**
     * 查找内容中包含的所有警告词
     */
    fun checkAllWarnKeywords(content: String): List<WarnKeywordResult> {
        val allMatches = mutableListOf<WarnKeywordResult>()

        // 遍历所有警告配置
        warnConfigIds.forEach { configId ->
            val fileKey = getWarnKeyById(configId)
            // There is no alreadyShowList filter here, so one keyword listed under two configs
            // gives two results.
            val matchedKeywords = containsAllKeywords(content, fileKey)
            matchedKeywords.forEach { keyword ->
                allMatches.add(
                    WarnKeywordResult(
                        matched = true,
                        keyword = keyword,
                        warnContent = getWarnContent(configId.toString()),
                        configId = configId.toString()
                    )
                )
            }
        }

        // Returns an empty list when nothing matches.
        return allMatches
    }

    /**
     * 警告词匹配结果Data Class
     */
    data class WarnKeywordResult(
        val matched: Boolean,
        val keyword: String,
        val warnContent: String,
        val configId: String
    )
}
