// Stand-in for MultiLanguages (com.hjq.language, not served): told when the app's or the system's language changes.
package com.hjq.language

import java.util.Locale

interface OnLanguageListener {
    fun onAppLocaleChange(oldLocale: Locale, newLocale: Locale)
    fun onSystemLocaleChange(oldLocale: Locale, newLocale: Locale)
}
