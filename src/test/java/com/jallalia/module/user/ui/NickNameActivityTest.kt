package com.jallalia.module.user.ui

import android.widget.EditText
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.user.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J22: the nickname screen shows the cached name, saves a new one through user/update and updates the cache. */
@RunWith(RobolectricTestRunner::class)
class NickNameActivityTest {

    private val server = TestApp.server()

    @Test
    fun blankNameCantBeSavedAndNewNameReachesServerAndCache() {
        val me = TestApp.signIn(server, "13800000022", "Old")
        val activity = Robolectric.buildActivity(NickNameActivity::class.java).setup().get()
        val edit = activity.requireViewById<EditText>(R.id.et_nick)
        val save = activity.requireViewById<CusActionBar>(R.id.cusActionBar).more
        assertEquals("Old", edit.text.toString())
        edit.setText("   ")
        assertFalse(save.isEnabled)
        edit.setText("New Name")
        save.performClick()
        TestApp.await { activity.isFinishing }
        assertEquals("New Name", server.state.users[me.userId]!!.nickname)
        assertEquals("New Name", UserInfoUtils.getInstance().userInfo!!.nickname)
    }
}
