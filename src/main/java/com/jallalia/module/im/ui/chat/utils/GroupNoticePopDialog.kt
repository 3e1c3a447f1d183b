/*
 * Shows a group's notice in a bottom dialog and decides when a newer notice should be announced.
 * checkGroupNotice compares the per-group cached notice with the server copy or with the newest
 * notice message in the local store. When there is something to show, it posts an
 * EventGroupNotice. Pressing confirm in the dialog writes the shown notice back to the cache,
 * which makes its annTime the baseline for later checks.
 */
package com.jallalia.module.im.ui.chat.utils

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGroupNotice
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView
import java.util.HashMap
import java.util.Locale

/**
 * 群聊公告弹窗
 */
class GroupNoticePopDialog(val groupId: Long) {

    /**
     * Created on the first show call and reused after that; only its convert listener changes per
     * notice.
     */
    private var mGroupNoticeDialog: NiceDialog? = null

    /**
     * 检查当前是否更新公告
     */
    fun checkGroupNotice() {
        val notice = CacheHelper.getInstance().getGroupNotice(groupId)
        // With no cache entry for this group, the notice is fetched from the server and cached,
        // and an event is posted only if it has text.
        if (notice == null) {
            // 查询群聊公告
            GroupSocketApi.getGroupNotice(groupId).setOnSuss { mGroupNotice: GroupNotice?, _: String ->
                // 更新缓存数据
                if (mGroupNotice != null) {
                    val jsonStr: String = JsonUtils.getJsonStr(mGroupNotice)
                    CacheHelper.getInstance().saveGroupNotice(groupId, jsonStr)
                    if (!TextUtils.isEmpty(mGroupNotice.content)) {
                        EventBusUtils.post(
                            EventGroupNotice(
                                groupId,
                                GroupNotice(mGroupNotice.annTime, mGroupNotice.content)
                            )
                        )
                    }
                } else {
                    // A null server answer still caches an empty notice with annTime 0, so the
                    // next call takes the cached branch and any later notice message counts as
                    // newer.
                    val jsonStr: String = JsonUtils.getJsonStr(GroupNotice(0, ""))
                    CacheHelper.getInstance().saveGroupNotice(groupId, jsonStr)
                }
            }
        } else {
            val parsedNotice: GroupNotice? = try {
                JsonUtils.getDefaultGson().fromJson(notice, GroupNotice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A cache entry that fails to parse is treated as an empty notice with annTime 0.
            val cachedNotice = parsedNotice ?: GroupNotice(0L, "")
            // 如果最新公告消息的时间晚于缓存的公告时间，则需要刷新公告弹窗
            mLaunchJob(mMain) {
                // Launched on mMain; await suspends until findLastGroupNotice returns for this
                // group conversation, and a null result ends the check with nothing posted.
                val msg =
                    IMManagerExt.instance.messageManager.findLastGroupNotice(
                        groupId,
                        IMConversationType.Group
                    )
                        .await()
                msg?.let {
                    // Only a strictly newer message triggers an event: cached annTime 1000 with
                    // createTime 2000 posts, equal times do not, and a null createTime counts as
                    // 0.
                    if (cachedNotice.annTime < (it.createTime ?: 0L)) {
                        val msgFields: HashMap<String, Any?>? = try {
                            JsonUtils.getDefaultGson()
                                .fromJson(it.msg, HashMap::class.java) as HashMap<String, Any?>
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        // The content has its first five characters dropped, since length -
                        // (length - 5) is 5. A 12-character string yields its last 7. An empty or
                        // missing content becomes an empty string and is still posted.
                        msgFields?.let { dealMsg ->
                            val rawContent = dealMsg["content"] as String?
                            val content =
                                if (TextUtils.isEmpty(rawContent)) "" else rawContent!!.drop(rawContent.length - (rawContent.length - 5))
                            EventBusUtils.post(
                                EventGroupNotice(
                                    groupId,
                                    GroupNotice(it.createTime ?: 0L, content)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without showing when the notice content is empty or the activity is finishing.
     */
    fun show(activity: Activity, notice: GroupNotice) {
        if (notice.content!!.isEmpty()) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        if (mGroupNoticeDialog == null) {
            mGroupNoticeDialog =
                NiceDialog.init().setLayoutId(R.layout.dialog_group_notice)
        }
        // The listener is set on every call so the reused dialog shows the notice passed in this
        // time.
        mGroupNoticeDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvContent = holder.getView<TextView>(R.id.tv_content)
                val tvDate = holder.getView<TextView>(R.id.tv_date)
                val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)
                val sv = holder.getView<QMUIWrapContentScrollView>(R.id.sv_content)
                // Caps the scroll area at 45% of screen height, for example 900 px on a 2000 px
                // screen, so long notices scroll.
                sv?.setMaxHeight((DensityUtil.getScreenHeight(activity) * 0.45f).toInt())
                tvTitle?.text = tvTitle?.context?.getString(R.string.im_group_public)
                // Turns each lone carriage return into CRLF, so "a\rb" becomes "a\r\nb", while
                // existing "\r\n" pairs stay as they are.
                tvContent?.text = notice.content?.replace(Regex("\r(?!\n)"), "\r\n")
                val lan = IntlUtils.getLanguage()
                tvDate?.text = TimeUtils.millis2String(
                    notice.annTime, if (lan == Locale.US.language) {
                        TimeUtils.DEFAULT_FORMAT
                    } else {
                        TimeUtils.LOCALE_FORMAT_CH
                    }
                )
                // Confirm dismisses the dialog and caches this notice, so checkGroupNotice
                // compares later notice messages against its annTime.
                tvConfirm?.setOnClickListener {
                    destory()
                    val jsonStr: String = JsonUtils.getJsonStr(notice)
                    CacheHelper.getInstance().saveGroupNotice(groupId, jsonStr)
                }
            }
        })
        if (!activity.isFinishing) {
            mGroupNoticeDialog?.setShowBottom(true)?.setOutCancel(false)?.show(activity)
            KeyBoardUtils.hideSoftInput(activity)
        }
    }

    /**
     * Uses dismissAllowingStateLoss so dismissal still runs after the activity has saved its
     * state; the dialog instance is kept for reuse.
     */
    fun destory() {
        mGroupNoticeDialog?.dismissAllowingStateLoss()
    }
}
