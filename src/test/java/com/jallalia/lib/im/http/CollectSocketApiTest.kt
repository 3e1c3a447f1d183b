/*
 * Bob signs in only so his user id exists on the server, then disconnects. The keeper stores
 * favourites with him as sender. The first test checks `/collect/query` and then drives
 * `FavoriteActivity`: a long press opens a dialog whose choice shows the multi-select bar, ticking
 * the row and deleting it empties the server list, and the bar hides. The second test stores ten
 * favourites, opens the screen once, and long-presses a row on a second visit. It checks that
 * nothing opened, deletes from the dialog, and checks on a third screen that the deletion held.
 * `@After` clears the favourites cache between tests.
 */
package com.jallalia.lib.im.http

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.favorite.FavoriteActivity
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.testing.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubClient

/** A message kept with /collect/add comes back in the favourites list (/collect/query) and on the favourites screen (its text, no file labels), whose delete bar removes it (/collect/rem). */
@RunWith(RobolectricTestRunner::class)
class CollectSocketApiTest {

    private val server = TestApp.server()

    /** The favourites cache outlives a test (its folder is kept in a static field), and the next test's user would open it. */
    @After
    fun noCachedFavorites() = CollectUtils.clear()

    @Test
    fun collectedMessageIsListedThenRemoved() {
        val bob = StubClient(server, "13800000151").signIn("Bob")
        bob.close()
        TestApp.signIn(server, "13800000150", "Keeper")
        TestApp.connectLs()
        // Stores a text favourite whose JSON `content` is "keep me", with Bob as sender.
        val added = TestApp.reply(CollectSocketApi.collectAdd(bob.userId, "{\"content\":\"keep me\"}", IMElemType.TextNew, 0L))
        assertTrue(added.msg, added.ok)
        // Asks for the first page, up to 10 items. The one favourite must come back with the id
        // returned by the add.
        val list = TestApp.reply(CollectSocketApi.collectQuery(0, 10)).data!!
        assertEquals(listOf(added.data!!.id), list.map { it.id })
        assertEquals(bob.userId, list[0].senderId)
        assertTrue(list[0].content.contains("keep me"))

        // the favourites screen lists it; its menu turns on multi-select, whose bar deletes the checked row
        val screen = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        var content: TextView? = null
        // `singleOrNull` gives null while there are zero or several `tv_content` views, so the
        // wait ends only when exactly one row is shown.
        TestApp.await { content = TestApp.views(screen.window.decorView, R.id.tv_content).singleOrNull() as TextView?; content != null }
        assertEquals("keep me", content!!.text.toString())
        // A text favourite shows no file-name label.
        assertTrue(TestApp.views(screen.window.decorView, R.id.tv_file_name).isEmpty())
        // Climbs the parents from the text view to the view directly inside the RecyclerView,
        // which is the row, and long-clicks it.
        generateSequence(content as View) { it.parent as? View }.first { it.parent is RecyclerView }.performLongClick()
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // `tv_choice` in the dialog switches the screen to multi-select, which shows the
        // `clt_more` bar.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_choice).performClick()
        assertTrue(screen.requireViewById<View>(R.id.clt_more).isShown)
        var box: CheckBox? = null
        // Same single-view wait as above, for the row's check box that multi-select shows.
        TestApp.await { box = TestApp.views(screen.window.decorView, R.id.checkbox).singleOrNull() as CheckBox?; box != null }
        // The click goes to the row, not the box. The next wait proves that a row click ticks its
        // box.
        generateSequence(box as View) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        TestApp.await { TestApp.views(screen.window.decorView, R.id.checkbox).any { (it as CheckBox).isChecked } }
        screen.requireViewById<View>(R.id.tv_del).performClick()
        // Polls the server until the full favourites list is empty or null, so the delete bar's
        // request has gone through.
        TestApp.await { TestApp.reply(CollectSocketApi.collectQueryAll()).data.isNullOrEmpty() }
        // After the delete the multi-select bar is hidden again.
        assertFalse(screen.requireViewById<View>(R.id.clt_more).isShown)
    }

    @Test
    fun aLongPressedFavoriteOpensNothingAndStaysDeleted() {
        val bob = StubClient(server, "13800000153").signIn("Bob")
        bob.close()
        TestApp.signIn(server, "13800000152", "Keeper")
        TestApp.connectLs()
        (1..10).forEach { assertTrue(TestApp.reply(CollectSocketApi.collectAdd(bob.userId, "{\"content\":\"fav $it\"}", IMElemType.TextNew, 0L)).ok) }
        // Reads the text of every `tv_content` view currently on the screen.
        fun shown(screen: FavoriteActivity) = TestApp.views(screen.window.decorView, R.id.tv_content).map { (it as TextView).text.toString() }

        // the first visit keeps the ten favourites; the second shows them again, where a long press offers delete and opens nothing
        val first = Robolectric.buildActivity(FavoriteActivity::class.java).setup()
        TestApp.await { "fav 10" in shown(first.get()) }
        // The first screen is taken through pause, stop and destroy before the second one is
        // built.
        first.pause().stop().destroy()
        val screen = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        TestApp.await { "fav 10" in shown(screen) }
        val row = TestApp.views(screen.window.decorView, R.id.tv_content).first { (it as TextView).text == "fav 10" }
        // The long press is sent through `TestApp.touch` with `longPress = true` rather than
        // `performLongClick`.
        TestApp.touch(generateSequence(row) { it.parent as? View }.first { it.parent is RecyclerView }, longPress = true)
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // `nextStartedActivity` is null only if no activity was started, so the long press must
        // not also count as a tap that opens the favourite.
        assertNull("the long press also opened the favourite", shadowOf(screen).nextStartedActivity)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_del).performClick()
        // The row disappears from this screen once the dialog's delete is pressed.
        TestApp.await { "fav 10" !in shown(screen) }

        val again = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        // Waiting for "fav 9" makes sure the new screen has loaded its list before checking that
        // "fav 10" is absent. The assertion message shows the list that was seen.
        TestApp.await { "fav 9" in shown(again) }
        assertFalse(shown(again).toString(), "fav 10" in shown(again))
    }
}
