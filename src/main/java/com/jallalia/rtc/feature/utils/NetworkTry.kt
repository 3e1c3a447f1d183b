/*
 * Measures the bytes the whole device sends and the time elapsed between startRecord and
 * stopRecord, using one shared baseline; calls must alternate start, then stop.
 */
package com.jallalia.rtc.feature.utils

import android.net.TrafficStats

object NetworkTry {
    private var totalData //方便重复使用
            : Long = TrafficStats.getTotalTxBytes()
    var time //记录时间
            : Long = 0

    fun startRecord() {
        totalData = TrafficStats.getTotalTxBytes()
        time = System.currentTimeMillis()
        LogUtils.v("initData $totalData")
    }

    fun stopRecord() {
        val useData: Long
        val dataCurrent = TrafficStats.getTotalTxBytes()
        // For example, a baseline of 1000 and a current count of 1500 give 500 bytes.
        useData = dataCurrent - totalData
        LogUtils.d("initData $totalData")
        totalData = dataCurrent
        // time holds a start timestamp only after startRecord; without it, this yields the current
        // epoch millis.
        time = System.currentTimeMillis() - time
        LogUtils.v("stopRecord usedData $useData ========= $totalData time = $time")
    }
}
