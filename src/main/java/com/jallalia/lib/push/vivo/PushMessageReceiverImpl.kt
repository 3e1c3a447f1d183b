package com.jallalia.lib.push.vivo

import android.content.Context
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

/**
 * Clicks and registration ids are only logged; neither is stored or forwarded.
 */
class PushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?) {
        Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl----onNotificationMessageClicked--------------------$msg")
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl-------onReceiveRegId-----------------$regId")
    }
}
