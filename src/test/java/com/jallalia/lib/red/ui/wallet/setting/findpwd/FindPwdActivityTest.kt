package com.jallalia.lib.red.ui.wallet.setting.findpwd

import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.red.R
import com.jallalia.testing.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Finding the pay password: the first step has the server check what the user enters and tells a refusal. */
@RunWith(RobolectricTestRunner::class)
class FindPwdActivityTest {

    private val server = TestApp.server()

    /** A value the server refuses shows the server's message instead of leaving the step silent. */
    @Test
    fun aRefusedValueIsTold() {
        val me = TestApp.signIn(server, "13802000220", "Forgetful")
        me.connect()
        me.openWallet()
        me.close()
        TestApp.connectLs()
        val controller = Robolectric.buildActivity(FindPwdActivity::class.java).setup().visible()
        val screen = controller.get()
        screen.requireViewById<EditText>(R.id.et_identify).setText("110101197707073459")
        // ToastUtil drops a toast within the long-press timeout of the one before it
        Thread.sleep(ViewConfiguration.getLongPressTimeout().toLong())
        TestApp.tap(screen.requireViewById(R.id.btn_next))
        TestApp.await {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
                ?.startsWith("wrong pay password") == true
        }
        controller.pause().stop().destroy()
    }
}
