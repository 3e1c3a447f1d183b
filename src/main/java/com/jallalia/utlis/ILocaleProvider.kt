package com.jallalia.utlis

import java.util.Locale

interface ILocaleProvider {
    /** Локаль приложения */
    val appLocale: Locale

    /** Код языка */
    val language: String
}
