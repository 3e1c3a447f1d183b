/*
 * Signs in, opens the album settings and clicks the password row, then builds the password screen
 * from the intent that settings started. The same six digits are clicked twice on the number keys,
 * and the test waits until the server's record for this user holds the MD5 of those digits.
 */
package com.jallalia.encryptalbum.ui.setting

import android.os.Looper
import android.widget.TextView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The album password is set from the album settings by typing it twice on the number keys; the server keeps its MD5. */
@RunWith(RobolectricTestRunner::class)
class AlbumSettingActivityTest {

    private val server = TestApp.server()

    /**
     * Indexed by digit, so keys[d] is the key for d; for example '4' - '0' is 4, which gives
     * tvNum4.
     */
    private val keys = intArrayOf(R.id.tvNum0, R.id.tvNum1, R.id.tvNum2, R.id.tvNum3, R.id.tvNum4,
        R.id.tvNum5, R.id.tvNum6, R.id.tvNum7, R.id.tvNum8, R.id.tvNum9)

    @Test
    fun albumPasswordTypedOnTheNumberKeys() {
        val me = TestApp.signIn(server, "13800001852", "Album")
        TestApp.connectLs()
        val settings = Robolectric.buildActivity(AlbumSettingActivity::class.java).setup().get()
        settings.requireViewById<CusUserItem>(R.id.item_pwd).performClick()
        // The started intent is passed on, so the password screen gets whatever extras settings
        // put on it.
        val pwd = Robolectric.buildActivity(AlbumPwdActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        TestApp.await { pwd.findViewById<TextView>(R.id.tvNum2) != null }
        // The first round enters the code and the second confirms it.
        repeat(2) {
            "246810".forEach { pwd.requireViewById<TextView>(keys[it - '0']).performClick() }
            // 300 ms is longer than that 200 ms delay, so each round's code is reported before the
            // next round's digits arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the dots report a full code 200 ms on
        }
        // The MD5 is lower-cased here because the server's stored form is compared as lower-case
        // hex.
        TestApp.await { server.state.users[me.userId]!!.albumPwdMd5 == EncryptUtils.encryptMD5ToString("246810").lowercase() }
    }
}
