package com.jallalia.lib.push.vivo

import android.content.Context
import android.util.Log
import com.jallalia.module.login.utils.PushUtils
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

/**
 * Clicks are only logged; a new registration id goes to the server (for a signed-in user).
 */
class PushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?) {
        Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl----onNotificationMessageClicked--------------------$msg")
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl-------onReceiveRegId-----------------$regId")
        PushUtils().checkPushIdChange()
    }
}
