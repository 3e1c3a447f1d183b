/*
 * Downloads one URL into a directory and file name, and sends the result to every callback pair
 * added through onListener. When the transfer ends either way, the task removes itself from
 * DownLoadManager by URL, calls the chained callbacks once, and then clears them.
 */
package com.jallalia.lib.down.file

import com.tencent.mars.xlog.Mloger

import java.io.File

class DownloadTask(val mUrl: String, val mSaveDir: String, val mFileName: String) {
    private var downloadUtil = DownloadUtil()

    private var success:((File)-> Unit)?=null
    private var fail:((String)-> Unit)?=null

    /**
     * Adds to the callbacks already set, so every caller waiting on this download gets its result.
     */
    fun onListener(success:((File)-> Unit)?,fail:((String)-> Unit)?){
        val before=this.success
        val failBefore=this.fail
        // Each call wraps the previous lambda, so the callbacks run in the order they were added.
        this.success={ before?.invoke(it); success?.invoke(it) }
        this.fail={ failBefore?.invoke(it); fail?.invoke(it) }
    }

    fun download() {
        downloadUtil.download(
            mUrl, mSaveDir, mFileName, object : DownloadUtil.OnDownloadListener {

            override fun onDownloadSuccess() {
                Mloger.e("onDownloadSuccess")
                DownLoadManager.instance.removeByPath(mUrl)

                // The path is built by plain concatenation, so mSaveDir must already end with a
                // separator.
                success?.invoke( File( mSaveDir + mFileName))
                success=null
                fail=null
            }

            override fun onDownloading(progress: Int) {
            }

            override fun onDownloadFailed() {
                Mloger.e("onDownloadFailed")
                DownLoadManager.instance.removeByPath(mUrl)

                // The failure callback gets the URL, not an error message.
                fail?.invoke(mUrl)
                success=null
                fail=null
            }

            }
        )
    }
}
