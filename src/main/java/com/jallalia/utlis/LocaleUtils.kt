/*
 * Reads the preferred locale from the app context's configuration and derives a country code and a
 * server-style language tag from it, falling back to China and Simplified Chinese.
 */
package com.jallalia.utlis

import android.os.LocaleList
import android.text.TextUtils
import java.util.Locale

object LocaleUtils {
    const val REGION_CHINA = "CN"

    /**
     * 统一处理LocaleList和Locale的差异性：优先取LocaleList中的首选语言，
     * 列表为空时退回Configuration.locale
     */
    val locale: Locale
        get() {
            val locales: LocaleList =
                Utils.getContext().resources.configuration.locales
            // When the list is empty, the older single-locale field is read instead.
            return if (locales.size() > 0) {
                locales[0]
            } else {
                Utils.getContext().resources.configuration.locale
            }
        }

    fun getCountry(): String {
       // An empty country, as in a bare "en" locale, becomes "CN".
       return if (TextUtils.isEmpty(locale.getCountry())) {
            REGION_CHINA
        } else locale.getCountry()

    }

    fun getLanguage(): String {
        var serverLanguage = "zh-Hans"
        val myLocale = locale ?: return serverLanguage
        val languageTag = myLocale.language
        if (TextUtils.isEmpty(languageTag)) {
            return serverLanguage
        }
        if (languageTag == "zh") {
            // zh-CN gives zh-Hans; zh-TW, zh-HK and a bare zh with no country give zh-Hant;
            // zh-Hans-HK stays zh-Hans because the script tag is checked first.
            serverLanguage =
                if (!myLocale.toLanguageTag().contains("zh-Hans") &&
                    (myLocale.toLanguageTag().contains("zh-Hant") || myLocale.country != "CN")
                ) {
                    "zh-Hant"
                } else {
                    "zh-Hans"
                }
            return serverLanguage
        }
        // Other languages return the bare code, such as "en" for en-US.
        return languageTag
    }

    val isCN: Boolean
        get() = locale.getCountry() == REGION_CHINA
}
