/*
 * Masks or detects sensitive words in message text through SensitiveWordManager. Every entry point
 * returns early on blank input without calling the manager.
 */
package com.jallalia.module.im.send

import com.jallalia.lib.utlis.SensitiveWordManager

/**
 * 敏感词过滤工具类
 * 
 * 用于在发送文本消息前过滤敏感词
 * 使用 SensitiveWordManager.checkSenWord() 获取敏感词，然后进行替换
 * 
 */
object SensitiveWordFilter {

    /**
     * 处理敏感词（将敏感词替换为 *）
     * 
     * @param content 待处理的文本内容
     * @return 处理后的文本内容
     */
    fun filterContent(content: String): String {
        // Whitespace-only text is returned unchanged; for example, "  " stays "  ".
        if (content.isBlank()) {
            return content
        }
        
        // checkSenWord gives one String or null. Each occurrence of that word becomes exactly
        // three asterisks whatever its length; for example, a four-letter match becomes ***.
        val sensitiveWord = SensitiveWordManager.getInstance().checkSenWord(content)
        
        return if (sensitiveWord != null) {
            // 找到敏感词，进行替换
            content.replace(sensitiveWord, "***")
        } else {
            // 没有敏感词，返回原内容
            content
        }
    }

    /**
     * 检测并处理敏感词（将敏感词替换为 *）
     * 
     * @param content 待处理的文本内容
     * @return Pair<处理后的文本内容, 是否包含敏感词>
     */
    fun checkAndFilter(content: String): Pair<String, Boolean> {
        if (content.isBlank()) {
            return Pair(content, false)
        }
        
        val sensitiveWord = SensitiveWordManager.getInstance().checkSenWord(content)
        
        return if (sensitiveWord != null) {
            // 找到敏感词，进行替换
            val filteredContent = content.replace(sensitiveWord, "***")
            // The flag is true only when checkSenWord found a word.
            Pair(filteredContent, true)
        } else {
            // 没有敏感词，返回原内容
            Pair(content, false)
        }
    }

    /**
     * 批量过滤
     * 
     * @param contents 待处理的文本内容列表
     * @return 处理后的文本内容列表
     */
    fun filterContents(contents: List<String>): List<String> {
        // Keeps list order and size, and filters each element independently.
        return contents.map { filterContent(it) }
    }

    /**
     * 只检测，不替换
     * 
     * @param content 待检测的文本内容
     * @return 是否包含敏感词
     */
    fun hasSensitiveWord(content: String): Boolean {
        if (content.isBlank()) {
            return false
        }
        // Uses checkWord, a separate manager call from checkSenWord, and never builds masked text.
        return SensitiveWordManager.getInstance().checkWord(content)
    }
}
