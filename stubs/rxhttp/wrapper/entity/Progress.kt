// Stand-in for RxHttp (rxhttp.wrapper.entity.Progress, not served): how far a download has come.
package rxhttp.wrapper.entity

class Progress(val currentSize: Long, val totalSize: Long) {
    /** Percent done, 0..100 (0 while the total is unknown). */
    val progress: Int
        get() = if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else 0

    override fun toString(): String = "Progress(currentSize=$currentSize, totalSize=$totalSize)"
}
