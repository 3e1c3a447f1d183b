/*
 * Normalises idPath strings so stored and requested entries compare equal.
 */
package com.jallalia.lib.floatingwindow

import java.net.URLDecoder

object UrlUtils {
    fun decodeUrl(url: String): String {
        // Any string containing this host collapses to one fixed URL, so all such pages map to a
        // single entry.
        if (url.contains("h5.service.example")) {
            return "https://h5.service.example"
        }
        // Decodes percent escapes, where '+' also becomes a space. On a malformed escape, it
        // returns the trimmed input instead.
        return try {
            URLDecoder.decode(url, "UTF-8").trim()
        } catch (e: Exception) {
            url.trim()
        }
    }
}
