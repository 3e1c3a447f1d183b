/*
 * Joins the receiver and parts after dropping empty strings, using no separator when the app
 * locale language is "zh" and a single space otherwise.
 */
package com.jallalia.lib.utlis

/** 根据当前语言，用不同连接符合并字符串并过滤空串 */
fun String.addLanguageSpacing(vararg parts: String): String  {
    val appLocale = IntlUtils.appLocale
    // Example: "a".addLanguageSpacing("", "b") gives "a b", or "ab" when the language is zh.
    val list = listOf(this, *parts).filter { it.isNotEmpty() }
    return if (appLocale.language == "zh") {
        list.joinToString(separator = "")   // 中文不要空格
    } else {
        list.joinToString(separator = " ")  // 其他语言加空格
    }
}
