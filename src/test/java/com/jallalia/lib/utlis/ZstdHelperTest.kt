/*
 * ZstdHelper.parse takes Base64 text, unpacks it with Zstd and returns the JSON string, or "[]"
 * when unpacking fails.
 */
package com.jallalia.lib.utlis

import android.app.Application
import com.github.luben.zstd.Zstd
import com.jallalia.utlis.Base64Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unpacking of the Zstd + Base64 data of /relation/friends and /group/members. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZstdHelperTest {

    @Test
    fun decompressesBase64Zstd() {
        val json = """[{"uid":2,"name":"Bob"}]"""
        // The round trip must give back the exact JSON that was compressed.
        assertEquals(json, ZstdHelper.parse(Base64Utils.encode(Zstd.compress(json.toByteArray()))))
    }

    @Test
    fun notZstdGivesEmptyList() {
        // Base64 of bytes that are not a Zstd frame gives "[]" rather than an exception.
        assertEquals("[]", ZstdHelper.parse(Base64Utils.encode("plain".toByteArray())))
    }
}
