package com.jallalia.module.im.presenter

import android.os.Looper
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The important-messages list read from the signed-in user's store and handed to its screen. */
@RunWith(RobolectricTestRunner::class)
class ImportantThingPresentTest {

    private val server = TestApp.server()

    /** The screen is told the result on the main thread, though the store is read in the background. */
    @Test
    fun resultReachesTheScreenOnTheMainThread() {
        val me = TestApp.signIn(server, "13800000962", "Keeper")
        TestApp.routeFromThisApp()
        IMLifecycle().onCreate(RuntimeEnvironment.getApplication())
        IMLifecycle().onAccountLogin(me.userId)
        var onMain: Boolean? = null
        val presenter = ImportantThingPresent()
        presenter.mView = object : ImportantThingContract.View {
            override fun renderLaterList(list: List<BeanImportant>) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
            }

            override fun renderLaterFail() {
                onMain = Looper.myLooper() == Looper.getMainLooper()
            }
        }
        presenter.getImportantThing()
        TestApp.await(20) { onMain != null }
        assertEquals(true, onMain)
    }
}
