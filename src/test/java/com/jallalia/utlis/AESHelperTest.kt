package com.jallalia.utlis

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The AES (IV + CBC ciphertext, Base64) of the entrance/SaaS bootstrap bodies. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AESHelperTest {

    @Test
    fun roundTripWithFreshIvEachTime() {
        val text = """{"appId":"10001","ip":"ünïcode"}"""
        val a = AESHelper.encryptV2(text)!!
        val b = AESHelper.encryptV2(text)!!
        assertNotEquals(a, b)
        assertEquals(text, AESHelper.decryptV2(a))
        assertEquals(text, AESHelper.decryptV2(b))
    }

    @Test
    fun wrongKeyDoesNotGiveTheText() {
        val c = AESHelper.encryptV2("secret body", "0123456789abcdef")!!
        // mostly null (bad padding); about 1 in 256 random IVs leave valid-looking padding, and so garbage
        assertNotEquals("secret body", AESHelper.decryptV2(c, "fedcba9876543210"))
    }

    @Test
    fun inputShorterThanIvGivesNull() {
        assertNull(AESHelper.decryptV2(Base64Utils.encode(ByteArray(8))))
    }
}
