package com.jallalia.lib.im.http

import android.os.Looper
import android.widget.CheckBox
import com.jallalia.im.basic.event.EventRefreshSecret
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.secret.SecretConversationActivity
import com.jallalia.module.im.ui.secret.SecretPwdSettingActivity
import com.jallalia.module.setting.http.PrivateKoulingApi
import com.jallalia.testing.TestApp
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient
import stubserver.StubCodec.obj
import stubserver.StubViews

/**
 * With a passphrase set (/user/private_password/set), a friend moved into the secret conversations (/privacy/Add)
 * is marked private on the server, and only the right passphrase opens them (/privacy/Auth answers 1); the secret conversations screen opens.
 * The passphrase page's switch stands in its row: a touch on it turns the passphrase off (/privacy/clear_pwd).
 */
@RunWith(RobolectricTestRunner::class)
class SecretConversationApiTest {

    private val server = TestApp.server()

    @Test
    fun friendMovesBehindThePassphrase() {
        val bob = StubClient(server, "13800000071").signIn("Bob")
        bob.close()
        val me = TestApp.signInWithBothSockets(server, "13800000070", "Quiet", bob) // the app's start signs in to IM too; the secret chats screen reads its store
        val set = TestApp.reply(PrivateKoulingApi.set("4321"))
        assertTrue(set.msg, set.ok)

        val added = TestApp.reply(SecretConversationApi.secretConversation(true, listOf(bob.userId)))
        assertTrue(added.msg, added.ok)
        assertTrue(added.data!!.privateTime > 0)
        assertEquals(1, server.state.friendship(me.userId, bob.userId)!!.privateConv)

        assertEquals(0, TestApp.reply(SecretConversationApi.checkPrivateKouling("1234")).data)
        assertEquals(1, TestApp.reply(SecretConversationApi.checkPrivateKouling("4321")).data)

        // the secret conversations screen opens; with no secret chat on this device yet it shows its start page
        val screen = Robolectric.buildActivity(SecretConversationActivity::class.java).setup().get()
        TestApp.await { TestApp.views(screen.window.decorView, R.id.btn_confirm).isNotEmpty() }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun thePassphraseSwitchTouchedClearsThePassphrase() {
        val me = TestApp.signIn(server, "13800000072", "Quiet")
        TestApp.connectLs()
        assertTrue(TestApp.reply(PrivateKoulingApi.set("4321")).ok)
        var refreshed: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
        TestApp.await { refreshed != null }
        val page = Robolectric.buildActivity(SecretPwdSettingActivity::class.java).setup().visible().get()
        val switch = page.requireViewById<CheckBox>(R.id.sh_pwd_use)
        assertTrue(!switch.isChecked)
        TestApp.touch(switch)
        TestApp.await { server.state.users[me.userId]!!.privatePassword.isEmpty() }
        assertTrue(switch.isChecked)
    }

    /** A secret chat pushed by a friend (msgType 10929) while the passphrase page shows leaves that page up: the list stays hidden. */
    @Test
    fun aSecretChatArrivingKeepsThePassphrasePageUp() {
        val bob = StubClient(server, "13800000074").signIn("Bob")
        bob.close()
        val me = TestApp.signInWithBothSockets(server, "13800000073", "Quiet", bob)
        assertTrue(TestApp.reply(PrivateKoulingApi.set("4321")).ok)
        assertTrue(TestApp.reply(SecretConversationApi.secretConversation(true, listOf(bob.userId))).ok)
        var refreshed: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
        TestApp.await { refreshed != null }
        IMFriendsManager.getInstance().saveFriendData(bob.userId)
        TestApp.await { IMFriendsManager.getInstance().isSecretFriend(bob.userId) }

        val root = Robolectric.buildActivity(SecretConversationActivity::class.java).setup().get().window.decorView
        TestApp.await { TestApp.views(root, R.id.et_input).isNotEmpty() }
        val arrived = object {
            var seen = false
            @Subscribe(threadMode = ThreadMode.MAIN) fun on(e: EventRefreshSecret) { seen = true }
        }
        EventBusUtils.register(arrived)
        val rec = obj("UserInfo" to StubViews.friend(server.state, me.userId, server.state.users[bob.userId]!!), "Type" to 1)
        server.pushIm(me.userId, 5, obj("id" to bob.userId.toString(), "token" to "", "msgType" to 10929, "data" to obj(
            "senderid" to bob.userId.toString(), "msg" to rec.toString(), "token" to "", "date" to System.currentTimeMillis())).toString())
        TestApp.await { arrived.seen }
        EventBusUtils.unregister(arrived)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the passphrase page is gone", TestApp.views(root, R.id.et_input).isNotEmpty())
        assertTrue("the secret list shows", TestApp.views(root, R.id.tv_secret_title).isEmpty())
    }
}
