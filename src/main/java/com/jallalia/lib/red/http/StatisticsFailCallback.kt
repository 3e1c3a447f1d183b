/*
 * Forwards an error code and message to the statistics handler's onFail, passing null for data,
 * and does nothing if onFail is unset.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanNewSXStatistics

class StatisticsFailCallback(private val back: SocketDataBack<List<BeanNewSXStatistics>>) : Function3<Int, String, Any?, Unit> {

    override fun invoke(errCode: Int, errMsg: String, data: Any?) {
        back.onFail?.invoke(errCode, errMsg, null)
    }
}
