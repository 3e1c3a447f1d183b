package com.jallalia.module.setting.presenter

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.login.ui.login.LoginActivity
import com.jallalia.module.setting.R
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.ui.appeal.AppealActivity
import com.jallalia.module.setting.ui.appeal.SubAppealActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/**
 * A banned user's sign-in is refused with the ban (809) and the sign-in page shows the ban dialog, which opens the
 * ban notice; the notice shows the reason (user/ban_reason) and leads to the appeal, whose submit (appeal/appeal:
 * reason number and the user's words) the server keeps as pending.
 */
@RunWith(RobolectricTestRunner::class)
class AppealPresenterTest {

    private val server = TestApp.server()

    @Test
    fun bannedUserSeesTheReasonAndAppeals() {
        val phone = "13800000261"
        val userId = StubClient(server, phone).signIn("Banned").also { it.close() }.userId
        server.state.ban(userId, "sending spam")
        TestApp.pointAt(server)
        // the sign-in page (LoginActivity's phone-and-code page) gets the ban dialog, whose confirm opens the notice
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("extraType", LoginActivity.LOGIN_PHONE_CODE_NEW)).setup().get()
        login.requireViewById<EditText>(R.id.et_phone).setText(phone)
        login.requireViewById<EditText>(R.id.et_verification_code).setText(server.state.makeCode(phone, 6))
        val signIn = login.requireViewById<TextView>(R.id.bt_login)
        TestApp.await { signIn.isEnabled } // the number is checked as registered
        TestApp.tap(signIn)
        var dialog: ConfirmCancelDialog? = null
        TestApp.await {
            dialog = login.supportFragmentManager.fragments.firstNotNullOfOrNull { it as? ConfirmCancelDialog }
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        val notice = Robolectric.buildActivity(AccountBannedDetailActivity::class.java, shadowOf(login).nextStartedActivity)
            .setup().get()
        val confirm = notice.requireViewById<TextView>(R.id.bt_confirm)
        TestApp.await { confirm.isEnabled }
        assertEquals(notice.getString(R.string.base_account_all_banned_detail, "sending spam"),
            notice.requireViewById<TextView>(R.id.tv_content).text.toString())
        confirm.performClick()
        TestApp.await { shadowOf(notice).peekNextStartedActivity() != null }
        val appeal = Robolectric.buildActivity(AppealActivity::class.java, shadowOf(notice).nextStartedActivity).setup().get()
        appeal.requireViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sub = Robolectric.buildActivity(SubAppealActivity::class.java, shadowOf(appeal).nextStartedActivity).setup().get()
        sub.requireViewById<EditText>(R.id.et_content).setText("I did not send spam")
        sub.requireViewById<TextView>(R.id.bt_submit).performClick()
        TestApp.await { synchronized(server.state) { server.state.appeals[userId] } != null }
        val kept = server.state.appeals[userId]!!
        assertEquals(0, kept.get("status").asInt) // pending
        assertEquals(1, kept.get("type").asInt) // the first reason of the list
        assertTrue(server.state.feedback.any { it.get("content")?.asString == "I did not send spam" })
    }
}
