/*
 * Logs the offline time it receives at info level. A null time is printed as "null".
 */
package com.jallalia.module.im.ui.chat

import android.util.Log
import com.jallalia.im.basic.bean.BeanOfflineTime

internal object OverviewSuccessLogger : (BeanOfflineTime?) -> Unit {
    override fun invoke(time: BeanOfflineTime?) {
        Log.i("OverviewChecker", "Succ [" + time + "]")
    }
}
