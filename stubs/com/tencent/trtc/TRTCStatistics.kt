// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCStatistics, native-only): call statistics as reported to listeners.
package com.tencent.trtc

class TRTCStatistics {
    var rtt = 0
    var upLoss = 0
    var downLoss = 0
    var sendBytes = 0L
    var receiveBytes = 0L

    override fun toString(): String = "TRTCStatistics(rtt=$rtt, upLoss=$upLoss, downLoss=$downLoss, sendBytes=$sendBytes, receiveBytes=$receiveBytes)"
}
