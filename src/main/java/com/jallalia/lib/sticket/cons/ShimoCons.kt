/*
 * Holds the sticker service base URL, its query parameter names, the default page size and the
 * signing routine that the service interface uses for its default arguments.
 */
package com.jallalia.lib.sticket.cons

import com.jallalia.utlis.EncryptUtils

object ShimoCons {
    const val URL = "http://api.open.weshineapp.com/1.0/"
    /**
     * The timestamp passed here must be the same value sent as the timestamp query, because the
     * MD5 covers open id, secret and time joined with '#'.
     */
    fun generateSign(time: Long): String {
        return EncryptUtils.encryptMD5ToString("$OPEN_ID#$SECRET#$time").lowercase()
    }

    const val OPEN_ID = 0
    const val SECRET = "YOUR_SHIMO_SECRET"
    const val P_OPEN_ID = "openid"

    const val P_TIMESTAMP = "timestamp"

    const val P_SIGN = "sign"

    const val P_KEYWORD = "keyword"

    const val P_TEXT = "text"

    const val P_OFFSET = "offset"

    const val P_LIMIT = "limit"

    const val P_LIMIT_MAX = 20
}
