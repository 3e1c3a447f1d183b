/*
 * Uploads one file as a queued ITaskQ task, so transfers run one after another; the result URL or
 * a localized failure message goes to the optional callback through MMain.mLaunchJob.
 */
package com.jallalia.lib.upload.utils.file

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.tencent.mars.xlog.Mloger

/**
 * Describe: 上传文件实现串行
 */
class UpFileTask(
    private val fileFolderType: UpEnum,
    private val mPath: String,
    private val mOssFileName: String,
    private val mCallBack: FileUpLoadUtils.OnUpCallBack?
) : ITaskQ {


    override fun add() {
        //不需要实现
    }

    /**
     * The end lambda tells the queue this task is done, and it is called only from the client's
     * end hook.
     */
    override fun runTask(end: (() -> Unit)) {
        UpLoadClient.with().asTransFile()
            .path(mPath)
            .name(mOssFileName)
            .suss {
                MMain.mLaunchJob {
                    mCallBack?.onSuss(it.url)
                }
            }
            .fail {
                MMain.mLaunchJob {
                    mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                }
            }
            .end {
                // Waits 200 ms before releasing the queue, which spaces out consecutive uploads;
                // end() must still run or the queued tasks stall.
                Thread.sleep(200)
                Mloger.d("-----结束上传")
                end()
            }
            .start()
    }

}
