/*
 * Uploads appeal images and submits the appeal. uploadImage uploads one pending image, stores the
 * returned URL and calls itself again until no pending item is left, then signals
 * renderUploadSuss. subComplaint sends the reason, the content and the collected server URLs.
 */
package com.jallalia.module.setting.presenter

import android.text.TextUtils
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.module.setting.http.SafeApi
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.Utils

class AppealPresenter : XPresenter<AppealContract.View>() {
    // Uploads pending images one at a time, recursing until none is left
    fun uploadImage(data: List<BeanUpload>) {
        // An item is pending only when its server value is empty or null and its local path is
        // set; items that already have a URL are skipped on each pass.
        val upload = data.firstOrNull { TextUtils.isEmpty(it.server) && it.local != null }
        if (upload == null) {
            view?.renderUploadSuss()
            return
        }
        LogUtil.e(upload?.local + "....")
        // The remote name is the complaint cache folder plus the file's MD5, so identical files
        // get the same name.
        val name = SDCacheHelper.CACHE_COMPLAINT_IMAGE + "/" + FileUtils.getFileMD5ToString(upload!!.local) + ".jpg"
        // A failed upload only shows a toast, which ends the chain without calling
        // renderUploadSuss.
        UpLoadClient.with()
                .asComplain()
                .name(name)
                .path(upload.local ?: "")
                .suss {
                    // Every item with the same id gets the URL, so a non-empty URL takes all of
                    // them out of the next pass.
                    data.filter { b -> b.id == upload.id }.forEach { s -> s.server = it.url }
                    uploadImage(data)
                }
                .fail { ToastUtil.showShort(Utils.getContext().resources.getString(R.string.setting_upload_fail)) }
                .start()
    }

    fun subComplaint(userId: Long, why: Int, content: String, data: List<BeanUpload>? = null, isRe: Boolean) {
        // Only items with a non-null server are joined, so URLs a and b become "a,b"; a null list
        // gives a null join.
        val join = data?.filter { it.server != null }?.joinToString(",") { it.server!! }
        LogUtil.e("" + join)
        addSubscribe(subscribeBase(
                SafeApi.instance.getAppealStatus(userId, why, content, join, isRe),
                { _, msg, _ -> mView.renderFail(msg) },
                {
                    view?.renderComSuss()
                }
        ))
    }
}
