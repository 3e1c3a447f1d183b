package com.jallalia.utlis

import java.util.Locale

abstract class ILocaleProvider {
    /** Локаль приложения */
    abstract val appLocale: Locale

    /** Код языка */
    abstract val language: String

    // Function forms of the two values, as callers also write them.
    @JvmName("appLocaleOf")
    fun getAppLocale(): Locale = appLocale

    @JvmName("languageOf")
    fun getLanguage(): String = language
}
