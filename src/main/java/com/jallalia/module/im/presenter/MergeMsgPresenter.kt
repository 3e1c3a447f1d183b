/*
 * Downloads the text at a URL, gunzips it, parses it as JSON into merged child messages and wraps
 * each child in a display type chosen by its content type. While mapping, it tracks the earliest
 * and latest createTime and formats both as days to build a title. Results and failures reach the
 * view only through runOnUiThread on the view cast to Activity, so nothing is delivered when the
 * view is not an Activity.
 */
package com.jallalia.module.im.presenter

import android.app.Activity
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.down.file.DownloadUtil
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage
import com.jallalia.module.im.model.mergemsg.MergeFileMessage
import com.jallalia.module.im.model.mergemsg.MergeImageMessage
import com.jallalia.module.im.model.mergemsg.MergeLocationMessage
import com.jallalia.module.im.model.mergemsg.MergeMergeMessage
import com.jallalia.module.im.model.mergemsg.MergeStickerMessage
import com.jallalia.module.im.model.mergemsg.MergeTextMessage
import com.jallalia.module.im.model.mergemsg.MergeUnsupportMessage
import com.jallalia.module.im.model.mergemsg.MergeUrlMessage
import com.jallalia.module.im.model.mergemsg.MergeVideoMessage
import com.jallalia.utlis.GzipUtil

class MergeMsgPresenter : XPresenter<MergeMsgContract.View>() {

    fun requestMergeMessages(url: String) {
        DownloadUtil.get().download(url, object : DownloadUtil.OnDownloadTxtListener {
            override fun onDownloadSuccess(txt: String) {
                val originTxt = GzipUtil.uncompress(txt)
                LogUtil.e("------------originTxt==$originTxt")
                // Empty text (what corrupt, non-gzip text unpacks to) or a parse failure is reported
                // through the fail callback.
                val mergeMessageList: ArrayList<MsgMergeChild>? =
                    if (TextUtils.isEmpty(originTxt))
                        null
                    else try {
                        // An anonymous TypeToken subclass keeps the generic ArrayList element
                        // type, which a plain class literal would lose to erasure, so Gson builds
                        // MsgMergeChild elements.
                        val type = object : TypeToken<ArrayList<MsgMergeChild?>?>() {}.type
                        JsonUtils.defaultGson.fromJson(originTxt, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                if (mergeMessageList == null) {
                    (mView as? Activity)?.runOnUiThread { mView?.renderRequestMergeMessageFail() }
                    return
                }
                val mergeDatas = ArrayList<AbsractMergeMessage>()
                // Zero means no timestamp has been seen yet: the first child seeds both bounds and
                // later children only widen them. For createTimes 500, 200, 900 the bounds end as
                // 200 and 900. An empty parsed list leaves both at zero.
                var minStamp: Long = 0
                var maxStamp: Long = 0
                mergeMessageList?.also {
                    mergeDatas.addAll(it.map { mergeChild ->
                        if (minStamp == 0L) {
                            minStamp = mergeChild.createTime
                            maxStamp = mergeChild.createTime
                        } else {
                            if (mergeChild.createTime <= minStamp)
                                minStamp = mergeChild.createTime
                            if (mergeChild.createTime >= maxStamp)
                                maxStamp = mergeChild.createTime
                        }
                        makeAbstractMergeMessage(mergeChild)
                    })
                }
                // If both bounds fall on the same formatted day, the title is that single day.
                // Otherwise it becomes the range "first ～ last".
                var title = TimeUtils.millis2String(
                    minStamp,
                    TimeUtils.LOCALE_FORMAT_DAY
                )
                val secondTitle = TimeUtils.millis2String(
                    maxStamp,
                    TimeUtils.LOCALE_FORMAT_DAY
                )
                if (title != secondTitle) {
                    title = "$title ～ $secondTitle"
                }
                (mView as? Activity)?.runOnUiThread { mView?.renderRequestMergeMessageSuccess(title, mergeDatas) }
            }

            // A failed download gives the view the same fail callback as an empty or unparsable
            // body.
            override fun onDownloadFailed() {
                (mView as? Activity)?.runOnUiThread { mView?.renderRequestMergeMessageFail() }
            }
        })
    }

    /**
     * Text, TextNew and At share the text wrapper, and ImageNew is the only image type matched
     * directly. Any type not listed falls back to MergeUnsupportMessage, as does a Share whose
     * body cannot be classified.
     */
    private fun makeAbstractMergeMessage(mergeChild: MsgMergeChild): AbsractMergeMessage {
        return when (mergeChild.contentType) {
            IMElemType.Text, IMElemType.TextNew, IMElemType.At -> MergeTextMessage(mergeChild)
            IMElemType.ImageNew -> MergeImageMessage(mergeChild)
            IMElemType.Video -> MergeVideoMessage(mergeChild)
            IMElemType.File -> MergeFileMessage(mergeChild)
            IMElemType.Location -> MergeLocationMessage(mergeChild)
            IMElemType.Merge -> MergeMergeMessage(mergeChild)
            IMElemType.Sticker -> MergeStickerMessage(mergeChild)
            IMElemType.Share -> {
                // The share body is itself JSON held in msg. A parse error is caught and treated
                // like a missing object, so one bad child does not abort the whole list.
                val shareObj = try {
                    JsonUtils.defaultGson.fromJson(mergeChild.msg, MsgShare::class.java)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    null
                }
                when {
                    shareObj == null -> MergeUnsupportMessage(mergeChild)
                    // Only image and web shares get their own display types, and the image case
                    // reuses the plain image wrapper.
                    shareObj.st === IMShareType.Image -> MergeImageMessage(mergeChild)
                    shareObj.st === IMShareType.Web -> MergeUrlMessage(mergeChild)
                    else -> MergeUnsupportMessage(mergeChild)
                }
            }
            else -> MergeUnsupportMessage(mergeChild)
        }
    }
}
