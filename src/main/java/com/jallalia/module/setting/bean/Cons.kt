/*
 * Gathers shared string key names for version-related values.
 */
package com.jallalia.module.setting.bean

/**
 * These are plain val, not const val, so they cannot be used as annotation arguments.
 */
object Cons {
    val VERSION = "versions"
    val VERSION_URL = "version_code"
    val VERSION_USER = "version_user"
    val VERSION_SETTING = "version_setting"
    val VERSION_ALBUM_BADGE = "version_album_badge"
    val VERSION_WALLET_BADGE = "version_wallet_badge"

}
