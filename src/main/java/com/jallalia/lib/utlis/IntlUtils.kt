/*
 * Keeps the app's language choice: either "follow system" or one fixed locale from the supported
 * list, with the follow flag stored in SharedPreferences. init must run first; it sets up
 * MultiLanguages, watches system locale changes and syncs the cached choice. applyLanguage saves
 * the flag, hands the locale to MultiLanguages, asks the IM cache to update and, on success,
 * restarts MainActivity in a new task. The remaining members report the current choice, build the
 * picker rows and turn the app locale into the "lang" query value for URLs.
 */
package com.jallalia.lib.utlis

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.hjq.language.MultiLanguages
import com.hjq.language.OnLanguageListener
import com.jallalia.lib.R
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.utlis.ILocaleProvider
import com.tencent.mars.xlog.Mloger
import java.util.Locale
import kotlinx.coroutines.delay

object IntlUtils : ILocaleProvider() {

    private const val SP_KEY_LANGUAGE = "language_settings"
    private const val SP_KEY_FOLLOW_SYSTEM = "is_follow_system"

    /**
     * With no stored value the app counts as following the system.
     */
    internal fun isAppFollowSystem(): Boolean {
        return SPUtils.getInstance(SP_KEY_LANGUAGE).getBoolean(SP_KEY_FOLLOW_SYSTEM, true)
    }

    private fun setAppFollowSystem(enabled: Boolean) {
        SPUtils.getInstance(SP_KEY_LANGUAGE).put(SP_KEY_FOLLOW_SYSTEM, enabled)
        Mloger.d("setAppFollowSystem: $enabled")
    }

    /**
     * Marker value for the "follow system" choice, matched by equality and never handed to
     * MultiLanguages as a language.
     */
    private val FOLLOW_SYSTEM: Locale = Locale("follow_system", "follow_system")

    /**
     * Last applied choice, compared by applyLanguage to skip repeat picks; it holds Locale.ROOT
     * until initLanguage runs.
     */
    private var mCurLocale = Locale.ROOT

    /**
     * 支持的语言列表
     */
    private val supportedLocales: List<Locale> = listOf(
            Locale.SIMPLIFIED_CHINESE,   // 简体中文
            Locale.TRADITIONAL_CHINESE,  // 繁体中文
    )

    /**
     * 默认语言
     * 当系统语言不在支持列表中时使用此语言
     */
    private val defaultLocale: Locale = Locale.SIMPLIFIED_CHINESE  // 默认为简体中文

    /**
     * 获取支持的语言列表
     */
    fun getSupportedLocales(): List<Locale> {
        return supportedLocales.toList() // 返回不可变副本，防止外部修改
    }

    /**
     * 获取默认语言
     * 当系统语言不在支持列表时，使用此语言
     */
    fun getDefaultLocale(): Locale {
        return defaultLocale
    }

    private fun getDisplayName(locale: Locale): String {
        return when (locale) {
            FOLLOW_SYSTEM -> StringUtils.getString(R.string.follow_system)
            Locale.SIMPLIFIED_CHINESE -> "简体中文"
            Locale.TRADITIONAL_CHINESE -> "繁體中文"
            Locale.US -> "English"
            else -> locale.displayLanguage.takeIf { it.isNotEmpty() } ?: "未知语言"
        }
    }

    private fun isCurrentLanguage(locale: Locale): Boolean {
        // Because curLocale returns FOLLOW_SYSTEM while following, no fixed language row is
        // checked in that mode.
        return curLocale == locale
    }

    /**
     * Builds the picker rows: the follow-system row first, then one row per supported locale in
     * list order, each paired with the locale it selects.
     */
    fun getLanguageSelectionList(): Array<Pair<ItemCenterList, Locale>> {
        val list = mutableListOf<Pair<ItemCenterList, Locale>>()
        list.add(
                Pair(
                        ItemCenterList(
                                getDisplayName(FOLLOW_SYSTEM),
                                R.drawable.icon_language_checked,
                                isFollowSystem()
                        ), FOLLOW_SYSTEM
                )
        )
        // 动态获取支持的语言
        supportedLocales.forEach { locale ->

            list.add(
                    Pair(
                            ItemCenterList(
                                    getDisplayName(locale),
                                    R.drawable.icon_language_checked,
                                    isCurrentLanguage(locale)
                            ), locale
                    )
            )
        }

        return list.toTypedArray()
    }

    private fun isSystemLanguageSupported(): Boolean {
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        // Besides exact equality, a system locale matches on its Chinese variant, so zh-HK counts
        // as Traditional Chinese and zh-CN as Simplified.
        return supportedLocales.any {
            systemLanguage == it ||
                    (it == Locale.SIMPLIFIED_CHINESE && systemLanguage.isSimplifiedChineseLocale()) ||
                    (it == Locale.TRADITIONAL_CHINESE && systemLanguage.isTraditionalChineseLocale()) ||
                    (it == Locale.US && systemLanguage.language.equals("en", ignoreCase = true))
        }
    }

    private fun getSystemLanguageOrDefault(): Locale {
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        // Same match as isSystemLanguageSupported, but returns the matching entry; a system locale
        // such as fr-FR matches none and falls back to defaultLocale.
        return supportedLocales.find {
            systemLanguage == it ||
                    (it == Locale.SIMPLIFIED_CHINESE && systemLanguage.isSimplifiedChineseLocale()) ||
                    (it == Locale.TRADITIONAL_CHINESE && systemLanguage.isTraditionalChineseLocale()) ||
                    (it == Locale.US && systemLanguage.language.equals("en", ignoreCase = true))
        } ?: defaultLocale
    }

    private fun isSupportedLanguage(locale: Locale): Boolean {
        return supportedLocales.any {
            locale == it ||
                    (it == Locale.SIMPLIFIED_CHINESE && locale.isSimplifiedChineseLocale()) ||
                    (it == Locale.TRADITIONAL_CHINESE && locale.isTraditionalChineseLocale()) ||
                    (it == Locale.US && locale.language.equals("en", ignoreCase = true))
        }
    }

    fun init(context: Application) {
        MultiLanguages.init(context)
        // The listener must be registered before initLanguage so later system changes are caught;
        // they act only while the follow flag is set.
        MultiLanguages.setOnLanguageListener(object : OnLanguageListener {
            override fun onAppLocaleChange(oldLocale: Locale, newLocale: Locale) {
                Mloger.d("监听到应用切换了语种，旧语种：$oldLocale，新语种：$newLocale")
            }
        
            override fun onSystemLocaleChange(oldLocale: Locale, newLocale: Locale) {
                Mloger.d("监听到系统切换了语种，旧语种：$oldLocale，新语种：$newLocale")
                if (isAppFollowSystem()) {
                    handleSystemLanguageChange()
                }
            }
        })
        initLanguage()
    }

    /**
     * 当系统语言发生变化时，重新设置应用语言
     */
    internal fun handleSystemLanguageChange() {
        if (!isAppFollowSystem()) return
        val ctx = Utils.getApp()
        // A supported system language clears the app override so the library follows the system;
        // otherwise the fallback is pinned explicitly, which here is always defaultLocale because
        // the same match just failed.
        val localeToSet = if (isSystemLanguageSupported()) {
            null // 传null让库自动跟随系统
        } else {
            getSystemLanguageOrDefault() // 使用支持的语言
        }
        if (localeToSet == null) {
            MultiLanguages.clearAppLanguage(ctx)
        } else {
            MultiLanguages.setAppLanguage(ctx, localeToSet)
        }
        mCurLocale = FOLLOW_SYSTEM
    }
    

    private fun initLanguage() {
        // Each init syncs mCurLocale with the stored choice and, when following, re-applies the system language.
        mCurLocale = curLocale
        handleSystemLanguageChange()
    }


    fun applyLanguage(locale: Locale, context: AppCompatActivity) {
        Mloger.d("applyLanguage: 设置语言 ${getDisplayName(locale)}, 当前语言: ${getDisplayName(mCurLocale)}")
    
        // Picking the choice already applied does nothing, so no restart happens.
        if (mCurLocale == locale) return

        mCurLocale = locale
    
        val result: Boolean
        if (locale == FOLLOW_SYSTEM) {
            // 设置跟随系统
            setAppFollowSystem(true)
            if (isSystemLanguageSupported()) {
                // 系统语言在支持列表中，使用系统语言
                Mloger.d("applyLanguage: 系统语言在支持列表中，跟随系统")
                // 使用null跟随系统
                result = MultiLanguages.clearAppLanguage(context)
            } else {
                // 系统语言不在支持列表中，使用默认语言
                val defaultLang = getSystemLanguageOrDefault()
                Mloger.d("applyLanguage: 系统语言不在支持列表中，使用默认语言: ${getDisplayName(defaultLang)}")
                result = MultiLanguages.setAppLanguage(context, defaultLang)
            }
        } else {
            // 设置指定语言
            setAppFollowSystem(false)
            if (isSupportedLanguage(locale)) {
                Mloger.d("applyLanguage: 设置为指定语言: ${getDisplayName(locale)}")
                result = MultiLanguages.setAppLanguage(context, locale)
            } else {
                Mloger.w("applyLanguage: 选择的语言不在支持列表中: ${locale.toLanguageTag()}, 使用默认语言")
                // An unsupported pick is cached and applied as defaultLocale instead.
                mCurLocale = defaultLocale
                result = MultiLanguages.setAppLanguage(context, defaultLocale)
            }
        }
    
        val im = AroProviderUtils.instance.iMCache
        // With no IM cache, needUpdate is false and the restart happens without a delay.
        val needUpdate = im?.updateLanguage() ?: false
        // 如果语言设置成功，重启Activity
        if (result) {
            // The restart runs on the main dispatcher; NEW_TASK with CLEAR_TASK drops the current
            // stack, so every screen is recreated under the new locale.
            mLaunchJob(mMain) {
                Mloger.d("need delay $needUpdate")
                if (needUpdate) {
                    delay(300)
                }

                val intent = Intent()
                intent.setComponent(ComponentName(context, "com.jallalia.entry.ui.MainActivity"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                context.finish()

            }

        }
    
    }


    fun getCurLocale() = curLocale
    @get:JvmName("curLocale")
    val curLocale: Locale
        get() {
            // While following, this returns the marker rather than the real system locale; use
            // getCurSystemLocale for that.
            return if (isAppFollowSystem()) {
                FOLLOW_SYSTEM
            } else {
                MultiLanguages.getAppLanguage(Utils.getApp()) ?: defaultLocale
            }
        }

    fun getCurLocaleString(): String {
        return getDisplayName(curLocale)
    }

    fun getCurSystemLocale(): Locale {
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        Mloger.d("getCurSystemLocale 系统语言: ${systemLanguage.toLanguageTag()}")
        return systemLanguage
    }

    fun isSimplifiedChinese(): Boolean {
        // Exact equality with zh-CN, unlike the wider Chinese-variant checks used for matching.
        return appLocale == Locale.SIMPLIFIED_CHINESE
    }

    fun isFollowSystem(): Boolean {
        return isAppFollowSystem()
    }
    
    fun isEnglish(): Boolean {
        return appLocale == Locale.US
    }

    /**
     * Value for the "lang" URL parameter, taken from the library's app locale.
     */
    override val language: String
        get() = appLocale.getLanguageCode()

    private fun Locale.getLanguageCode(): String {
        // Unknown languages fall back to "zh-Hans"; for example fr-FR gives "zh-Hans" and zh-TW
        // gives "zh-Hant".
        return when {
            isSimplifiedChineseLocale() -> "zh-Hans"
            isTraditionalChineseLocale() -> "zh-Hant"
            language.equals("en", ignoreCase = true) -> "en"
            language.equals("ja", ignoreCase = true) -> "ja"
            language.equals("ko", ignoreCase = true) -> "ko"
            else -> "zh-Hans"
        }
    }

    override val appLocale: Locale
        get() = MultiLanguages.getAppLanguage(BaseApp.instance())

    /**
     * Renamed because on the JVM it would otherwise have the same signature as the String
     * extension below.
     */
    @JvmName("appendLanguageParamOf")
    fun appendLanguageParam(url: String): String = url.appendLanguageParam()

    fun String.appendLanguageParam(): String {
        val langParam = "lang=$language"
        // "/page" becomes "/page?lang=zh-Hans", and "/page?id=1" becomes
        // "/page?id=1&lang=zh-Hans".
        return if (contains("?")) {
            "$this&$langParam"
        } else {
            "$this?$langParam"
        }
    }

    private fun Locale.isSimplifiedChineseLocale(): Boolean {
        if (!language.equals("zh", ignoreCase = true)) {
            return false
        }
        // && binds tighter than ||: an explicit Hans script wins; otherwise there must be no Hant
        // script and a region outside TW, HK and MO, so zh-CN and a bare "zh" are true and zh-TW
        // is false.
        return toLanguageTag().contains("zh-Hans") ||
                toLanguageTag().contains("zh-Hant").not() &&
                country.uppercase() !in listOf("TW", "HK", "MO")
    }


    private fun Locale.isTraditionalChineseLocale(): Boolean {
        if (!language.equals("zh", ignoreCase = true)) {
            return false
        }
        // Mirrors the Simplified check: an explicit Hant script, or no Hans script and region TW,
        // HK or MO, so zh-HK is true and zh-CN is false.
        return toLanguageTag().contains("zh-Hant") ||
                toLanguageTag().contains("zh-Hans").not() &&
                country.uppercase() in listOf("TW", "HK", "MO")
    }

}
