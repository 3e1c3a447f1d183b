/*
 * Wraps one chat message whose text is a JSON system envelope (a type plus a payload string) and
 * turns it into a one-line summary and an on-screen bubble. The systemInfo getter parses that
 * envelope again on every read, and getSummary, showMessage and the get* payload parsers all
 * branch on its type. When built from a stored IMBeanMessage, the constructor picks a
 * BaseSystemMessage delegate for many types, and their summary and drawing are forwarded to it.
 * The other constructors build a new envelope with getSystem and assign no delegate. The remaining
 * types are parsed and drawn here, either by inflating card layouts into the bubble or by filling
 * the shared BabushkaText view.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.withId
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusTextItem
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.module.im.model.system.ChangeSystemMessage
import com.jallalia.module.im.model.system.FundsSystemMessage
import com.jallalia.module.im.model.system.GroupAuthMessage
import com.jallalia.module.im.model.system.GroupAuthNewMessage
import com.jallalia.module.im.model.system.RenewSystemMessage
import com.jallalia.module.im.model.system.RtcInterruptedMessage
import com.jallalia.module.im.model.system.ScreenshotAskMessage
import com.jallalia.module.im.model.system.SysSingleTimerClearMessage
import com.jallalia.module.im.model.system.SystemGroupNameMessage
import com.jallalia.module.im.model.system.SystemInviteMessage
import com.jallalia.module.im.model.system.SystemRedMessage
import com.jallalia.module.im.model.system.SystemRevokeMessage
import com.jallalia.module.im.model.system.SystemSuperGroupMessage
import com.jallalia.module.im.ui.system.SystemNoticeActivity
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 系统消息
 */
class SystemMessage : BaseMessage {

    /**
     * Text sizes in sp, read from theme attributes on the first showMessage call; 0 means not yet
     * read, and both are filled together.
     */
    private var SSmallTextSize = 0
    private var NormalTextSize = 0
    /**
     * Set once the untyped-message deletion in systemInfo has run, so repeated reads of systemInfo
     * on this instance delete and post the event only once.
     */
    private var sysDelPosted = false

    /**
     * Per-type delegate for summary and drawing. Only the IMBeanMessage constructor assigns it, so
     * it stays null for SayHello, for unlisted types and for messages built by the other
     * constructors.
     */
    var baseSystemMessage: BaseSystemMessage? = null

    /**
     * 实例化新的系统消息
     */
    constructor(
        msg: String,
        msgType: IMSystemType = IMSystemType.Normal,
        date: Long? = null
    ) : super() {
        // Built locally as the user's own message, stamped with the given date or server time.
        message = IMBeanMessage()
        // The text is wrapped with its type into the JSON envelope that systemInfo later parses
        // back, so msgType decides every later branch.
        message?.msg = getSystem(msg, msgType)
        message?.contentType = IMElemType.System
        message?.isSelf = true
        message?.createTime = date ?: TimeUtils.getServerMillis()
    }

    /**
     * 实例化新的系统消息
     */
    constructor(
        msg: SystemMsg.systemRed,
        type: IMSystemType = IMSystemType.NewRed
    ) : super() {
        message = IMBeanMessage()
        // The red-packet bean is serialized to JSON first and then wrapped, so the envelope's
        // payload is itself a JSON string.
        message?.msg = getSystem(JsonUtils.getJsonStr(msg), type)
        message?.contentType = IMElemType.System
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()

    }

    /**
     * Same as the systemRed constructor but for the coin variant, with JrRed as the default type.
     */
    constructor(
        msg: SystemMsg.SystemRedCoin,
        type: IMSystemType = IMSystemType.JrRed
    ) : super() {
        message = IMBeanMessage()
        message?.msg = getSystem(JsonUtils.getJsonStr(msg), type)
        message?.contentType = IMElemType.System
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()

    }

    /**
     * 直接根据IMMessage 来生成对象
     */
    constructor(message: IMBeanMessage) : super() {
        // The message must be assigned before the when below, because systemInfo reads message.msg
        // to find the type.
        this.message = message
        // Types are grouped by the delegate class that handles them; for example SuperGroupRenew
        // and VipRenew both get a RenewSystemMessage.
        when (systemInfo.sysType) {
            IMSystemType.SuperGroupOwner -> this.baseSystemMessage =
                SystemSuperGroupMessage(message)
            IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.VipRenew -> this.baseSystemMessage =
                RenewSystemMessage(message)
            IMSystemType.GroupName -> this.baseSystemMessage =
                SystemGroupNameMessage(message)
            IMSystemType.Revoke -> this.baseSystemMessage =
                SystemRevokeMessage(message)
            IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire, IMSystemType.PacketRedOutTime, IMSystemType.Withdraw -> this.baseSystemMessage =
                FundsSystemMessage(message)
            IMSystemType.Change -> this.baseSystemMessage =
                ChangeSystemMessage(message)
            IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JrRed -> this.baseSystemMessage =
                SystemRedMessage(message)
            IMSystemType.GroupAuthNew ->
                baseSystemMessage = GroupAuthNewMessage(message)
            IMSystemType.GroupKeyAuth, IMSystemType.GroupAuth -> this.baseSystemMessage =
                GroupAuthMessage(message)
            IMSystemType.RtcCallInterrupted -> this.baseSystemMessage =
                RtcInterruptedMessage(message)
            IMSystemType.ScreenshotAsk -> this.baseSystemMessage =
                ScreenshotAskMessage(
                    message
                )
            IMSystemType.SingleTimerClear -> this.baseSystemMessage =
                SysSingleTimerClearMessage(
                    message
                )
            IMSystemType.TimerClearInvite -> this.baseSystemMessage =
                SystemInviteMessage(
                    message
                )
            // SayHello and every unlisted type keep a null delegate; getSummary and showMessage
            // then give empty text or handle the type themselves.
            IMSystemType.SayHello -> {
            }
            else -> {
            }
        }
    }

    /**
     * 生成消息汇总
     */
    override fun getSummary(): String {
        val summary = StringBuilder() // 最后生成的 汇总文字
        // run exposes sysType and sysMsg of one parsed envelope; each read of systemInfo parses
        // again, so it is read once here.
        systemInfo.run {
            when (sysType) {
                // Drops the first occurrence of the clear marker so the summary carries no
                // placeholder; showMessage draws an icon over the same marker instead.
                IMSystemType.TimerClearTip -> return sysMsg.replaceFirst(
                        MessageImageManager.THUMBNAIL_CLEAR, "")

                // Delegated types: the summary comes from the delegate, or is empty when none was
                // assigned (SayHello never gets one).
                IMSystemType.SuperGroupOwner,
                IMSystemType.GroupName,
                IMSystemType.SayHello,
                IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.VipRenew,
                IMSystemType.Revoke,
                IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire,
                IMSystemType.PacketRedOutTime,
                IMSystemType.Withdraw,
                IMSystemType.Change,
                IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JrRed,
                IMSystemType.GroupKeyAuth,IMSystemType.GroupAuth,IMSystemType.GroupAuthNew,
                IMSystemType.RtcCallInterrupted,
                IMSystemType.ScreenshotAsk,
                IMSystemType.SingleTimerClear,
                 -> return baseSystemMessage?.getSummary() ?: ""

                // The wording is picked from isSelf(): the "you" string for own messages, the
                // "they" string otherwise.
                IMSystemType.WhisperScreenShot

                -> return Utils.getContext()
                    .getString(
                        R.string.im_you_screenshot_in_chat,
                        if (isSelf()) Utils.getContext()
                            .getString(R.string.im_you) else Utils.getContext()
                            .getString(R.string.im_they)
                    )

                IMSystemType.Tutorial

                -> return Utils.getContext()
                    .getString(R.string.im_tutorial)

                IMSystemType.Version

                -> return Utils.getContext()
                    .getString(R.string.im_version_update_prompt)

                IMSystemType.Trans

                -> return Utils.getContext()
                    .getString(R.string.im_new_event_reminder)

                IMSystemType.KillNotice

                -> return Utils.getContext()
                    .getString(R.string.im_self_been_removed_from_group)

                IMSystemType.GroupIcon

                -> return Utils.getContext()
                    .getString(R.string.im_group_owner_change_group_icon)

                IMSystemType.NoticeImgOld,
                IMSystemType.NoticeImg,
                IMSystemType.Fulihao,
                IMSystemType.FulihaoOld,
                IMSystemType.NoticeOld,
                IMSystemType.Notice,
                -> {
                    // If the payload fails to parse or has no title, control leaves the when and
                    // reaches the empty result at the end.
                    getSystemNotice()?.title?.let {
                        return it
                    }
                }

                IMSystemType.LoginNotification -> {
                    getSysLoginNotification()?.title?.let {
                        return it
                    }
                }

                IMSystemType.MultiImageOld, IMSystemType.MultiImage -> {
                    getMultiImageNotice()?.titles?.let {
                        // Only the first title is used; an empty title list gives an empty
                        // summary.
                        return if (it.isNotEmpty()) it[0] else ""
                    }
                }

                IMSystemType.NormalRed -> {
                    getRedNormalInfo()?.msg?.let {
                        return it
                    }
                }

                IMSystemType.GroupTimerClear -> {
                    // Scans from the end for the right double quote and keeps everything up to and
                    // including it; for sysMsg `A set “1 day”, tap to change` the result is `A set
                    // “1 day”`. With no such quote the summary is empty.
                    for ((index: Int, value: Char) in sysMsg.withIndex().reversed()) {
                        if (value == '”') { // 注意是 右引号
                            return sysMsg.substring(0, index + 1)
                        }
                    }
                    return ""
                }
                IMSystemType.TimerClearInvite -> {
                    // TimerClearInvite is not in the delegated list above but is forwarded the
                    // same way, to the SystemInviteMessage built by the IMBeanMessage constructor.
                    return baseSystemMessage?.getSummary() ?: ""
                }

                else -> {
                    // Two fixed condition texts are recognized by exact match with their localized
                    // strings and replaced by the matching toast text; any other text is returned
                    // as is.
                    return when (sysMsg) {
                        StringUtils.getString(R.string.im_condition_temp_group_auth_open) -> StringUtils.getString(
                            R.string.toast_group_auth_open
                        )
                        StringUtils.getString(R.string.im_condition_temp_group_auth_close) -> StringUtils.getString(
                            R.string.toast_group_auth_close
                        )

                        else -> {
                            sysMsg
                        }
                    }
                }
            }
            // Reached only when a notice, login, multi-image or NormalRed branch finds no parsed
            // value; summary is never appended to, so the result is an empty string.
            return summary.toString()
        }
    }


    /**
     * Draws this message into the bubble: types with a card inflate a layout, add it to bubbleView
     * and hide tv_sys, delegated types hand over to baseSystemMessage, and the rest write into the
     * shared tv_sys view.
     */
    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        viewHolder: ViewHolder
    ) {
        val tvSys = viewHolder.getView<BabushkaText>(R.id.tv_sys)
        // The holder is reused across rows, so tv_sys is made visible and its compound drawables
        // cleared before any branch runs.
        visible(tvSys)
        tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        /*
        *设置间距
        * 第一个参数 add+与原始行间距
        * 第二个参数 mult*与原始行间距的倍数
        * */
        tvSys.setLineSpacing(9.0f, 1.0f)
        systemInfo.run {
            // The theme sizes are looked up only while the cached small size is still 0, that is
            // on this instance's first draw.
            if (SSmallTextSize == 0) {
                SSmallTextSize = getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
                NormalTextSize = getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
            }
            when (sysType) {
                IMSystemType.KillNotice -> {
                    // Inflated with a null parent, so the view has no layout params until addView
                    // supplies default ones; the width is therefore set after addView.
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_msg_system_kill, null)

                    view.findViewById<TextView>(R.id.tv_content).text = sysMsg
                    gone(tvSys)
                    bubbleView.addView(view)
                    // Card width is screen width minus 40dp; on a 1080 px wide screen at density 3
                    // that is 1080 - 120 = 960 px.
                    view.layoutParams.width =
                        DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
                }

                IMSystemType.Version -> {

                    gone(tvSys)
                    // Null when the payload is empty or not valid MsgVersion JSON; that case takes
                    // the no-new-version layout with a null version name in the title.
                    val versionInfo = getVersionInfo()
                    val version = LayoutInflater.from(context)
                        .inflate(R.layout.item_msg_version, null)
                    val tvContent = version.findViewById<TextView>(R.id.tv_content)
                    val tvTitle = version.findViewById<TextView>(R.id.tv_title)
                    // 检测到新版本
                    if (versionInfo != null && versionInfo.type == 1) {
                        tvTitle.text = context.getString(R.string.im_find_new_version)
                        tvContent.text = context.getString(
                            R.string.im_new_version_found,
                            versionInfo.versionName
                        )
                    } else {
                        // 未检测到新版本
                        tvTitle.text = context.getString(
                            R.string.im_update_introduction,
                            versionInfo?.versionName
                        )
                        tvContent.text = context.getString(R.string.im_no_update_introduction)
                        if (!TextUtils.isEmpty(versionInfo?.content)) {
                            // The split is on the two characters backslash and n, not on a
                            // newline; the pieces are rejoined with real newlines, so payload text
                            // `Fix A\nFix B` with a literal backslash shows as two lines.
                            val list = versionInfo?.content?.split("\\n")
                            var content = ""
                            list?.let {

                                // No newline is added after the last piece, so the text ends
                                // without a trailing blank line.
                                it.forEachIndexed { index, s ->
                                    content = if (index == list.size - 1) {
                                        content.plus(s)
                                    } else {
                                        content.plus(s + "\n")
                                    }
                                }

                            }
                            tvContent.text = content
                        }
                    }

                    bubbleView.addView(version)
                    version.layoutParams.width =
                        DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
                    // Tapping anywhere on the bubble re-runs the version check when type is 1,
                    // otherwise opens the version list; the check casts the row's context to
                    // Activity.
                    bubbleView.setOnClickListener {

                        if (versionInfo != null && versionInfo.type == 1) {
                            VersionUtils.getInstance().run {
                                checkVersion(
                                    viewHolder.convertView.context as Activity,
                                    isShow = true,
                                    isForceShow = false
                                )
                            }
                        } else {
                            context.startActivity<VersionListActivity>()
                        }
                    }
                    version.layoutParams.width =

                        DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
                }
                IMSystemType.Trans -> {

                    // Reuses the version card layout with fixed reminder strings; tv_sys is not
                    // hidden in this branch.
                    val version = LayoutInflater.from(context)
                        .inflate(R.layout.item_msg_version, null)

                    val tvContent = version.findViewById<TextView>(R.id.tv_content)
                    val tvTitle = version.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = context.getString(R.string.im_record_event_reminder)
                    tvContent.text = context.getString(R.string.im_new_event_hint)
                    bubbleView.setOnClickListener {
                        // sysMsg must hold a decimal integer id, which is passed with the route;
                        // toInt throws NumberFormatException on tap otherwise.
                        withId(
                            AroUtils.get("/news/looktrans"),
                            systemInfo.sysMsg.toInt()
                        ).navigation()
                    }

                    bubbleView.addView(version)
                    version.layoutParams.width =
                        DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
                }
                IMSystemType.Tutorial -> {
                    // Null when the payload is empty or fails to parse; the adapter is then given
                    // a null list.
                    val tutorialInfo = getSystemTutorial()

                    val tutorialView = LayoutInflater.from(context)
                        .inflate(R.layout.item_msg_tutorial, null)
                    with(tutorialView.findViewById<RecyclerView>(R.id.recyclerView)) {
                        layoutManager = LinearLayoutManager(context)
                        adapter = TutorialChildAdapter(
                            context,
                            tutorialInfo,
                            R.layout.item_tutorial_child
                        )

                    }

                    bubbleView.addView(tutorialView)
                    tutorialView.layoutParams.width =
                        DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
                }
                IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.VipRenew,
                IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire,
                IMSystemType.PacketRedOutTime,
                IMSystemType.Withdraw,
                IMSystemType.Change -> {
                    // The delegate draws into the bubble itself (its argument order is bubble,
                    // holder, context); with no delegate nothing is drawn and Unit is returned.
                    return baseSystemMessage?.showMessage(
                        bubbleView,
                        viewHolder,
                        context
                    ) ?: Unit
                }

               IMSystemType.SingleTimerClear -> {
                    // Same forwarding as above, for SingleTimerClear.
                    return baseSystemMessage?.showMessage(bubbleView, viewHolder, context) ?: Unit
                }

                IMSystemType.SuperGroupOwner,
                IMSystemType.GroupName,
                IMSystemType.SayHello,
                IMSystemType.Revoke,
                IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JrRed, IMSystemType.GroupKeyAuth,IMSystemType.GroupAuth,IMSystemType.GroupAuthNew,
                IMSystemType.RtcCallInterrupted,
                IMSystemType.ScreenshotAsk,
                IMSystemType.TimerClearInvite -> {
                    visible(tvSys)
                    // The delegate writes its text into tv_sys; without a delegate tv_sys is
                    // cleared so a reused holder does not keep a previous row's text.
                    return baseSystemMessage?.showMessageText(tvSys, context) ?: tvSys.setText("")
                }

                IMSystemType.NoticeImgOld, IMSystemType.NoticeImg -> {
                    // A null notice is still passed on; createImgNotice then loads a null URL and
                    // sets a null title.
                    createImgNotice(getSystemNotice(), bubbleView, context)
                }
                IMSystemType.Fulihao, IMSystemType.FulihaoOld -> {
                    getSystemNotice()?.let {
                        // t selects the card: 0 text, 1 or 2 image; any other value, or a payload
                        // that fails to parse, draws nothing.
                        when (it.t) {
                            0 -> createTextNotice(it, bubbleView, context)
                            1, 2 -> createImgNotice(it, bubbleView, context)
                        }
                    }

                }
                IMSystemType.NoticeOld, IMSystemType.Notice -> {
                    createTextNotice(getSystemNotice(), bubbleView, context)
                }

                IMSystemType.LoginNotification -> {
                    // Login notices use the text card layout without a time.
                    createLoginNotice(getSysLoginNotification(), bubbleView, context)
                }

                IMSystemType.MultiImageOld, IMSystemType.MultiImage -> {
                    getMultiImageNotice()?.let {
                        createMultiImage(it, bubbleView, context)
                    }
                }

                IMSystemType.NormalRed -> {
                    val redNormalInfo = getRedNormalInfo()
                    LogUtil.e("----red-------------$redNormalInfo")
                    redNormalInfo?.let {
                        // Segments are appended between reset() and display(), so the order of the
                        // setAutoBabushaText calls is the order shown.
                        tvSys.reset()
                        if (!TextUtils.isEmpty(it.red)) {
                            // The message is split around the highlighted part: msg `You got 5
                            // coins` with red `5` gives [`You got `, ` coins`], drawn gray, red
                            // `5`, gray. If red is not found, split returns [msg], so the whole
                            // msg is followed by the red text.
                            val infoList = it.msg.split(it.red!!)
                            tvSys.setAutoBabushaText(
                                infoList[0], SSmallTextSize,
                                R.color.theme_sub_text_color
                            )
                            tvSys.setAutoBabushaText(
                                it.red, SSmallTextSize,
                                R.color.red_ff4f4f
                            )
                            if (infoList.size > 1) {
                                tvSys.setAutoBabushaText(
                                    infoList[1], SSmallTextSize,
                                    R.color.theme_sub_text_color
                                )
                            }

                        } else {
                            tvSys.setAutoBabushaText(
                                it.msg, SSmallTextSize,
                                R.color.theme_sub_text_color
                            )
                        }

                        tvSys.display()
                    }
                }

                IMSystemType.GroupTimerClear -> {
                    // Shows the full text, while getSummary keeps only up to the last closing
                    // quote.
                    tvSys.setText(sysMsg)
                }

                IMSystemType.TimerClearTip -> {

                    val charSequence = sysMsg

                    // The icon covers the marker from its second character to its end, so the
                    // marker's first character stays as text. A marker found at any index,
                    // including 0, takes this path.
                    val start = charSequence.indexOf(MessageImageManager.THUMBNAIL_CLEAR)
                    // Fallback marker: the localized clean-regularly label in curly quotes with a
                    // trailing image character; used only when THUMBNAIL_CLEAR is absent.
                    val key =
                        "“" + StringUtils.getString(R.string.im_msg_clean_regularly) + " 图”"
                    val end = charSequence.indexOf(key)
                    if (start >= 0) {
                        val spannableString = SpannableString(charSequence)
                        spannableString.setSpan(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ImageSpan(
                                    context,
                                    R.drawable.icon_system_destroy_msg,
                                    DynamicDrawableSpan.ALIGN_CENTER
                                )
                            } else {
                                ImageSpan(
                                    context,
                                    R.drawable.icon_system_destroy_msg,
                                    DynamicDrawableSpan.ALIGN_BASELINE
                                )
                            },
                            start + 1,
                            start + MessageImageManager.THUMBNAIL_CLEAR.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvSys.setText(spannableString)

                    } else {
                        if (end >= 0) {

                            val spannableString = SpannableString(charSequence)
                            spannableString.setSpan(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ImageSpan(
                                        context,
                                        R.drawable.icon_system_destroy_msg,
                                        DynamicDrawableSpan.ALIGN_CENTER
                                    )
                                } else {
                                    ImageSpan(
                                        context,
                                        R.drawable.icon_system_destroy_msg,
                                        DynamicDrawableSpan.ALIGN_BASELINE
                                    )
                                },
                                end + 8,
                                end + 9,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tvSys.setText(spannableString)
                        } else {
                            // Neither marker was found, so the text is shown plain.
                            tvSys.setText(charSequence)
                        }
                    }
                    // Cleared again after setting the text so no leftover drawable from a reused
                    // holder stays next to it.
                    tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                IMSystemType.ReadTip -> {
                    tvSys.reset()
                    // The three-space argument is formatted into each localized text; the icons
                    // are then placed by index into the combined text.
                    val msg1 = StringUtils.getString(R.string.im_unread_low_version_desc1, "   ")
                    val msg2 = StringUtils.getString(R.string.im_unread_low_version_desc2, "   ")

                    tvSys.setAutoBabushaText(
                        msg1, SSmallTextSize,
                        R.color.theme_sub_text_color
                    )
                    tvSys.setAutoBabushaText(
                        msg2, SSmallTextSize,
                        R.color.theme_sub_text_color
                    )
                    // Indices count across msg1 followed by msg2: the first icon goes two
                    // characters before the end of msg1, the second two before the end of both.
                    // Lengths 20 and 15 give indices 18 and 33.
                    tvSys.setBabushaTextIcon(
                        R.drawable.icon_message_status_send_success, msg1.length - 2
                    )
                    tvSys.setBabushaTextIcon(
                        R.drawable.icon_system_read_tip, msg1.length + msg2.length - 2
                    )
                    tvSys.setLineSpacing(9.0f, 1.0f)
                    tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                    tvSys.display()
                }

                IMSystemType.GroupProtectClose -> {
                    // Fixed localized text; sysMsg is ignored for both protect types.
                    tvSys.text = StringUtils.getString(R.string.toast_group_protect_close)
                    tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                IMSystemType.GroupProtectOpen -> {
                    tvSys.text = StringUtils.getString(R.string.toast_group_protect_open)
                    tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                else -> {
                    // Any other type shows its summary, which for Normal messages is the raw text
                    // or, for the two auth conditions, the toast text.
                    tvSys.text = getSummary()
                    tvSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }
    }


    /**
     * Builds the multi-image card: the first title fills the header with a large image, each
     * further title becomes a child row appended to the same vertical LinearLayout. titles drives
     * the count; pics, contents and ts are read at the same position and size-checked before use.
     */
    private fun createMultiImage(
        it: SystemMsg.sysMultiImage,
        bubbleView: RelativeLayout?,
        context: Context
    ) {

        // Header image height is 3/7 of the card width in integer pixels: a 1080 px screen at
        // density 3 gives (1080 - 96) * 3 / 7 = 421 px.
        val mHeight = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)) * 3 / 7
        val msgListView =
            LayoutInflater.from(context).inflate(R.layout.item_msg_multi_imagetext, null)
        // The cast is needed because child rows are added to this root with addView.
        msgListView as LinearLayout
        var fl_first = msgListView.findViewById<View>(R.id.fl_first)

        var qmuiImageView1 = msgListView.findViewById<QMUIRadiusImageView2>(R.id.qmiv_pic)
        val tv_first_title = msgListView.findViewById<TextView>(R.id.tv_first_title)
        val layoutParams = qmuiImageView1.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = mHeight
        // 只圆角顶部
        qmuiImageView1.setRadius(context.dip(8), 3)
        if (it.titles.isNotEmpty()) {
            (0 until it.titles.size).forEach { index ->

                if (index == 0) {
                    tv_first_title.text = it.titles[index]
                    // An image is requested only when pics has an entry at this index.
                    if (it.pics.size > index) {
                        ImageLoader.with().url(it.pics[index]).zoomSize(400).into(qmuiImageView1)
                    }
                    // The header opens contents[0] as a web page only when ts[0] is 2; any other
                    // value leaves the tap without effect.
                    fl_first.setOnClickListener { _ ->
                        if (it.contents.isNotEmpty() && it.ts.isNotEmpty() && it.ts[0].toInt() == 2) {
                            AroUtils.goWebActivity(it.contents[index])
                        }
                    }
                } else {
                    // Inflated against msgListView with attachToRoot false, so it gets
                    // LinearLayout params, then added explicitly below.
                    val childView = LayoutInflater.from(context)
                        .inflate(R.layout.item_msg_multi_imagetext_child, msgListView, false)
                    val title = childView.findViewById<TextView>(R.id.tv_title)
                    val imagePic = childView.findViewById<QMUIRadiusImageView2>(R.id.qmiv_pic_child)
                    val divider = childView.findViewById<View>(R.id.divider)
                    imagePic.setRadius(context.dip(1))
                    title.text = it.titles[index]
                    if (it.pics.size > index) {
                        ImageLoader.with().url(it.pics[index]).zoomSize(400).into(imagePic)
                    }

                    // The divider is hidden on the item whose index is the last index of titles.
                    if (index == it.titles.lastIndex) {
                        gone(divider)
                    } else visible(divider)

                    childView.setOnClickListener { _ ->
                        if (it.contents.size > index && (it.ts.size > index && it.ts[index].toInt() == 2)) {
                            AroUtils.goWebActivity(it.contents[index])
                        }
                    }
                    msgListView.addView(childView)

                }

            }

            // With empty titles nothing is added, so the bubble stays empty.
            bubbleView?.addView(msgListView)
        }
    }

    /**
     * Reads one dimension attribute and converts it to sp with px2sp; 12 px is used when the
     * attribute has no value, and the TypedArray is recycled before returning.
     */
    fun getValueOfTextSizeAttr(context: Context, value: Int): Int {
        val typedValue = TypedValue()
        val attr = intArrayOf(value)
        val ta = context.obtainStyledAttributes(typedValue.data, attr)
        val textSize = ta.getDimension(0, 12f)
        ta.recycle()
        return DensityUtil.px2sp(context, textSize)
    }

    /**
     * 获取 消息内容
     */
    fun getSystem(msg: String, type: IMSystemType): String {
        // Inverse of the systemInfo getter: type and text are serialized together as the message
        // body.
        return JsonUtils.getJsonStr(SystemMsg.systemInfo(type, msg))
    }

    /*** 获取 平台或者超级管理 通知*/
    fun getSystemNotice(): SystemMsg.sysNotice? {
        val info = systemInfo

        // Returns null for any type other than the four notice and two Fulihao types, for empty
        // text, and when Gson throws (the stack trace is printed).
        if (info.sysType != IMSystemType.Notice &&
            info.sysType != IMSystemType.NoticeOld &&
            info.sysType != IMSystemType.NoticeImg &&
            info.sysType != IMSystemType.NoticeImgOld
            && info.sysType != IMSystemType.Fulihao && info.sysType != IMSystemType.FulihaoOld
        ) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson<SystemMsg.sysNotice>(
                    msg,
                    SystemMsg.sysNotice::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }



    /*** 获取 登录提醒 登录通知*/
    private fun getSysLoginNotification(): SystemMsg.SysLoginNotification? {
        val info = systemInfo

        // Same pattern as getSystemNotice, for LoginNotification only.
        if (info.sysType != IMSystemType.LoginNotification) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson<SystemMsg.SysLoginNotification>(
                    msg,
                    SystemMsg.SysLoginNotification::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /*** 获取 多图文 通知*/
    fun getMultiImageNotice(): SystemMsg.sysMultiImage? {
        val info = systemInfo

        // Same pattern, for MultiImage and MultiImageOld.
        if (info.sysType != IMSystemType.MultiImage  && info.sysType != IMSystemType.MultiImageOld) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson<SystemMsg.sysMultiImage>(
                    msg,
                    SystemMsg.sysMultiImage::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /*** 获取 教程*/
    fun getSystemTutorial(): List<HelpProblem>? {
        val info = systemInfo

        if (info.sysType != IMSystemType.Tutorial) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                // Gson needs the full generic list type, which a class literal cannot express
                // because of erasure; the token subclass carries ArrayList<HelpProblem>.
                val infoType =  HelpProblemListTypeToken().type
                return JsonUtils.getDefaultGson().fromJson<List<HelpProblem>>(
                    msg,
                    infoType
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /*** 获取 升级消息*/
    fun getVersionInfo(): SystemMsg.MsgVersion? {
        val info = systemInfo

        // Same pattern, for Version only.
        if (info.sysType != IMSystemType.Version) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson<SystemMsg.MsgVersion>(
                    msg,
                    SystemMsg.MsgVersion::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Parses the NormalRed payload into the bean whose msg and red fields showMessage splits and
     * colours; null for other types, empty text or invalid JSON.
     */
    fun getRedNormalInfo(): BeanCustomerSevRsp? {
        val info = systemInfo

        if (info.sysType != IMSystemType.NormalRed) {
            return null
        }

        val msg = info.sysMsg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson<BeanCustomerSevRsp>(
                    msg,
                    BeanCustomerSevRsp::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }


    /**
     * Text notice card: title, content with literal backslash-n pairs turned into newlines, and a
     * visible time. Width is screen width minus 32dp, set after addView so default layout params
     * exist.
     */
    private fun createTextNotice(
        item: SystemMsg.sysNotice?,
        bubbleView: RelativeLayout?,
        context: Context
    ) {

        val msgListView = LayoutInflater.from(context).inflate(R.layout.item_msg_notice, null)

        val content = msgListView.findViewById<TextView>(R.id.tv_content)
        val tvTitle = msgListView.findViewById<TextView>(R.id.tv_title)
        val tvTime = msgListView.findViewById<TextView>(R.id.tv_time)
        tvTitle.text = item?.title
        content.text = item?.content?.replace("\\n","\n")
        visible(tvTime)
        // Time is the notice's sendTime when non-zero, otherwise the message creation time; that
        // value is force-unwrapped, so it must be set when item is null or sendTime is 0.
        tvTime?.text = TimeUtils.millis2String(if (item!=null && item.sendTime != 0L) item.sendTime else message?.createTime!!)
        bubbleView?.addView(msgListView)


        msgListView.layoutParams.width =
            DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
    }

    /**
     * Same card layout and width as createTextNotice, with the time row hidden and emptied.
     */
    private fun createLoginNotice(
        item: SystemMsg.SysLoginNotification?,
        bubbleView: RelativeLayout?,
        context: Context
    ) {

        val msgListView = LayoutInflater.from(context).inflate(R.layout.item_msg_notice, null)

        val content = msgListView.findViewById<TextView>(R.id.tv_content)
        val tvTitle = msgListView.findViewById<TextView>(R.id.tv_title)
        val tvTime = msgListView.findViewById<TextView>(R.id.tv_time)
        tvTitle.text = item?.title
        content.text = item?.content?.replace("\\n","\n")
        gone(tvTime)
        tvTime?.text = ""
        bubbleView?.addView(msgListView)

        msgListView.layoutParams.width =
            DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
    }

    /**
     * Image notice card: image height is 3/7 of the card width (984 px wide gives 421 px), the
     * title below it, and the tap listener set on the whole bubble.
     */
    private fun createImgNotice(
        item: SystemMsg.sysNotice?,
        bubbleView: RelativeLayout?,
        context: Context
    ) {
        val mWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
        val mHeight = mWidth * 3 / 7
        val msgListView =
            LayoutInflater.from(context).inflate(R.layout.item_msg_notice_img, null)
        var qmuiImageView = msgListView.findViewById<QMUIRadiusImageView2>(R.id.radius_img)
        val tvTitle = msgListView?.findViewById<TextView>(R.id.tv_title)
        val layoutParams = qmuiImageView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = mHeight
        // 只圆角顶部
        qmuiImageView!!.setRadius(context.dip(8), 3)
        ImageLoader.with().url(item?.pic).zoomSize(400).into(qmuiImageView)
        tvTitle?.text = item?.title
        bubbleView?.addView(msgListView)



        bubbleView?.setOnClickListener {
            LogUtil.e(this.message.toString())
            // t == 2 treats content as a web address; any other t, or a null notice, opens
            // SystemNoticeActivity with title, content and message time.
            if (item != null && item.t == 2) {
                AroUtils.goWebActivity(item?.content ?: "")
            } else {
                SystemNoticeActivity.go(context, item?.title, item?.content, message?.createTime)
            }
        }
        // Set after addView so the default layout params exist.
        msgListView.layoutParams.width = mWidth
    }

    /**
     * Rebuilds the container: existing children are removed, then one field/value row is added per
     * map entry, in the map's iteration order.
     */
    private fun setContentData(
        lltContent: LinearLayout,
        data: Map<String, String>
    ) {
        lltContent.removeAllViews()
        data.iterator().forEach {
            val item = CusTextItem(lltContent.context)
            item.setFieldColor(R.color.gray_707a8e)
            item.setField(it.key)
            item.setValue(it.value)
            lltContent.addView(item)
        }
    }

    /**
     * Parsed again on every read, with no caching. Empty or non-JSON text becomes a Normal entry
     * holding the raw text. Parsed JSON without a type deletes the stored message. getSummary,
     * showMessage and every get* helper read this, but the deletion runs once per instance.
     */
    val systemInfo: SystemMsg.systemInfo
        get() {
            // Empty text skips parsing; malformed JSON is caught and treated like unparsed text.
            val sysInfo: SystemMsg.systemInfo? =
                if (TextUtils.isEmpty(message?.msg)) null else try {
                    JsonUtils.getDefaultGson().fromJson<SystemMsg.systemInfo>(
                        message?.msg,
                        SystemMsg.systemInfo::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

            if (sysInfo == null) {
                return SystemMsg.systemInfo(IMSystemType.Normal, message?.msg!!)
            }

            if (sysInfo.sysType == null) {
                // Deletion needs a stored row id; messages without a dbId are only shown as empty
                // Normal text.
                if (message?.dbId != null && !sysDelPosted) {
                    sysDelPosted = true
                    // The stored row is deleted by its db id with a localized deleted note, then
                    // EventChatDelMsg is posted with the chat id and db id; chatId must be
                    // non-null here.
                    IMManagerExt.getInstance().messageManager.delMsgByDbId(
                        message?.dbId!!,
                        Utils.getContext().getString(R.string.im_system_msg_deleted)
                    )
                    EventBusUtils.post(EventChatDelMsg(message?.chatId!!, message?.dbId!!, 1))
                }
                // Callers get an empty Normal entry, which getSummary and showMessage render as
                // empty text.
                return SystemMsg.systemInfo(
                    IMSystemType.Normal,
                    ""
                )
            }

            return sysInfo
        }

}
