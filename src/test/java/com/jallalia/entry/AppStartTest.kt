package com.jallalia.entry

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.cons.ServerEndpoint
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusUserItem2
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.testing.TestApp
import com.tencent.mars.xlog.Mloger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import java.io.File
import java.net.ServerSocket

/**
 * The app starts from its own Application and launcher; with nobody signed in, the launcher goes on to sign-in
 * (once); a signed-in user gets the main shell, whose tabs show their content and open their screens. A second start
 * without the cloud reads the server list the first one saved.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun launcherLeadsANewUserToSignIn() {
        TestApp.server()
        TestApp.online()
        TestApp.routeFromThisApp()
        assertTrue(app is BaseApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // the splash waits 500 ms on the main looper, then the cloud IP list comes from the server
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        TestApp.await { splash.isFinishing }
        assertNull(shadowOf(app).nextStartedActivity)

        // the phone's storage is mounted at start: the app's folder and the log it writes are in the run's
        // own (Robolectric's temporary) directories, none at the machine's root (/Life)
        Mloger.e("started")
        val own = RuntimeEnvironment.getTempDirectory().basePath.parent.toString()
        for (dir in listOf(SDCacheHelper.getInstance().saveFilePath, Mloger.getLogFilePath())) assertTrue(dir, dir.startsWith(own) && File(dir).isDirectory)
        assertTrue(File(Mloger.getLogFilePath()).list()!!.isNotEmpty())
    }

    @Test
    fun launcherOpensTheTabsOfASignedInUser() {
        val server = TestApp.server()
        val bob = StubClient(server, "13800170002").signIn("Bob")
        bob.close()
        val me = TestApp.signIn(server, "13800170001", "Tabs")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, awaitStarted(MainActivity::class.java.name)).setup().get()
        val tabs = main.requireViewById<LinearLayout>(R.id.ll_main_tab)

        tabs.getChildAt(1).performClick()
        var friend: View? = null
        TestApp.await(20) { friend = withText(main.window.decorView, "Bob"); friend != null }
        while (friend!!.id != R.id.cusItem) friend = friend!!.parent as View
        TestApp.tap(friend!!)
        assertEquals(bob.userId, awaitStarted("com.jallalia.module.im.ui.contact.NewContactInfoActivity").extras!!.get("extraId"))

        tabs.getChildAt(2).performClick()
        TestApp.await { main.findViewById<View>(R.id.item_setting) != null }
        // each row names what it opens: from the code (favourites, sign-in, settings) or from its layout
        assertEquals(listOf("Wallet", "Favorites", "Daily check-in", "Fraud report", "Service provider", "About", "Settings"),
            listOf(R.id.item_wallet, R.id.item_favorite, R.id.item_sign_in, R.id.item_anti_fraud_complaints, R.id.item_company,
                R.id.item_about, R.id.item_setting).map { main.findViewById<CusUserItem2>(it).getFieldView().text.toString() })
        mapOf(
            R.id.item_favorite to "com.jallalia.module.im.ui.favorite.FavoriteActivity",
            R.id.item_sign_in to "com.jallalia.module.im.ui.sign.SignActivity",
            R.id.item_anti_fraud_complaints to "com.jallalia.module.im.ui.complaint.AntiFraudComplaintsActivity",
            R.id.item_company to "com.jallalia.module.login.ui.login.WebDefActivity",
            R.id.item_about to "com.jallalia.module.setting.ui.about.AboutActivity",
            R.id.item_setting to "com.jallalia.module.setting.ui.SettingActivity",
            R.id.iv_qrcode to "com.jallalia.module.user.ui.UserScanActivity",
        ).forEach { (row, screen) ->
            TestApp.tap(main.findViewById(row))
            awaitStarted(screen)
        }
    }

    /** The first start saves the cloud's server list; a second start without the cloud reads it (SplashActivity.checkLogin). */
    @Test
    fun aSecondStartReadsTheServerListTheFirstSaved() {
        val server = TestApp.server()
        TestApp.online()
        TestApp.routeFromThisApp()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        awaitStarted(LoginActivity::class.java.name)
        val cloud = ServerEndpoint.cloudServices
        ServerEndpoint.cloudServices = mutableListOf("http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/files")
        ServerEndpoint.sassServices.clear()
        try {
            Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
            awaitStarted(LoginActivity::class.java.name)
            assertEquals(listOf(server.url), ServerEndpoint.sassServices)
        } finally {
            ServerEndpoint.cloudServices = cloud
        }
    }

    private fun awaitStarted(name: String): Intent {
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(name, next!!.component?.className)
        return next!!
    }

    private fun withText(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { withText(v.getChildAt(it), text) }
        else -> null
    }
}
