// Stand-in for the vivo push SDK (com.vivo.push.sdk.OpenClientPushMessageReceiver, vendor AAR, not served): the app's
// receiver of push events; PushClient broadcasts the registration id (ACTION with EXTRA_REG_ID) and a tapped
// notification (EXTRA_TITLE/EXTRA_CONTENT/EXTRA_SKIP) to it.
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.push.model.UPSNotificationMessage

abstract class OpenClientPushMessageReceiver : BroadcastReceiver() {

    abstract fun onReceiveRegId(context: Context?, regId: String?)

    abstract fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?)

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID))
        } else if (intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_CONTENT)) {
            onNotificationMessageClicked(
                context,
                UPSNotificationMessage(
                    msgId = intent.getLongExtra(EXTRA_MSG_ID, 0),
                    title = intent.getStringExtra(EXTRA_TITLE),
                    content = intent.getStringExtra(EXTRA_CONTENT),
                    skipContent = intent.getStringExtra(EXTRA_SKIP)
                )
            )
        }
    }

    companion object {
        const val ACTION = "com.vivo.pushclient.action.RECEIVE"
        const val EXTRA_REG_ID = "reg_id"
        const val EXTRA_MSG_ID = "msg_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_SKIP = "skip_content"
    }
}
