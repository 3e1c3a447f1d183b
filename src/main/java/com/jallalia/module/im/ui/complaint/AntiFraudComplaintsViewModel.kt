/*
 * Fetches complaint types once and keeps them, uploads any local images that have no server URL
 * yet, and then sends the complaint with those image URLs joined by commas. Each callback-based
 * HTTP or upload call is wrapped in suspendCancellableCoroutine so that callers simply get a value
 * back. Failures show a toast and resolve to an empty list, false or an empty string.
 */
package com.jallalia.module.im.ui.complaint

import com.jallalia.lib.base.MBaseViewModel
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.http.SassAntiFraudHttpApi
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.resume

class AntiFraudComplaintsViewModel : MBaseViewModel() {
    /**
     * Cache of the last successful type list, written only in the success callback.
     */
    private val mAntiFraudType = MutableStateFlow<List<AntiFraudType>>(emptyList())

    suspend fun getAntiFraudTypes(): List<AntiFraudType> = withContext(Dispatchers.IO) {
        // The cached list is reused only when it is non-empty, so an earlier failure causes a
        // fresh request on the next call.
        mAntiFraudType.value.takeIf { it.isNotEmpty() } ?: getAntiFraudType()
    }

    private suspend fun getAntiFraudType() = suspendCancellableCoroutine<List<AntiFraudType>> {
        SassAntiFraudHttpApi.instance.antiFraudType().subscribeRes({ code, errMsg, errObj ->
            Mloger.d("[code]$code [errMsg]$errMsg [errObj]$errObj")
            ToastUtil.showShort(errMsg)
            // An empty list on failure leaves the cache untouched.
            it.resume(emptyList())
        }, { data ->
            mAntiFraudType.value = data
            Mloger.d("[data]$data ")
            it.resume(data)
        })
    }


    /**
     * @param typeId 投诉类型id
     * @param targetUser 被投诉人id
     * @param reason 诈骗内容描述
     * @param contact 联系电话
     */
    suspend fun submit(
        typeId: Int, targetUser: String, reason: String, contact: String, images: List<BeanUpload>
    ): Boolean = withContext(Dispatchers.IO) {
        images.forEach {
            // Only images with a local path and no server URL are uploaded. The URL is stored on
            // the bean, so a retry skips images that already succeeded.
            if (it.server.isNullOrEmpty() && !it.local.isNullOrEmpty()) {
                val url = uploadSingleImage(it)
                if (url.isNotEmpty()) {
                    it.server = url
                } else {
                    ToastUtil.showShort(R.string.im_upload_fail)
                    // The first failed upload stops the whole submit before the complaint is sent.
                    return@withContext false
                }
            }
        }

        // For example, server URLs a and b become "a,b".
        val urls = images.filter { it.server.isNullOrEmpty().not() }.map { it.server }.joinToString(",")
        Mloger.d("[typeId]$typeId [targetUser]$targetUser [reason]$reason [contact]$contact [urls]$urls")
        // The private overload takes urls before contact.
        submit(typeId, targetUser, reason, urls, contact)
    }

    private suspend fun submit(typeId: Int, targetUser: String, reason: String, urls: String, contact: String) =
        suspendCancellableCoroutine<Boolean> {
            SassAntiFraudHttpApi.instance.antiFraudComplaint(typeId, targetUser, reason, urls, contact)
                .subscribeBase({ code, errMsg, errObj ->
                    ToastUtil.showShort(errMsg)
                    it.resume(false)
                }, { data ->
                    it.resume(true)
                })
        }

    internal suspend fun uploadSingleImage(bean: BeanUpload) = suspendCancellableCoroutine<String> {
        val key =
            SDCacheHelper.CACHE_COMPLAINT_IMAGE + "/" + FileUtils.getFileMD5ToString(bean.local) + ".jpg"

        UpLoadClient.with().asComplain().path(bean.local ?: "").name(key).suss { bean ->
            it.resume(bean.url)
        }.fail { _ ->
            it.resume("")
        }.start()
    }
}
