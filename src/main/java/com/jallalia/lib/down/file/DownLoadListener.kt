/*
 * Callbacks for the start of a download, its saved file, or a failure string.
 */
package com.jallalia.lib.down.file

import java.io.File

interface DownLoadListener {
    fun onStart()
    fun onSuccess(path: File)
    fun onFail(path: String)
}
