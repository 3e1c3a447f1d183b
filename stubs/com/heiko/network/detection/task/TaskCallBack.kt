// Stand-in for the network detection library (com.heiko.network.detection.task.TaskCallBack, not served): a diagnosis
// reports each new log piece, then the whole log or the error that stopped it.
package com.heiko.network.detection.task

interface TaskCallBack {
    fun onUpdated(log: String)
    fun onFinish(log: String)
    fun onFailed(e: Exception?)
}
