/*
 * Tests nickname editing against the stub server. The nickname screen disables saving for a blank
 * name and, on save, writes the name to both the server's user and the UserInfoUtils cache. It
 * refuses a name holding a word from the loaded sensitive-word list. The profile's name row opens
 * ActivityNickNameDialog for a result, and that result is handed back to the profile by hand.
 */
package com.jallalia.module.user.ui

import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.utlis.SensitiveWordManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The nickname screen shows the cached name, saves a new one through user/update and updates the cache; the
 * profile's name row edits the name in its dialog and shows each new name once saved.
 */
@RunWith(RobolectricTestRunner::class)
class NickNameActivityTest {

    private val server = TestApp.server()

    @Test
    fun blankNameCantBeSavedAndNewNameReachesServerAndCache() {
        val me = TestApp.signIn(server, "13800000022", "Old")
        val activity = Robolectric.buildActivity(NickNameActivity::class.java).setup().get()
        val edit = activity.requireViewById<EditText>(R.id.et_nick)
        val save = activity.requireViewById<CusActionBar>(R.id.cusActionBar).more
        // The field starts with "Old", the name given at sign-in.
        assertEquals("Old", edit.text.toString())
        // Whitespace alone counts as blank: three spaces leave save disabled.
        edit.setText("   ")
        assertFalse(save.isEnabled)
        edit.setText("New Name")
        save.performClick()
        // The screen finishing marks the end of the save; only then are the server and the cache
        // checked.
        TestApp.await { activity.isFinishing }
        assertEquals("New Name", server.state.users[me.userId]!!.nickname)
        assertEquals("New Name", UserInfoUtils.getInstance().userInfo!!.nickname)
    }

    /** With a sensitive word set by the operator (app/info/index), a name that holds it is refused with the app's toast. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aNameWithASetSensitiveWordIsRefused() {
        val me = TestApp.signIn(server, "13800000024", "Old")
        // The word list is set on the stub before the manager is initialised, so the manager loads
        // it.
        server.rpc.chat.setWords("words", listOf("badword"))
        val activity = Robolectric.buildActivity(NickNameActivity::class.java).setup().visible().get()
        SensitiveWordManager.getInstance().init(activity)
        // The wait makes sure the list has loaded before the name is tried; otherwise the name
        // could pass unchecked.
        TestApp.await(20) { SensitiveWordManager.getInstance().checkWord("badword") }
        activity.requireViewById<EditText>(R.id.et_nick).setText("My badword")
        TestApp.touch(activity.requireViewById<CusActionBar>(R.id.cusActionBar).more)
        // The message is read from the latest toast's own view, the text view with
        // android.R.id.message.
        assertEquals(activity.getString(R.string.base_word_danger),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
        // The refused name never reaches the server, so "Old" stays.
        assertEquals("Old", server.state.users[me.userId]!!.nickname)
    }

    @Test
    fun profileShowsEachNewNameOnceSaved() {
        val me = TestApp.signIn(server, "13800000023", "Old")
        val profile = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        val row = profile.requireViewById<CusUserItem>(R.id.item_nickname)
        TestApp.await { row.getValue() == "Old" }
        // Two names in a row check that the row updates on each save, not just the first.
        for (name in listOf("First", "Second")) {
            row.performClick()
            val request = shadowOf(profile).nextStartedActivityForResult
            val dialog = Robolectric.buildActivity(ActivityNickNameDialog::class.java, request.intent).setup().get()
            dialog.requireViewById<EditText>(R.id.tv_edit).setText(name)
            TestApp.tap(dialog.requireViewById(R.id.tv_complete))
            // The dialog's result code and intent are passed back to the profile through
            // receiveResult, which fills in for the system's result delivery.
            shadowOf(profile).receiveResult(request.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
            TestApp.await { row.getValue() == name }
            assertEquals(name, server.state.users[me.userId]!!.nickname)
        }
    }
}
