/*
 * Three inputs to `UrlUtils.decodeUrl`: a percent-encoded URL is decoded and trimmed, a URL on the
 * service host reduces to scheme and host only, and an invalid escape returns the raw input
 * trimmed.
 */
package com.jallalia.lib.floatingwindow

import org.junit.Assert.assertEquals
import org.junit.Test

/** The key a floating web window is stored under (FloatBeanFactory / FloatingDataDelegate). */
class UrlUtilsTest {

    @Test
    fun percentEncodedUrlIsDecodedAndTrimmed() {
        assertEquals("https://a.example/p?q=a b&r=/x", UrlUtils.decodeUrl(" https://a.example/p?q=a%20b&r=%2Fx "))
    }

    @Test
    fun serviceHostCollapsesToOneKey() {
        // The path `/chat` and the query `id=7` are both dropped, so every page on that host maps
        // to one key.
        assertEquals("https://h5.service.example", UrlUtils.decodeUrl("https://h5.service.example/chat?id=7"))
    }

    @Test
    fun brokenEscapeFallsBackToTrimmedRawUrl() {
        assertEquals("https://a.example/%zz", UrlUtils.decodeUrl("https://a.example/%zz\n"))
    }
}
