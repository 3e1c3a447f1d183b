/*
 * Re-uploads the image named in a serialized MsgImage and repoints the message at the uploaded
 * address. On success the url is replaced with the returned path, the object is re-serialized into
 * newMsg, and back receives true. A parse failure or an upload failure sends false and leaves
 * newMsg unchanged. The local file is also loaded through Glide under the network address.
 */
package com.jallalia.module.im.send.renew

import android.text.TextUtils

import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.localf.LocalWithUrl
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.tencent.mars.xlog.Mloger

@Suppress("DuplicatedCode")
class IImageRenew(msg: String) : IRenew(msg) {

    override fun startMake() {
        sendImageMess()
    }

    fun sendImageMess() {
        // Empty or unparsable msg reports failure through back and returns here.
        val mMsgImage = run {
            try {
                // An empty msg becomes null here without reaching Gson.
                if (!TextUtils.isEmpty(this.msg)) {
                    JsonUtils.getDefaultGson().fromJson(this.msg, MsgImage::class.java)
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } ?: run {
            back?.invoke(false)
            return
        }

        // A null url is uploaded as an empty path. The o field, converted with toBoolean, is
        // passed as the fourth argument.
        FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.FILE, mMsgImage.url ?: "", 0L, mMsgImage.o.toBoolean(), object : FileUpLoadUtils.OnUpCallBack {
            override fun onStartReturnKey(vararg path: String): Long {
                return 0
            }

            override fun onSuss(vararg path: String) {
                // 记录替换前的本地地址，协程中用它把本地图片缓存到新的网络地址下
                val local = mMsgImage.url
                val netUrl = path[0]
                // submit().get() blocks until Glide finishes, so that wait happens inside the
                // launched job rather than directly in onSuss. Its result is only logged.
                mLaunchJob {
                    Mloger.e("-----------上传onSuss1     " + GlideApp.with(BaseApp.instance()).downloadOnly()
                        .load(LocalWithUrl(local, netUrl)).submit().get().absolutePath + "   ")
                }
                mMsgImage.url = path[0]
                // newMsg is set before back fires because renewNetMessage reads it inside the
                // callback.
                newMsg = JsonUtils.getJsonStr(mMsgImage)
                back?.invoke(true)

            }

            override fun onFail(errMsg: String) {
                Mloger.e("-----------上传失败")
                // newMsg keeps its prior value, which is empty by default.
                back?.invoke(false)
            }
        })

    }


}
