/*
 * Uploads complaint images one at a time, then submits the complaint to one of three endpoints.
 * uploadImage picks a pending image, uploads it, stores the returned URL on the matching items and
 * calls itself again until nothing is pending, then reports upload success. subComplaint joins the
 * stored URLs and routes the request by momentId first, then by type, so type must be set before a
 * single-chat complaint is sent. Each submit request is passed to addSubscribe.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class ComplaintPresenter : SocketLiveData<ComplaintContract.View>() {

    var type: IMConversationType? = null
    @JvmName("assignType") fun setType(type: IMConversationType?) { this.type = type }

    fun uploadImage(data: List<BeanUpload>) {
        // Pending means no server URL yet but a local path; an empty list, or one whose items are
        // all uploaded, goes straight to success.
        val upload = data.find { TextUtils.isEmpty(it.server) && it.local != null }
        if (upload == null) {
            view?.renderUploadSuss()
        } else {
            Mloger.e("${upload.local}....")
            //生成云地址
            val server =
                SDCacheHelper.CACHE_COMPLAINT_IMAGE + "/" + FileUtils.getFileMD5ToString(upload.local) + ".jpg"
            UpLoadClient.with().asComplain().path(upload.local ?: "").name(server)
                .suss {
                    // Every item sharing the uploaded item's id gets the URL, so none of them is
                    // found as pending again.
                    data.filter { it.id == upload.id }
                        .forEach { item -> item.server = it.url }
                    // Recursion drives the sequence: a failure ends the chain after renderFail and
                    // leaves later items pending, so a new call resumes from the first unfinished
                    // one.
                    uploadImage(data)
                }.fail {
                    view?.renderFail(Utils.context.getString(R.string.im_upload_fail))
                }
                .start()
        }
    }


    fun subComplaint(
        groupId: Long,
        value: String,
        content: String,
        data: List<BeanUpload>? = null,
        momentId: String? = null
    ) {
        // Items without a server URL are dropped, so URLs "a" and "b" become "a,b"; a null list
        // yields null, which is sent as an empty string.
        val server = data?.filter { it.server != null }?.map { it.server }?.joinToString(",")
        Mloger.e("$server")
        when {
            // 朋友圈投诉
            momentId != null -> {
                SingleSocketApi.friendCircleComplaint(groupId, content, server ?: "", value, momentId)
                    .setOnFail_2 { code, msg, e ->
                        mView.renderFail(msg)
                    }
                    .setOnSuss_2 { _, _ ->
                        view?.renderComSuss()
                    }
                    .also { addSubscribe(it) }

            }
            // A null or non-single type falls through to the group complaint endpoint.
            type == IMConversationType.Single -> {
                SingleSocketApi.friendComplaint(groupId, content, server ?: "", value)
                    .setOnFail_2 { code, msg, e ->
                        mView.renderFail(msg)
                    }
                    .setOnSuss_2 { _, _ ->
                        view?.renderComSuss()
                    }
                    .also { addSubscribe(it) }
            }
            else -> {
                IMApi.getInstance().groupComplaint(groupId, content, server ?: "", value)
                    .subscribeBase(
                        { code, msg, e ->
                            mView.renderFail(msg)
                        }
                    ) {
                        view?.renderComSuss()
                    }.let { addSubscribe(it) }
            }
        }

    }

}
