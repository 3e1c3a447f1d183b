/*
 * Opens the password page in set mode through PwdActivity.go and takes the started intent back
 * from the application's shadow. It asserts that the phone, code, send-code and forgot rows are
 * hidden, and that the old, new and confirm fields are shown with real height before typing into
 * them. Confirming stores the new hash and finishes the page, and the activity is then taken down
 * through its lifecycle.
 */
package com.jallalia.module.setting.ui.pwd

import android.view.View
import android.widget.EditText
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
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

/**
 * The password page shows the rows of its mode and hides the others with their fields (the rows held none);
 * changing a set password (the security page's mode 2) asks for the old one, not for the phone or a code.
 */
@RunWith(RobolectricTestRunner::class)
class PwdActivityTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun changingThePasswordShowsTheOldPasswordRowOnlyAndSavesIt() {
        val me = TestApp.signIn(server, "13800002401", "Rows")
        synchronized(server.state) { server.state.users[me.userId]!!.passwordMd5 = EncryptUtils.encryptMD5ToString("oldpass12").lowercase() }
        val app = RuntimeEnvironment.getApplication()
        // go starts the activity from the application context, so the intent is read from the
        // application's shadow rather than from an activity's.
        PwdActivity.go(app, PwdActivity.TYPE_SET)
        val screen = Robolectric.buildActivity(PwdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = screen.get()
        // Each hidden row is named by its resource entry name in the failure message, so a wrongly
        // shown row is easy to identify.
        for (hidden in listOf(R.id.et_phone, R.id.et_code, R.id.verifyCodeBtn, R.id.tv_forgot)) {
            assertFalse(page.resources.getResourceEntryName(hidden), page.requireViewById<View>(hidden).isShown)
        }
        // A field that is present but collapsed or hidden would still accept setText, so
        // visibility and a non-zero height are asserted first.
        fun type(id: Int, text: String) = page.requireViewById<EditText>(id).run {
            assertTrue(page.resources.getResourceEntryName(id), isShown && height > 0)
            setText(text)
        }
        type(R.id.et_old_pwd, "oldpass12")
        type(R.id.et_new_pwd, "newpass123")
        type(R.id.et_confirm_pwd, "newpass123")
        TestApp.touch(page.requireViewById(R.id.bt_confirm))
        TestApp.await { page.isFinishing }
        assertEquals(EncryptUtils.encryptMD5ToString("newpass123").lowercase(), server.state.users[me.userId]!!.passwordMd5)
        // The activity is paused, stopped and destroyed so it does not outlive this test.
        screen.pause().stop().destroy()
    }
}
