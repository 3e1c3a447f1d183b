package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.view.View
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** J14: typing a friend's name into the search screen shows the friend as a result row; the search bar shows no Account/Phone/Email choice there. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val server = TestApp.server()

    @Test
    fun friendIsFoundByName() {
        val bob = StubClient(server, "13800000141").signIn("Bobby")
        bob.close()
        TestApp.signInWithBothSockets(server, "13800000140", "Finder", bob)

        val screen = Robolectric.buildActivity(SearchActivity::class.java, Intent().apply { extraType = "" }).setup().get()
        // the Account/Phone/Email choice belongs to the add-friend search only
        assertEquals(View.GONE, screen.requireViewById<CusActionSearchBar>(R.id.cusActionSearchBar).searchRadio.visibility)
        screen.requireViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText("Bob")
        TestApp.await(20) {
            TestApp.views(screen.window.decorView, R.id.ktv_name).any { (it as QDQQFaceView).text?.toString()?.trim() == "Bobby" }
        }
    }
}
