package com.jallalia.lib.app

import android.content.Context
import com.alibaba.android.arouter.utils.Consts

/**
 * Hands ARouter the route tables that arouter-compiler generates for this app (module "app", see pom.xml) and those
 * arouter-api ships. On a phone ARouter.init finds them by scanning the APK's dex files; this build has neither dex
 * files nor the arouter-register Gradle plugin, so their names go where ARouter.init reads its cache of table names.
 */
internal object RouteTables {

    private val tables by lazy {
        listOf(Consts.SUFFIX_ROOT, Consts.SUFFIX_PROVIDERS, Consts.SUFFIX_INTERCEPTORS).flatMap { kind ->
            listOf("app", "arouterapi").map {
                Consts.ROUTE_ROOT_PAKCAGE + "." + Consts.SDK_NAME + Consts.SEPARATOR + kind + Consts.SEPARATOR + it
            }
        }.filter { runCatching { Class.forName(it) }.isSuccess }.toSet()
    }

    fun register(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        context.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
            .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables)
            .putString(Consts.LAST_VERSION_NAME, info.versionName)
            .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
            .commit()
    }
}
