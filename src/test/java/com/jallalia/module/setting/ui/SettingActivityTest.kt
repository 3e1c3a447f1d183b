package com.jallalia.module.setting.ui

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.SPUtils
import com.hjq.language.MultiLanguages
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.R
import com.jallalia.module.setting.ui.version.VersionDetailActivity
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.testing.TestApp
import com.jcodecraeer.xrecyclerview.XRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubCodec.obj
import java.util.Locale

/**
 * The settings' version history (app/version/list) opens from the settings and lists the released versions; a row
 * opens that version's notes. On a phone the rows scroll, down to the last one, Log out, which signs out.
 * A language picked in the general settings (UniversalActivity) is still the app's after the app starts again.
 */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val server = TestApp.server()

    @Test
    fun versionHistoryListsReleasesAndOpensOne() {
        server.state.versions.add(obj("id" to 3, "type" to 1, "version_meta" to obj("outer_version_code" to "2.4.0",
            "version_info" to "<p>Faster sign-in</p>", "release_time" to 1_700_000_000_000L)))
        TestApp.signIn(server, "13800001854", "Ver")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.requireViewById<CusUserItem>(R.id.item_version_list).performClick()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(VersionListActivity::class.java.name, next.component!!.className)

        val list = Robolectric.buildActivity(VersionListActivity::class.java, next).setup().get()
        // the loading view stands in the list's place until the releases come
        TestApp.await { list.findViewById<XRecyclerView>(R.id.xRecyclerView)?.let { rows -> (0 until rows.childCount).any { rows.getChildAt(it) is CusUserItem } } == true }
        val rows = list.requireViewById<XRecyclerView>(R.id.xRecyclerView)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is CusUserItem } as CusUserItem
        assertTrue(row.getField(), row.getField().contains("2.4.0"))
        row.performClick()
        val notes = Robolectric.buildActivity(VersionDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(notes.requireViewById<CusAppActionLayout>(R.id.caal).getTitle().text.contains("2.4.0"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun logOutIsReachedByScrollingOnAPhoneAndSignsOut() {
        val me = TestApp.signIn(server, "13800001855", "Out")
        TestApp.signInIm(me)
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val settings = screen.get()
        val logout = settings.requireViewById<View>(R.id.bt_logout)
        assertFalse("the last row starts below the screen", logout.getGlobalVisibleRect(Rect()))
        val rows = logout.parent.parent as ScrollView
        rows.scrollTo(0, rows.getChildAt(0).height)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Rect()
        assertTrue(logout.getGlobalVisibleRect(shown) && shown.height() == logout.height && logout.height > 0)
        TestApp.touch(logout)
        TestApp.await { settings.supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        TestApp.await(20) { synchronized(server.state) { me.token !in server.state.tokens } && !UserInfoUtils.getInstance().isLogin() }
        screen.pause().stop().destroy()
    }

    @Test
    fun aPickedLanguageStaysAfterTheAppStartsAgain() {
        TestApp.signInWithBothSockets(server, "13800001856", "Lang")
        val app = RuntimeEnvironment.getApplication()
        try {
            val universal = Robolectric.buildActivity(UniversalActivity::class.java).setup().visible().get()
            TestApp.touch(universal.requireViewById<CusUserItem>(R.id.item_multi_language))
            TestApp.await { universal.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
            val list = universal.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            TestApp.touch(TestApp.views(list, R.id.tv_item).first { (it as TextView).text.toString() == "繁體中文" })
            // the app goes back to its main screen in the new language
            TestApp.await { universal.isFinishing }

            // the app starts again: its Application sets the language up (BaseApp.onCreate)
            IntlUtils.init(app)
            val again = Robolectric.buildActivity(UniversalActivity::class.java).setup().visible().get()
            assertEquals("繁體中文", again.requireViewById<CusUserItem>(R.id.item_multi_language).getValue())
            assertEquals(Locale.TRADITIONAL_CHINESE, IntlUtils.appLocale)
        } finally {
            // the choice outlives the test in the cached preferences (SPUtils keeps them for the JVM): later tests follow the system again
            SPUtils.getInstance("language_settings").clear()
            MultiLanguages.clearAppLanguage(app)
            IntlUtils.init(app)
        }
    }
}
