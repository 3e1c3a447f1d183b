/*
 * Schedules and cancels exact wake-up alarms that broadcast to KefuEventReceiver, one alarm per
 * Long id. add records the id's action flag and registers a PendingIntent with request code
 * id.toInt(); remove takes that flag back to rebuild an equal PendingIntent and cancel it, so both
 * calls must get the same id.
 */
package com.jallalia.lib.im.utils.offical.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.utlis.Utils

object KefuAlarmUtils {
    /**
     * Kept so remove can rebuild the Intent with the same action, since PendingIntent matching
     * compares actions.
     */
    private val scheduledFlags = ConcurrentHashMap<Long, String>()

    fun add(id: Long, time: Long, flag: String) {
        val alarmMgr =
            Utils.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(Utils.getContext(), KefuEventReceiver::class.java).apply {
            this.action = flag
        }
        scheduledFlags[id] = flag
        LogUtil.d("人工客服:-------------人工客服将在${TimeUtils.millis2String(time)}后自动结束--------------")
        // RTC_WAKEUP reads time as wall-clock milliseconds and wakes the device, even when idle.
        alarmMgr.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            time, // 启动时间
            PendingIntent.getBroadcast(
                Utils.getContext(), id.toInt(), intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }

    fun remove(id: Long) {
        val intent = Intent(Utils.getContext(), KefuEventReceiver::class.java).apply {
            this.action = scheduledFlags.remove(id)
        }
        val cancelPI = PendingIntent.getBroadcast(
            Utils.getContext(), id.toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmMgr =
            Utils.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.cancel(cancelPI)
    }
}
