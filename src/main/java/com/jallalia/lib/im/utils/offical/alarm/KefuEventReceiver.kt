/*
 * Receives the broadcast from the alarms KefuAlarmUtils schedules and ends the customer-service
 * chat through KefuAccount.setCSChatEnd for any non-null intent, whatever its action.
 */
package com.jallalia.lib.im.utils.offical.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.LogUtil

class KefuEventReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            LogUtil.d("人工客服-------------收到结束广播--------------")
            KefuAccount.setCSChatEnd()
        }
    }
}
