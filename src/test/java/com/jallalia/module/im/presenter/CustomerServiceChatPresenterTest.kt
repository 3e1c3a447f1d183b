package com.jallalia.module.im.presenter

import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.offline.IMCustomerOfflineManager
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.module.im.IMLifecycle
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The customer-service chat's auto replies (LS 252 /kf/first_auto_reply, /kf/auto_reply_key), the hand-over to a
 * person (/kf/send) and the staff's answer pulled as the app does (/kf/offline_msg).
 */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceChatPresenterTest {

    private val server = TestApp.server()

    @Test
    fun autoRepliesThenAPersonAnswers() {
        val me = TestApp.signIn(server, "13800000080", "Customer")
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        IMLifecycle().onCreate(RuntimeEnvironment.getApplication())
        IMLifecycle().onAccountLogin(me.userId)
        val messages = IMManagerExt.getInstance().customerSevManager

        val first = TestApp.reply(OfficialSocketApi.getServiceFirstAutoReply())
        assertTrue(first.msg, first.ok && first.data!!.any { it.title == "How do I withdraw money?" })

        // entering the chat: the questions to tap, ending with the one that asks for a person
        val presenter = CustomerServiceChatPresenter()
        presenter.getServiceFirstAutoReply()
        TestApp.await(20) { messages.getLastMessage()?.contentType == IMElemType.CSFirstAuto }
        val options = JsonParser.parseString(messages.getLastMessage()!!.msg).asJsonObject.getAsJsonArray("data").map { it.asString }

        // a question typed in the chat: its auto reply is stored in the chat
        presenter.getKeyAutoReply(0L, "How do I withdraw money?")
        TestApp.await(20) { messages.getLastMessage()?.msg?.contains("tap Withdraw") == true }

        // asking for a person (203): the app hands over (/kf/send) and keeps the staff member's id
        KefuAccount.setKefuStaffId(0L)
        presenter.getKeyAutoReply(0L, options.last())
        val staff = server.rpc.service.kfStaffOnDuty
        TestApp.await(20) { KefuAccount.getKefuStaffId() == staff }

        // the staff member answers; the app pulls customer-service messages as it does after connecting
        server.rpc.service.kfReply(me.userId, "Hello, how can I help?")
        IMCustomerOfflineManager.getInstance().getCustomerOffline()
        TestApp.await(20) { messages.getLastMsgByCustomer(KefuAccount.getOfficalId())?.msg?.contains("how can I help") == true }
        // a person has the chat now: what the user types goes to the staff member (/kf/send), in the service account's chat
        assertTrue(KefuAccount.isCSChatNow())
        assertEquals(KefuAccount.getOfficalId(), messages.getLastMsgByCustomer(KefuAccount.getOfficalId())!!.chatId)
    }
}
