package com.jallalia.module.setting.ui.safe.screenpwd

import android.app.Activity
import android.os.Looper
import android.widget.CompoundButton
import android.widget.TextView
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.R
import com.jallalia.module.setting.ui.safe.SafeActivityV2
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdForegroundListener
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app lock by number is set from the security screen by typing a code twice on the number keys; it holds
 * once the Chats list has loaded, is asked for on coming back after the lock time, and unlocks only with that code.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenPwdActivityTest {

    private val server = TestApp.server()

    private val keys = intArrayOf(R.id.tvNum0, R.id.tvNum1, R.id.tvNum2, R.id.tvNum3, R.id.tvNum4,
        R.id.tvNum5, R.id.tvNum6, R.id.tvNum7, R.id.tvNum8, R.id.tvNum9)

    private fun type(screen: Activity, code: String) {
        code.forEach { screen.requireViewById<TextView>(keys[it - '0']).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the dots report a full code 200 ms on
    }

    /** The lock lives in the app's store for the whole JVM: later tests start without it, as the app's close does. */
    @After
    fun lockOff() = ScreenPwdUtils.cancelScreenPwd()

    @Test
    fun numberLockSetOnItsKeysThenUnlocksOnlyWithItsCode() {
        TestApp.signIn(server, "13800001851", "Lock")
        val security = Robolectric.buildActivity(SafeActivityV2::class.java).setup()
        val safe = security.get()
        safe.requireViewById<CusUserItem>(R.id.item_screen_pwd).performClick()
        val set = Robolectric.buildActivity(ScreenPwdChangeActivity::class.java, shadowOf(safe).nextStartedActivity).setup().get()
        TestApp.await { set.findViewById<TextView>(R.id.tvUseNumberPwd) != null }
        set.requireViewById<TextView>(R.id.tvUseNumberPwd).performClick()
        TestApp.await { set.findViewById<TextView>(R.id.tvNum1) != null }

        type(set, "135790")
        type(set, "135790")
        TestApp.await { ScreenPwdUtils.isScreenPwdEnable() }
        assertEquals(EncryptUtils.encryptMD5ToString("135790"), ScreenPwdUtils.screenPwd())
        assertEquals(1, ScreenPwdUtils.screenPwdType())

        // the Chats list's first read of KefuAccount moves MMKV's root to the user's folder: the lock stays set
        KefuAccount.officalId
        security.pause().resume()
        assertTrue(safe.requireViewById<CompoundButton>(R.id.switch_screen_pwd).isChecked)
        // back in the app after more than the lock time in the background, the lock screen asks for the code
        val appStatus = ScreenPwdForegroundListener()
        appStatus.onBackground(safe)
        ScreenPwdUtils.enterBackgroundStartTime -= ScreenPwdUtils.getScreenLockTime() * 1000L + 1000
        TestApp.routeFromThisApp()
        appStatus.onForeground(safe)
        val app = shadowOf(safe.application)
        TestApp.await { app.peekNextStartedActivity() != null } // ARouter starts it from the main looper
        val lock = Robolectric.buildActivity(ScreenPwdActivity::class.java, app.nextStartedActivity).setup().get()
        TestApp.await { lock.findViewById<TextView>(R.id.tvNum1) != null }
        type(lock, "135791")
        assertEquals(1, ScreenPwdUtils.screenPwdTryCount())
        assertFalse(lock.isFinishing)
        type(lock, "135790")
        TestApp.await { lock.isFinishing }
        assertEquals(0, ScreenPwdUtils.screenPwdTryCount())
    }
}
