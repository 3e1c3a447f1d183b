package com.jallalia.lib.sticket.utils

import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J34: a custom sticker added (/user/emoji/add) is reloaded (/user/emoji/list) into the local sticker cache; removal (/del) empties it. */
@RunWith(RobolectricTestRunner::class)
class CustomerEmojiUtilTest {

    private val server = TestApp.server()

    @Test
    fun addedStickerIsCachedThenRemoved() {
        val me = TestApp.signIn(server, "13800000340", "Sticky")
        TestApp.connectLs()
        CacheHelper.getInstance().init(me.userId) // as IMManager.setUserId does at sign-in
        val app = RuntimeEnvironment.getApplication()
        val emoji = CustomerEmojiUtil.getInstance()
        var added: Boolean? = null
        emoji.emojiAdd(app, "${server.url}/files/cat.gif", "0cc175b9c0f1b6a831c399e269772661", 120, 90) { added = it }
        TestApp.await { added != null }
        assertTrue(added!!)
        val cached = emoji.getCache(app)!!.single()
        assertEquals("${server.url}/files/cat.gif", cached.url)
        assertEquals(120, cached.width)

        emoji.emojiRem(app, cached.id.toString()) { emptyList() }
        TestApp.await { emoji.getCache(app)!!.isEmpty() }
        var listed: List<*>? = null
        emoji.emojiList(app) { list, _ -> listed = list ?: listOf(1) }
        TestApp.await { listed != null }
        assertEquals(emptyList<Any>(), listed)
    }
}
