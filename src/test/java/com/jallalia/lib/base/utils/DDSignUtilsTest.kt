/*
 * Each case signs a JSON string with DDSignUtils and compares the result with an MD5 computed here
 * over secret + expected canonical JSON + secret, covering key order, quoting of values, nested
 * values and malformed input.
 */
package com.jallalia.lib.base.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.MessageDigest

/** Request signing: MD5 (upper-case hex) of secret + key-sorted JSON + secret. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DDSignUtilsTest {

    /**
     * Each digest byte becomes two upper-case hex digits, so the 16-byte MD5 gives 32 characters.
     */
    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02X".format(it) }

    @Test
    fun signWithJsonSortsKeysByAsciiAndQuotesPlainValues() {
        val sign = DDSignUtils.signWithJson("S", """{"b":"2","a":1,"Z":true,"aa":"x"}""")
        // ASCII order puts "Z" (0x5A) before "a" (0x61), and "a" before "aa"; the number 1 and the
        // boolean true come out as quoted strings.
        assertEquals(md5("""S{"Z":"true","a":"1","aa":"x","b":"2"}S"""), sign)
    }

    @Test
    fun signWithJsonKeepsNestedObjectsAndArraysUnquoted() {
        val sign = DDSignUtils.signWithJson("S", """{"list":[1,2],"obj":{"k":"v"}}""")
        // Arrays and nested objects keep their own JSON form and are not turned into strings.
        assertEquals(md5("""S{"list":[1,2],"obj":{"k":"v"}}S"""), sign)
    }

    @Test
    fun signSortsKeysOfTheJson() {
        assertEquals(md5("""k{"a":"x","b":"y"}k"""), DDSignUtils.sign("k", """{"b":"y","a":"x"}"""))
    }

    @Test
    fun signKeepsIntegersAsTheyAre() {
        // Unlike signWithJson, sign leaves the integer 1 unquoted.
        assertEquals(md5("""k{"a":1,"b":"y"}k"""), DDSignUtils.sign("k", """{"b":"y","a":1}"""))
    }

    @Test
    fun malformedJsonSignsAsEmptyBody() {
        // The body between the secrets is empty, so only "SS" is hashed.
        assertEquals(md5("SS"), DDSignUtils.signWithJson("S", "not json"))
    }
}
