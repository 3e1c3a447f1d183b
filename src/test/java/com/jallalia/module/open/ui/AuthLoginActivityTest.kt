/*
 * Tests the open-platform paths against the stub server. The first test covers consent:
 * AuthActivity receives another app's request and opens AuthLoginActivity. Touching the auth
 * button then sends a result to the partner package, carrying an auth code the server issued for
 * this user. The second test checks that an unknown app key is refused both by the key check and
 * by authorize. The third test checks that a union pay order is created but stays unpaid, and that
 * an order naming another open id is refused.
 */
package com.jallalia.module.open.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.jallalia.lib.bean.BeanAuthRes
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.open.R
import com.jallalia.module.open.bean.BeanAuthSDK
import com.jallalia.module.open.http.OpenApi
import com.jallalia.module.open.utils.DevVerifiUtils
import com.jallalia.module.open.utils.MUnionUtil
import com.jallalia.module.share.ui.AuthActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubOpenApp

/** Another app signs its user in through this app (OAuth): consent screen, auth code issued by the server. */
@RunWith(RobolectricTestRunner::class)
class AuthLoginActivityTest {

    private val server = TestApp.server()

    /**
     * Registers a partner app in the stub state under its key, with a fixed display name and the
     * given package.
     */
    private fun register(key: String, pkg: String) = StubOpenApp(key, "Partner Game", "", pkg)
        .also { synchronized(server.state) { server.state.openApps[key] = it } }

    @Test
    fun anotherAppGetsAnAuthCodeOnConsent() {
        val me = TestApp.signIn(server, "13800000322", "Opener")
        TestApp.connectLs()
        val app = RuntimeEnvironment.getApplication()
        // The IM lifecycle is created and told about the signed-in account before the request
        // arrives, so the consent flow runs with the user logged in.
        IMLifecycle().onCreate(app)
        IMLifecycle().onAccountLogin(me.userId)
        TestApp.routeFromThisApp()
        // The key includes the user id, so tests that share the stub state do not register the
        // same key twice.
        val partner = register("partner${me.userId}", "com.example.partner")

        // The other app's SDK opens AuthActivity with ?p=<its request>; that opens the consent screen.
        val request = Gson().toJson(BeanAuthSDK(an = "Partner Game", ak = partner.appKey, sv = "1.0", ap = partner.packageName, state = "s-42"))
        // The request travels as JSON in the p query parameter, URL-encoded so the braces and
        // quotes survive Uri parsing.
        Robolectric.buildActivity(AuthActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("partner://auth?p=" + Uri.encode(request)))).setup()
        var next: Intent? = null
        // Polling takes each queued intent off the queue until one appears, waiting at most the
        // longer limit passed here.
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(AuthLoginActivity::class.java.name, next!!.component!!.className)

        val screen = Robolectric.buildActivity(AuthLoginActivity::class.java, next).setup().get()
        assertEquals("Partner Game", screen.findViewById<TextView>(R.id.tv_app_name)!!.text.toString())
        screen.findViewById<Button>(R.id.bt_auth)!!.performClick()
        var back: Intent? = null
        TestApp.await(20) { back = shadowOf(app).nextStartedActivity; back != null }
        assertEquals(partner.packageName, back!!.component!!.packageName)

        // The result reaches the partner as JSON in the res extra; code 0 and the state echoed
        // back as s-42 are checked next.
        val res = Gson().fromJson(back!!.getStringExtra("res"), BeanAuthRes::class.java)
        assertEquals(0, res.code)
        assertEquals("s-42", res.state)
        // Looking the returned code up in the partner's issued codes shows that the server issued
        // it, not the client.
        val issued = synchronized(server.state) { partner.codes[res.authCode] }
        assertNotNull("the code was not issued by the server", issued)
        assertEquals(me.userId, issued!!.user)
        assertTrue(screen.isFinishing)
        // Daily-use reports arrive after the result is sent, so this waits until the user's id
        // appears in one of the partner's day sets.
        TestApp.await { synchronized(server.state) { partner.dau.values.any { me.userId in it } } } // the daily use it reports
    }

    @Test
    fun unknownAppKeyIsRefused() {
        val me = TestApp.signIn(server, "13800000323", "Careful")
        TestApp.connectLs()
        var check: Int? = null
        // Both calls get the same unknown key, and each must report code 301.
        DevVerifiUtils.getInstance().checkAppKey("nosuchapp") { code, _ -> check = code }
        var refused: Int? = null
        OpenApi.authorize("nosuchapp", "1.0", null).subscribeRes(onFailure = { code, _, _ -> refused = code }) { refused = 200 }
        TestApp.await { check != null && refused != null }
        assertEquals(301, check)
        assertEquals(301, refused)
        // No registered app may hold a code for this user after the refusals.
        synchronized(server.state) { assertTrue(server.state.openApps.values.none { a -> a.codes.values.any { it.user == me.userId } }) }
    }

    @Test
    fun unionPrePayStaysUnpaid() {
        val me = TestApp.signIn(server, "13800000324", "Player")
        TestApp.connectLs()
        val game = register("game${me.userId}", "com.example.game")
        var code: String? = null
        // Authorizing first makes the server assign this user an open id for the game, which the
        // order below must name.
        OpenApi.authorize(game.appKey, "1.0", null).subscribeRes(onFailure = { _, m, _ -> code = "failed: $m" }) { code = it.code }
        TestApp.await { code != null }
        val openId = synchronized(server.state) { game.openIds[me.userId] }!!

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // total_fee is 600, so the stored order must hold 600 cents; the signature and nonce are
        // fixed test values.
        val order = """{"app_id":"${game.appKey}","open_id":"$openId","timestamp":1,"nonce":"n","signature":"x","total_fee":600,"title":"Gems"}"""
        var paid: MUnionUtil.PayResult? = null
        MUnionUtil.getInstance().pay(activity, order) { paid = it }
        TestApp.await { paid != null }
        assertEquals(200, paid!!.code)
        // Status ING with code 200 means the order exists but is still in progress; the stored
        // order must not be marked paid.
        assertEquals("ING", paid!!.status)
        val o = synchronized(server.state) { server.state.orders[paid!!.orderId] }!!
        assertEquals(600L, o.cents)
        assertFalse(o.paid)

        var wrong: MUnionUtil.PayResult? = null
        // The same order with a different open id must be refused with code 304.
        MUnionUtil.getInstance().pay(activity, order.replace(openId, "someoneelse")) { wrong = it }
        TestApp.await { wrong != null }
        assertEquals(304, wrong!!.code)
    }
}
