package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.ui.wallet.red.CreateSingleCoinsRedActivity
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/** J06, J18: the chat's "+" panel hands a red packet for this friend to the wallet's screen (the panel lists no transfer entry). */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val server = TestApp.server()

    private fun cell(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) {
            var c: View? = v
            while (c != null && !c.hasOnClickListeners()) c = c.parent as? View
            return c
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) cell(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun plusPanelOpensTheRedPacketScreen() {
        val bob = StubClient(server, "13800000745").signIn("Bob")
        val me = TestApp.signIn(server, "13800000744", "Payer")
        server.state.makeFriends(me.userId, bob.userId)
        StubClient(server, "13800000744").signIn("Payer").apply { openWallet("123456"); close() }
        TestApp.connectLs()
        TestApp.signInIm(me)
        WalletClientV2.getInstance().initWallet()
        TestApp.await { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }

        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatActivity.go(from, bob.userId, IMConversationType.Single)
        val screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        val chat = screen.get()
        try {
            chat.requireViewById<View>(R.id.iv_more).performClick()
            var red: View? = null
            TestApp.await { red = cell(chat.window.decorView, chat.getString(R.string.red)); red != null }
            red!!.performClick()
            val started = shadowOf(chat).nextStartedActivity
            assertEquals(CreateSingleCoinsRedActivity::class.java.name, started.component!!.className)
            assertEquals(bob.userId, started.getExtraId())
        } finally {
            // the user leaves the chat, which is then no longer the open one (app-wide state)
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }
}
