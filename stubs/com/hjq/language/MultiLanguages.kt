// Stand-in for MultiLanguages (com.hjq.language, not served): the app's chosen language is kept in
// SharedPreferences ("multi_languages"), applied to a context through its Configuration's locale
// (createConfigurationContext in attach, Resources.updateConfiguration when it changes); without a choice the
// app follows the system language, read from the system Resources' Configuration.
@file:Suppress("DEPRECATION")

package com.hjq.language

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object MultiLanguages {

    private const val PREFS = "multi_languages"
    private const val KEY_LANGUAGE = "app_language"

    private var application: Application? = null
    private var listener: OnLanguageListener? = null
    private var systemLocale: Locale? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
        systemLocale = getSystemLanguage(application)
        application.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val old = systemLocale ?: return
                val now = localeOf(Resources.getSystem().configuration)
                if (now != old) {
                    systemLocale = now
                    listener?.onSystemLocaleChange(old, now)
                }
                // A configuration change resets the app's resources: put the chosen language back.
                if (storedLanguage(application) != null) {
                    updateResources(application, getAppLanguage(application))
                }
            }

            // Nothing is cached here that could be freed.
            override fun onLowMemory() = Unit
        })
    }

    /** Wraps [context] so that its resources use the app's language (the context itself when none was chosen). */
    @JvmStatic
    fun attach(context: Context?): Context? {
        if (context == null) return null
        val locale = storedLanguage(context) ?: return context
        val config = Configuration(context.resources.configuration)
        setLocale(config, locale)
        return context.createConfigurationContext(config)
    }

    @JvmStatic
    fun setOnLanguageListener(listener: OnLanguageListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun getSystemLanguage(context: Context): Locale = localeOf(Resources.getSystem().configuration)

    /** The chosen language, or the system's when the app follows it. */
    @JvmStatic
    fun getAppLanguage(context: Context): Locale = storedLanguage(context) ?: getSystemLanguage(context)

    /** Stores [locale] and applies it; true when the app's language changed (the screens need to be recreated). */
    @JvmStatic
    fun setAppLanguage(context: Context, locale: Locale): Boolean {
        val old = getAppLanguage(context)
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply()
        apply(context, locale)
        if (old == locale) return false
        listener?.onAppLocaleChange(old, locale)
        return true
    }

    /** Drops the chosen language so the app follows the system; true when the app's language changed. */
    @JvmStatic
    fun clearAppLanguage(context: Context): Boolean {
        val old = getAppLanguage(context)
        prefs(context).edit().remove(KEY_LANGUAGE).apply()
        val now = getSystemLanguage(context)
        apply(context, now)
        if (old == now) return false
        listener?.onAppLocaleChange(old, now)
        return true
    }

    private fun apply(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        updateResources(context, locale)
        val app = application ?: context.applicationContext
        if (app != null && app !== context) updateResources(app, locale)
    }

    private fun updateResources(context: Context, locale: Locale) {
        val resources = context.resources
        val config = Configuration(resources.configuration)
        setLocale(config, locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun setLocale(config: Configuration, locale: Locale) {
        config.setLocale(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.setLocales(LocaleList(locale))
    }

    private fun localeOf(config: Configuration): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.locales.isEmpty) config.locales[0]
        else config.locale ?: Locale.getDefault()

    private fun storedLanguage(context: Context): Locale? =
        prefs(context).getString(KEY_LANGUAGE, null)?.let { Locale.forLanguageTag(it) }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
