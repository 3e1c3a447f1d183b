/*
 * Identifies the device maker by comparing Build.MANUFACTURER, ignoring case, with fixed brand
 * names; each check needs the whole string to match.
 */
package com.jallalia.utlis.extend

import android.os.Build

val OPPO = "OPPO"
val HUA_WEI = "Huawei"
val XIAO_MI = "Xiaomi"
val MEI_ZU = "Meizu"
val SAM_SUNG = "samsung"
val VIVO = "vivo"

fun isVivo(): Boolean {
    return Build.MANUFACTURER.equals(VIVO, true)
}

fun isOppo(): Boolean {
    return Build.MANUFACTURER.equals(OPPO, true)
}

fun isHuaWei(): Boolean {
    return Build.MANUFACTURER.equals(HUA_WEI, true)
}

fun isXiaomi(): Boolean {
    return Build.MANUFACTURER.equals(XIAO_MI, true)
}

fun isMeiZu(): Boolean {
    return Build.MANUFACTURER.equals(MEI_ZU, true)
}

/**
 * Returns true on every device, without reading the manufacturer.
 */
fun supportGoogleBadge(): Boolean = true
