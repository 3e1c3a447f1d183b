package com.jallalia.module.im.ui.chat

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient

/** On a phone, a touch on a search result row (most of which is its name, a QDQQFaceView) opens its chat. */
@RunWith(RobolectricTestRunner::class)
class SearchResultTouchTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun touchedResultRowOpensItsChat() {
        val bob = StubClient(server, "13800002551").signIn("Bobby")
        bob.close()
        TestApp.signInWithBothSockets(server, "13800002550", "Finder", bob)

        // the Chats tab's search icon opens the search screen
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val chats = ConversationFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, chats).commitNow()
        TestApp.touch(chats.requireView().findViewById(R.id.iv_bar_search))
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        search.get().requireViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText("Bob")
        var name: View? = null
        TestApp.await(20) {
            name = TestApp.views(search.get().window.decorView, R.id.ktv_name).firstOrNull { (it as QDQQFaceView).text?.toString()?.trim() == "Bobby" }
            name != null
        }
        // a touch at the row's centre, then one on its name: each opens the chat with Bobby
        val row = generateSequence(name) { it.parent as? View }.first { it.parent is RecyclerView }
        for (target in listOf(row, name!!)) {
            TestApp.touch(target)
            val chat = shadowOf(search.get()).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, chat?.component?.className)
            assertEquals(bob.userId, chat.getExtraId())
        }
        search.pause().stop().destroy()
        host.pause().stop().destroy()
    }
}
