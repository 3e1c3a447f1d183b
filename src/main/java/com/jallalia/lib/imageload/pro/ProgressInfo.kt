package com.jallalia.lib.imageload.pro

/**
 * How far one download has come: bytes read so far of contentLength (-1 when the server gives no
 * length).
 */
class ProgressInfo(val id: Long) {
    var currentbytes: Long = 0
    var contentLength: Long = -1

    /** Whether every byte has been read. */
    var isFinish: Boolean = false
}
