// Stand-in for Tencent COS (com.tencent.cos.xml.listener.CosXmlProgressListener, not served): bytes sent so far / total.
package com.tencent.cos.xml.listener

fun interface CosXmlProgressListener {
    fun onProgress(complete: Long, target: Long)
}
