/*
 * Works out the device vendor from android.os.Build fields and two system properties, and maps
 * integer push-channel codes to display labels. The init block runs once, on first access to the
 * object: it reads the properties by reflection into the cached version names and copies
 * Build.BRAND into nowBrand. The vendor checks are computed afresh on every read, and only isMeizu
 * uses a cached property. Any reflection failure is swallowed, so the cached names stay null.
 */
package com.jallalia.lib.push

import android.os.Build
import android.text.TextUtils
import java.lang.reflect.Method
import java.util.Locale
import java.util.Properties

object MOSystemUtils {

    /**
     * isPhone compares these against Build.BOARD case-sensitively, which is why each name appears
     * in two cases.
     */
    private val MEIZUBOARD = arrayOf("m9", "M9", "mx", "MX")
    private const val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
    private const val KEY_FLYME_VERSION_NAME = "ro.build.display.id"
    private const val FLYME = "flyme"
    /**
     * Set once by init, lowercased, or left null if the lookup failed.
     */
    private var sMiuiVersionName: String? = null
    private var sFlymeVersionName: String? = null
    /**
     * Holds Build.BRAND in its original case, captured once in init; outside code can read it but
     * not change it.
     */
    var nowBrand = ""
        private set

    const val PUSH_BRAND_XIAOMI = 1

    const val PUSH_BRAND_MEIZU = 2

    const val PUSH_BRAND_HUAWEI = 3

    const val PUSH_BRAND_OPPO = 4

    const val PUSH_BRAND_VIVO = 5
    const val PUSH_BRAND_FCM = 6

    /**
     * Codes 1 to 6 map to their labels; any other value, including 0, falls through to the
     * fallback label.
     */
    fun getPushBrand(type: Int): String {
        return when (type) {
            PUSH_BRAND_XIAOMI -> "小米"
            PUSH_BRAND_MEIZU -> "魅族"
            PUSH_BRAND_HUAWEI -> "华为"
            PUSH_BRAND_OPPO -> "oppo"
            PUSH_BRAND_VIVO -> "vivo"
            PUSH_BRAND_FCM -> "google  fcm"
            else -> "无"
        }
    }

    /**
     * True when the board exactly equals one of the four listed names, or when the display id
     * contains "flyme".
     */
    val isMeizu: Boolean
        get() = isPhone(MEIZUBOARD) || isFlyme
    val isXiaomi: Boolean
        get() = Build.MANUFACTURER.lowercase(Locale.getDefault()) == "xiaomi"
    /**
     * Manufacturer must match exactly, but brand only needs to contain the text, so a brand of
     * "iQOO" lowercases to "iqoo" and counts as vivo.
     */
    val isVivo: Boolean
        get() {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            if (manufacturer == "vivo") {
                return true
            }
            if (brand.contains("vivo")) {
                return true
            }
            return brand.contains("iqoo")
        }
    /**
     * All four tests are exact equalities, so OnePlus devices are caught by manufacturer and
     * realme devices only by brand.
     */
    val isOppo: Boolean
        get() {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            return (manufacturer == "oneplus"
                    || manufacturer == "oppo"
                    || brand == "oppo"
                    || brand == "realme")
        }

    /**
     * Same pattern as isVivo: exact manufacturer, or a brand containing either name, so
     * Honor-branded devices count here.
     */
    val isHuawei: Boolean
        get() {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            if (manufacturer == "huawei") {
                return true
            }
            if (brand.contains("huawei")) {
                return true
            }
            return brand.contains("honor")
        }

    /**
     * A null or empty display id gives false through either the emptiness check or the null-safe
     * contains.
     */
    private val isFlyme: Boolean
        get() = !TextUtils.isEmpty(sFlymeVersionName)
                && sFlymeVersionName?.contains(FLYME) == true

    /**
     * The Properties object is never loaded, so getLowerCaseName's getProperty always returns null
     * and every value comes from the reflective call.
     */
    init {
        val prop = Properties()
        try {
            // System properties are read through the hidden android.os.SystemProperties class
            val clazz = Class.forName("android.os.SystemProperties")
            // If the class or method cannot be found, the exception skips both assignments below
            // and both names stay null.
            val getMethod = clazz.getDeclaredMethod("get", String::class.java)
            sMiuiVersionName =
                getLowerCaseName(prop, getMethod, KEY_MIUI_VERSION_NAME)
            sFlymeVersionName =
                getLowerCaseName(prop, getMethod, KEY_FLYME_VERSION_NAME)
        } catch (e: Exception) {
        }
        // Called outside the try so nowBrand is filled even when the reflection steps fail.
        getBrand()

    }

    private fun getBrand() {
        nowBrand = Build.BRAND
    }


    private fun isPhone(boards: Array<String>): Boolean {
        // A null board means no match.
        val board = Build.BOARD ?: return false
        for (board2 in boards) {
            if (board == board2) {
                return true
            }
        }
        return false
    }

    /**
     * Tries the Properties object first, then invokes the static method with a null receiver; a
     * failed call or a non-String result is caught and leaves the name null. A found value is
     * returned lowercased.
     */
    private fun getLowerCaseName(
        p: Properties,
        get: Method,
        key: String
    ): String? {
        var name = p.getProperty(key)
        if (name == null) {
            try {
                name = get.invoke(null, key) as String
            } catch (ignored: Exception) {
            }
        }
        if (name != null) {
            name = name.lowercase(Locale.getDefault())
        }
        return name
    }
}
