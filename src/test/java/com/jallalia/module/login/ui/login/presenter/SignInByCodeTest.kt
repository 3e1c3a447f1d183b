package com.jallalia.module.login.ui.login.presenter

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.login.R
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.module.login.ui.login.LoginButtonListFragment
import com.jallalia.module.login.ui.login.LoginPhoneFragment
import com.jallalia.module.login.ui.login.LoginVerifyServerIdFragment
import com.jallalia.module.login.ui.login.RegisterButtonListFragment
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.ui.SettingActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient

/**
 * Sign-in by phone and SMS code as the login screen drives it: the code is asked for (user/newCode), the
 * presenter signs in (user/newLoginV1), keeps the token, loads the profile and, as the new user has no nickname
 * yet, sends them on to complete it; a wrong code is refused. On the sign-in page, the code the server sends, typed
 * alone, signs a user in. The sign-in and register code pages name their get-code button before it is first tapped.
 */
@RunWith(RobolectricTestRunner::class)
class SignInByCodeTest {

    private val server = TestApp.server()

    private class Screen : RetrofitContract.View {
        var result: String? = null
        override fun rederLoginCheck(msg: String) {}
        override fun renderLoginFail(type: Int, code: Int, msg: String) { result = "fail $code" }
        override fun renderLoginSuss() { result = "signed in" }
        override fun renderRegisterInfo(phone: String?) { result = "complete profile" }
        override fun renderBtnEnable() {}
    }

    private fun signIn(phone: String, code: String): String {
        val screen = Screen()
        RetrofitPresenter().apply { attachView(screen); onCreated(); onStart() }.subLoginInfo(phone, code, null, "86")
        TestApp.await { screen.result != null }
        return screen.result!!
    }

    @Test
    fun newUserSignsInWithCodeAndIsSentToProfile() {
        TestApp.pointAt(server)
        val phone = "13800000003"
        var sent: Int? = null
        VerifyCodeApi.getInstance().newCode(phone, 0, "86", null).subscribeBase({ code, _, _ -> sent = code }) { sent = 200 }
        TestApp.await { sent != null }
        assertEquals(200, sent)
        val code = server.state.lastCode(phone)!!

        assertEquals("fail 400", signIn(phone, if (code == "000000") "111111" else "000000"))
        assertEquals("complete profile", signIn(phone, code))
        assertEquals(phone, server.state.userOf(UserInfoUtils.getInstance().tokenId)!!.phone)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun rightCodeTypedAloneSignsInOnTheSignInPage() {
        val phone = "13800000441"
        StubClient(server, phone).signIn("Dora").close()
        TestApp.pointAt(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("extraType", LoginActivity.LOGIN_PHONE_CODE_NEW)).setup().get()
        login.requireViewById<EditText>(R.id.et_phone).setText(phone)
        val signIn = login.requireViewById<TextView>(R.id.bt_login)
        TestApp.await { !signIn.isEnabled } // the number is checked as registered; Sign in waits for the code
        TestApp.touch(login.requireViewById(R.id.tv_verification_code))
        TestApp.await { server.state.lastCode(phone) != null }
        login.requireViewById<EditText>(R.id.et_verification_code).setText(server.state.lastCode(phone))
        TestApp.await { signIn.isEnabled }
        TestApp.touch(signIn)
        TestApp.await { server.state.userOf(UserInfoUtils.getInstance().tokenId)?.phone == phone }
    }

    /**
     * Signs the registered user in on the code page with touches, opens the tabs that the page starts and touches
     * Contacts, which lists the friend.
     */
    private fun signInOnTheCodePageAndFindOnContacts(phone: String, friend: String): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("extraType", LoginActivity.LOGIN_PHONE_CODE_NEW)).setup().get()
        login.requireViewById<EditText>(R.id.et_phone).setText(phone)
        val signIn = login.requireViewById<TextView>(R.id.bt_login)
        TestApp.await { !signIn.isEnabled }
        TestApp.touch(login.requireViewById(R.id.tv_verification_code))
        TestApp.await { server.state.lastCode(phone) != null }
        login.requireViewById<EditText>(R.id.et_verification_code).setText(server.state.lastCode(phone))
        TestApp.await { signIn.isEnabled }
        TestApp.touch(signIn)
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()
        TestApp.touch(main.requireViewById<LinearLayout>(R.id.ll_main_tab).getChildAt(1))
        TestApp.await(20) { TestApp.views(main.window.decorView, R.id.btv_item_name).any { (it as TextView).text.toString() == friend } }
        return main
    }

    /** The tabs that the sign-in page opens connect the long-service socket, which brings the friends. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun signedInOnTheCodePageTheContactsTabListsAFriend() {
        val bob = StubClient(server, "13800000443").signIn("Bob").also { it.close() }
        val phone = "13800000442"
        val me = TestApp.signIn(server, phone, "Lena") // registers her; an earlier test's sessions end
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.routeFromThisApp()
        signInOnTheCodePageAndFindOnContacts(phone, "Bob")
    }

    /** After Log out in the settings, the next user's sign-in opens the long-service socket for them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun afterLogOutTheNextUsersContactsTabListsTheirFriend() {
        val carol = StubClient(server, "13800000445").signIn("Carol").also { it.close() }
        val ann = StubClient(server, "13800000446").signIn("Ann").also { it.close() }
        server.state.makeFriends(ann.userId, StubClient(server, "13800000447").signIn("Bob").also { it.close() }.userId)
        val me = TestApp.signIn(server, "13800000444", "Lena")
        server.state.makeFriends(me.userId, carol.userId)
        TestApp.routeFromThisApp()
        signInOnTheCodePageAndFindOnContacts("13800000444", "Carol")
        logOut(Robolectric.buildActivity(SettingActivity::class.java).setup().get())
        val main = signInOnTheCodePageAndFindOnContacts(ann.phone, "Bob")
        assertTrue(TestApp.views(main.window.decorView, R.id.btv_item_name).none { (it as TextView).text.toString() == "Carol" })
    }

    /** The screen of this class that the app started last. */
    private fun started(screen: Class<*>): Intent {
        var next: Intent? = null
        TestApp.await { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next?.component?.className == screen.name }
        return next!!
    }

    /** Touches Log out in the settings and OK in its dialog; returns the sign-in screen that the app opens then. */
    private fun logOut(settings: SettingActivity): Intent {
        val logout = settings.requireViewById<View>(R.id.bt_logout)
        (logout.parent.parent as ScrollView).apply { scrollTo(0, getChildAt(0).height) }
        TestApp.touch(logout)
        TestApp.await { settings.supportFragmentManager.fragments.any { it is DialogFragment } }
        TestApp.touch(settings.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView().findViewById(R.id.tv_confirm))
        TestApp.await(20) { !UserInfoUtils.getInstance().isLogin() }
        return started(LoginActivity::class.java)
    }

    /** A user who signed in before logs out (Me, Settings) and touches Continue: one sign-in page shows and answers. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun afterLogOutAndContinueOneSignInPageShowsAndAnswersATouch() {
        val bob = StubClient(server, "13800000449").signIn("Bob").also { it.close() }
        server.state.makeFriends(TestApp.signIn(server, "13800000448", "Lena").userId, bob.userId)
        TestApp.routeFromThisApp()
        signInOnTheCodePageAndFindOnContacts("13800000448", "Bob")
        val app = RuntimeEnvironment.getApplication() // she starts the app again from its launcher
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()
        TestApp.touch(main.requireViewById<LinearLayout>(R.id.ll_main_tab).getChildAt(2))
        val setting = main.requireViewById<View>(R.id.item_setting)
        (setting.parent.parent as NestedScrollView).apply { scrollTo(0, getChildAt(0).height) }
        TestApp.touch(setting)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, started(SettingActivity::class.java)).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, logOut(settings)).setup().get()
        val idPage = login.supportFragmentManager.fragments.filterIsInstance<LoginVerifyServerIdFragment>().single().requireView()
        idPage.findViewById<EditText>(R.id.et_server_id).setText(server.state.serverId)
        // a person's pace: within 5 s (wall clock) of the config load at the IM sign-in, Continue would not load the
        // config again, which Log out dropped (SassConfigHelper.getConfig), and would stop on this page
        Thread.sleep(5000)
        TestApp.touch(idPage.findViewById(R.id.bt_login))
        fun pages() = login.supportFragmentManager.fragments.filter { it.id == R.id.fragment_container && it.isVisible }
        TestApp.await { pages().any { it is LoginButtonListFragment } }
        assertEquals(listOf(LoginButtonListFragment::class.java), pages().map { it.javaClass })
        TestApp.touch(pages().single().requireView().findViewById(R.id.bt_login))
        TestApp.await { pages().singleOrNull() is RegisterButtonListFragment }
    }

    /** The system back key on the phone sign-in page (LOGIN_SMS) takes the user back to the server id page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun backKeyOnThePhoneSignInPageShowsTheServerIdPage() {
        TestApp.pointAt(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("extraType", LoginActivity.LOGIN_SMS)).setup().visible().get()
        fun pages() = login.supportFragmentManager.fragments.filter { it.id == R.id.fragment_container && it.isVisible }
        assertEquals(listOf(LoginPhoneFragment::class.java), pages().map { it.javaClass })
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(login.mainLooper).idle()
        assertEquals(listOf(LoginVerifyServerIdFragment::class.java), pages().map { it.javaClass })
        assertTrue(login.requireViewById<EditText>(R.id.et_server_id).isShown)
    }

    @Test
    fun codePagesShowTheGetCodeButtonText() {
        TestApp.pointAt(server)
        listOf(LoginActivity.LOGIN_PHONE_CODE_NEW, LoginActivity.REGISTER_PHONE_CODE_NEW).forEach { page ->
            val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("extraType", page)).setup().get()
            assertEquals("Send code", login.requireViewById<TextView>(R.id.tv_verification_code).text.toString())
        }
    }
}
