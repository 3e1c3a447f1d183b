package com.jallalia.module.im.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/** J05: a message from a friend shows as a row of the main screen's conversation list; tapping the row opens that chat. */
@RunWith(RobolectricTestRunner::class)
class ConversationFragmentTest {

    private val server = TestApp.server()

    @Test
    fun tappingAConversationOpensItsChat() {
        val bob = StubClient(server, "13800170012").signIn("Bob")
        val me = TestApp.signIn(server, "13800170011", "Lister")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)
        TestApp.routeFromThisApp()
        bob.send(me.userId, "hello from Bob")
        bob.close()

        // the conversation list is the main screen's first tab
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        TestApp.await(20) {
            val list = main.requireViewById<RecyclerView>(R.id.xRecyclerView)
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains("hello from Bob") }
            row != null
        }
        row!!.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next?.component?.className)
        assertEquals(bob.userId, next!!.getExtraId())
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + ";"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }
}
