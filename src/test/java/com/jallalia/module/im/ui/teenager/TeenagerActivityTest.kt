/*
 * Exercises TeenagerActivity from three entries. The first is the default page setting a password.
 * The second is the forget page opened by intent extra. The third is the forget link reached from
 * the home page by a user with no phone. The signed-in tests call connectLs and turn the mode on
 * through TeenagerNavViewModel first, then wait for ConfigManager to report it before the activity
 * opens. Views are looked up only after awaiting them, since the pages' views are not there right
 * after setup.
 */
package com.jallalia.module.im.ui.teenager

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jallalia.lib.arouter.TeenagerSettingArgKeys
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.teenager.fragment.viewmodel.TeenagerNavViewModel
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Turning teenager mode on asks for a four-digit password twice; a different second entry is refused. Its forgot
 * password page sends a code to the user's phone by touch; a wrong code is refused and the right one turns the mode off
 * and closes the page.
 */
@RunWith(RobolectricTestRunner::class)
class TeenagerActivityTest {

    private val server = TestApp.server()

    @Test
    fun secondPasswordMustMatchFirst() {
        val activity = Robolectric.buildActivity(TeenagerActivity::class.java).setup().get()
        TestApp.await { activity.findViewById<TextView>(R.id.homeTvSetting) != null }
        TestApp.tap(activity.requireViewById(R.id.homeTvSetting))
        TestApp.await { activity.findViewById<EditText>(R.id.homeSedCode) != null }
        val code = activity.requireViewById<EditText>(R.id.homeSedCode)
        val subtitle = activity.requireViewById<TextView>(R.id.homeTvSubtitle)
        assertEquals(activity.getString(R.string.im_set_independent_password), activity.requireViewById<TextView>(R.id.homeTvTitle).text)
        // Four digits move the page to its confirm step as soon as the text is set, with no submit
        // touch.
        code.setText("1234")
        assertEquals(activity.getString(R.string.im_please_check_again_independent_password), subtitle.text)
        // A mismatching second entry shows the refusal toast and empties the field.
        code.setText("5678")
        assertEquals(activity.getString(R.string.im_twice_input_password_nn_same), ShadowToast.getTextOfLatestToast())
        assertEquals("", code.text.toString())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun forgotPasswordSendsTheCodeByTouchAndTheRightCodeTurnsItOff() {
        TestApp.signIn(server, "13800002711", "Teen")
        TestApp.connectLs()
        // Status 1 turns the mode on with 1234. The wait on ConfigManager makes sure the server
        // answered before the page opens.
        TeenagerNavViewModel().setTeenagerMode("1234", 1)
        TestApp.await { ConfigManager.getInstance().teenagerMod }
        // The Forget action type opens the page straight at its forgot-password step.
        val intent = Intent().putExtra(TeenagerSettingArgKeys.ACTION_TYPE, TeenagerSettingArgKeys.Type.Forget.value)
        val activity = Robolectric.buildActivity(TeenagerActivity::class.java, intent).setup().visible().get()
        TestApp.await { activity.findViewById<View>(R.id.verifyCodeBtn) != null }
        TestApp.touch(activity.requireViewById(R.id.verifyCodeBtn))
        // lastCode reads the code the stub server sent to that phone, which shows the touch
        // reached the server.
        TestApp.await { server.state.lastCode("13800002711") != null }
        // the page's answers: false for a refused code, true once the mode is off
        val answers = ArrayList<Boolean>()
        // observeForever records every answer from the activity's own ViewModel, whatever the
        // activity's lifecycle state.
        ViewModelProvider(activity)[TeenagerNavViewModel::class.java].closeTeenager.observeForever { answers.add(it) }
        val code = activity.requireViewById<EditText>(R.id.et_code)
        // Picks a code sure to differ from the one sent: 1111 if the server's code is 0000,
        // otherwise 0000.
        code.setText(if (server.state.lastCode("13800002711") == "0000") "1111" else "0000")
        TestApp.touch(activity.requireViewById(R.id.tvConfirm))
        // One wrong confirm yields two false answers, and the next line checks that the mode stays
        // on.
        TestApp.await { answers.size == 2 }
        assertEquals(listOf(false, false), answers)
        assertTrue(ConfigManager.getInstance().teenagerMod)
        // The real code turns the mode off in ConfigManager and finishes the activity.
        code.setText(server.state.lastCode("13800002711"))
        TestApp.touch(activity.requireViewById(R.id.tvConfirm))
        TestApp.await { !ConfigManager.getInstance().teenagerMod }
        TestApp.await { activity.isFinishing }
    }

    /** A user with no phone bound (one who signed up by mail or account) opens the forgot password page from the mode's screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun forgotPasswordOpensForAUserWithNoPhone() {
        val me = TestApp.signIn(server, "13800002712", "Teen")
        // The phone is blanked on the server and user info refreshed, so the app's cached user has
        // no phone. The callback's value is only waited on, not checked.
        server.state.users[me.userId]!!.phone = ""
        var refreshed: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
        TestApp.await { refreshed != null }
        TestApp.connectLs()
        TeenagerNavViewModel().setTeenagerMode("1234", 1)
        TestApp.await { ConfigManager.getInstance().teenagerMod }
        val activity = Robolectric.buildActivity(TeenagerActivity::class.java).setup().visible().get()
        TestApp.await { activity.findViewById<View>(R.id.homeTvSetting) != null }
        TestApp.touch(activity.requireViewById(R.id.homeTvSetting))
        TestApp.await { activity.findViewById<View>(R.id.homeTvForget) != null }
        TestApp.touch(activity.requireViewById(R.id.homeTvForget))
        TestApp.await { activity.findViewById<View>(R.id.verifyCodeBtn) != null }
        // The subtitle is the send-to-phone string formatted with an empty phone.
        assertEquals(activity.getString(R.string.im_very_code_will_send_to_phone, ""), activity.requireViewById<TextView>(R.id.homeTvSubtitle).text.toString())
    }
}
