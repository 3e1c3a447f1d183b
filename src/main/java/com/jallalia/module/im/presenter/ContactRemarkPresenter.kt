/*
 * Uploads a compressed remark avatar image and reports the resulting URL or the error to the view
 * on the main thread, deleting the local compressed file in both cases.
 */
package com.jallalia.module.im.presenter

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.utlis.FileUtils

class ContactRemarkPresenter : SocketLiveData<ContactRemarkContract.View>() {

    fun uploadAvatar(compressPath: String?) {
        val mianHandler = Handler(Looper.getMainLooper())
        // The remote name comes from the file's MD5, so the same image content always maps to the
        // same usericon path.
        val name = "usericon/${FileUtils.getFileMD5ToString(compressPath)}.jpg"
        UpLoadClient.with()
            .asRemarkAvatar()
            .name(name)
            .path(compressPath ?: "")
            .suss {
                FileUtils.deleteFile(compressPath)
                mianHandler.post { mView?.renderUploadAvatarSuccess(it.url) }
            }.fail {
                FileUtils.deleteFile(compressPath)
                mianHandler.post { mView?.renderUploadAvatarFail(it) }
            }.start()
    }

}
