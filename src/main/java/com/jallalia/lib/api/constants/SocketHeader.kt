/*
 * Holds two string constants used as socket header names.
 */
package com.jallalia.lib.api.constants

object SocketHeader {
    const val AREA = "area"// 区域

    const val LANGUAGE = "jx-language"// 语言
}
