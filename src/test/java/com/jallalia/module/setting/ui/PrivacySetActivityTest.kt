/*
 * Signs in, connects the LS socket and opens the privacy screen. It waits until the privacy JSON
 * is cached in UserInfoUtils, then toggles the group-invite switch. It checks the change both in
 * the cached JSON and in the user's stored settings on the server.
 */
package com.jallalia.module.setting.ui

import android.widget.CompoundButton
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The privacy screen reads /privacy/Query over the LS socket and turns group-invite checking (off at first) on by /privacy/Jga. */
@RunWith(RobolectricTestRunner::class)
class PrivacySetActivityTest {

    private val server = TestApp.server()

    @Test
    fun switchShowsServerValueAndSavesItsChange() {
        val me = TestApp.signIn(server, "13800000024", "Priv")
        TestApp.connectLs()
        val activity = Robolectric.buildActivity(PrivacySetActivity::class.java).setup().get()
        val switch = activity.requireViewById<CompoundButton>(R.id.swGroupInviteVerify)
        // The switch's state is only meaningful once the query reply has filled the cached privacy
        // string.
        TestApp.await { UserInfoUtils.getInstance().privacyPermission.isNotEmpty() }
        assertFalse(switch.isChecked)
        assertEquals(activity.getString(R.string.setting_item_group_invite_verify), switch.text.toString())
        switch.performClick()
        // Waits for both conditions, because the switch is disabled while the save is in flight
        // and the cache updates only on its reply.
        TestApp.await { switch.isEnabled && UserInfoUtils.getInstance().privacyPermission.contains("\"group_auth\":1") }
        // The server keeps privacy as a JSON object under the user's settings.
        val stored = server.state.users[me.userId]!!.settings["privacy"]!!.asJsonObject
        assertEquals(1, stored.get("group_auth").asInt)
    }
}
