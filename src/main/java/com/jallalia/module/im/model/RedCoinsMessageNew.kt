/*
 * Models a red-packet chat message whose only state is the JSON payload held in message.msg.
 * showMessage parses that payload, builds the bubble, and chooses the icon, background, text sizes
 * and status label from status, receiverStatus, groupPacketType and the conversation type. A click
 * goes to openRed, which passes the packet to WalletClientV2 with this object as the callback. The
 * result comes back through suss into makeRedCallBack, which updates the payload, writes it to the
 * database and posts a refresh event, so the list binds the bubble again. showMessage must run
 * before openRed, because openRed uses the context that showMessage stores.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class RedCoinsMessageNew : BaseMessage, PacketRedStatusBack {
    /**
     * Wraps a message that already exists and keeps its payload as it is.
     */
    constructor(message: IMBeanMessage) : super() {
        this.message = message
    }

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_red)
    }

    override fun getSummary(): String {
        // The remark is empty when the payload is missing or cannot be parsed, so the summary then
        // falls back to the plain label.
        return Utils.getContext().getString(R.string.im_summary_red) + (getWalletRed()?.remark ?: "")

    }

    /**
     * Sets the title right away when the member is cached; otherwise it sets the title later from
     * a coroutine on the main thread. The returned remark comes from a separate lookup, whatever
     * the title path.
     */
    private fun getRedRecName(contactId: Long, tvTitle: TextView): String? {
        val friend = IMGroupManager.getInstance().getGroupMemberInfo(chatId, contactId)
        if (friend != null) {
            tvTitle.text = "给" + friend.friendOrGroupName + "的红包"
        } else {
            // Member not cached locally: load it asynchronously and update the title on the main thread
            mLaunchJob(mMain) {
                val friend = IMGroupManager.getInstance().getGroupMemberInfoAsync(
                    chatId,
                    contactId
                ).await()
                tvTitle.text = "给" + friend?.friendOrGroupName + "的红包"
            }
        }
        // This remark lookup runs at once in both branches, without waiting for the async member
        // load.
        val friendName =
            IMGroupManager.getInstance().getGroupMemberRemark(chatId, contactId)
        return friendName
    }

    /**
     * Builds an outgoing message for the current user. contactId falls back to 0 when no user id
     * is available, and the timestamp comes from server time, not the device clock.
     */
    constructor(title: String, no: String, type: Int? = null, amount: Int? = null) : super() {
        message = IMBeanMessage()
        val tarr: MsgAliPayRed = MsgAliPayRed(no, title, 0, type, amount)
        message?.msg = (JsonUtils.getJsonStr(tarr))
        message?.contentType = (IMElemType.CoinsRedNew)
        message?.contactId = (UserInfoUtils.getInstance().userId ?: 0L)
        message?.isSelf = (true)
        message?.createTime = (TimeUtils.getServerMillis())
    }

    /**
     * Kept so that openRed, which runs later from a click, can pass it to the wallet client as an
     * Activity.
     */
    private var context: Context? = null
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        // Inflated with no parent, so the view has no layout params until addView below.
        var inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        var txt: TextView = inflate.findViewById(R.id.tv_title)
        var img: ImageView = inflate.findViewById(R.id.iv_icon)
        var tvStatus: TextView = inflate.findViewById(R.id.tv_status)
        var tvType: TextView = inflate.findViewById(R.id.tv_type)
        var tvAmount: TextView = inflate.findViewById(R.id.tv_amount)
        // When the payload is null, the bubble is added with the layout's defaults, and clicks do
        // nothing because openRed ignores null.
        val red = getWalletRed()
        if (red != null) {
            inflate.alpha = (1f)
            var layerRed = R.drawable.layer_red_bg_controlled
            var layerRedHas = R.drawable.layer_red_has_bg_controlled
            tvAmount.gone()

            // For groupPacketType 3 the title shows the recipient's name; for any other value it
            // shows the remark.
            if (red.groupPacketType == 3) {
                getRedRecName(red.receiverId, txt)
            } else {
                txt.text = red.remark
            }

            // In groups, the unopened look needs status 1 and receiverStatus false. Status 1 with
            // receiverStatus true falls to the else branch and gets the status-1 label.
            if (message?.type == IMConversationType.Group) {
                if (red.status == 1 && !red.receiverStatus) {
                    img.setImageResource(R.drawable.icon_msg_red)
                    img.alpha = (1f)
                    // The title holds the recipient's name here, so the remark moves to the status
                    // line in the larger size.
                    if (red.groupPacketType == 3) {
                        txt.setTextSize(12f)
                        tvStatus.setTextSize(14f)
                        tvStatus.visible()
                        tvStatus.text = red.remark
                    } else {
                        txt.setTextSize(14f)
                        tvStatus.setTextSize(12f)
                        tvStatus.gone()
                    }
                    bubbleView.setBackgroundResource(layerRed)
                } else {
                    if (red.groupPacketType == 3) {
                        txt.setTextSize(12f)
                        tvStatus.setTextSize(12f)
                    } else {
                        txt.setTextSize(14f)
                        tvStatus.setTextSize(12f)
                    }
                    // Example: status 2 with groupPacketType 3 gets the same label as status 1.
                    // Any status other than 1, 2 or 3 gets an empty label.
                    tvStatus.text = when (red.status) {
                        1 -> "已领取"
                        2 -> {
                            if (red.groupPacketType == 3) "已领取" else "已被领完"
                        }
                        3 -> "已过期"
                        else -> ""
                    }
                    // Only status 3 keeps the closed icon, and it is still dimmed to 0.5.
                    if (red.status == 3) {
                        img.setImageResource(R.drawable.icon_msg_red)
                    } else {
                        img.setImageResource(R.drawable.icon_msg_red_open)
                    }
                    img.alpha = (0.5f)
                    tvStatus.visible()
                    bubbleView.setBackgroundResource(layerRedHas)
                }
            } else {
                // In single chats receiverStatus is ignored, and status 1 alone decides the
                // undimmed look.
                if (red.status == 1) {
                    img.setImageResource(R.drawable.icon_msg_red)
                    img.alpha = (1f)
                    tvStatus.gone()
                    bubbleView.setBackgroundResource(layerRed)
                } else {
                    // For statuses other than 2 or 3, the image and label keep the layout's
                    // defaults but are still dimmed and shown.
                    when (red.status) {
                        2 ->
                            img.setImageResource(R.drawable.icon_msg_red_open)
                        3 ->
                            img.setImageResource(R.drawable.icon_msg_red)
                    }
                    img.alpha = (0.5f)
                    if (red.status == 2) {
                        // The wording for status 2 depends on whether the current user sent the
                        // packet.
                        tvStatus.text = if (message?.isSelf == true) {
                            "已被领取"
                        } else {
                            "已领取"
                        }
                    } else if (red.status == 3) {
                        tvStatus.text = "已过期"
                    }
                    tvStatus.visible()
                    bubbleView.setBackgroundResource(layerRedHas)
                }
            }
        }
        bubbleView.addView(inflate)
        // The click uses the payload parsed at bind time. A later change shows up only after the
        // next bind.
        bubbleView.setOnClickListener { v -> openRed(red) }
        // Sized after addView, because getLayoutParams returns the params assigned by that call.
        inflate.getLayoutParams().width = DensityUtil.dp2px(context, 235)
        inflate.getLayoutParams().height = DensityUtil.dp2px(context, 104)
        initTimerClear(holder)
    }

    /**
     * Hides the keyboard on the top activity first. The conversation type then picks single or
     * group handling; the group path also passes the remark, receiverStatus and chatId.
     */
    private fun openRed(red: MsgRedPacket?) {
        Mloger.d("政务互联红包： openRed $red")
        if (red != null) {
            ActivityUtils.getTopActivity()?.let { KeyBoardUtils.hideSoftInput(it) }
            if (getType() == IMConversationType.Single) {
                WalletClientV2.getInstance().openSingleRedCoin(
                    context as Activity,
                    red.orderNo,
                    red.status,
                    message?.contactId!!,
                    this
                )
            } else {
                WalletClientV2.getInstance().openGroupRedCoin(
                    context as Activity, red.orderNo, red.status,
                    red.remark, message?.contactId!!, red.receiverStatus, chatId, this
                )
            }
        }

    }

    override fun suss(d: BeanRedStatusInfo, sendReceiverMsg: Boolean) {
        makeRedCallBack(d, sendReceiverMsg)
    }

    /**
     * A result whose redNo matches this payload's orderNo updates this message. Any other result
     * is handed to ChatInfoUtils to create a receive message.
     */
    private fun makeRedCallBack(it: BeanRedStatusInfo, sendReceiverMsg: Boolean) {
        Mloger.d("makeRedCallBack：$it sendReceiverMsg:$sendReceiverMsg")
        val red = getWalletRed()
        Mloger.d("makeRedCallBack red：$red")
        if (it.redNo == red?.orderNo) {
            val receiverStatus: Boolean = red!!.receiverStatus
            val hadGrabRp: Boolean = it.hadGrabRp
            // Statuses 1, 2 and 3 each copy status and hadGrabRp into the payload and save it. Any
            // other status value writes nothing.
            when (it.status) {
                1 -> {
                    red.status = (1)
                    red.receiverStatus = (it.hadGrabRp)
                    sendRedNor(red)
                }
                2 -> {
                    red.status = (2)
                    red.receiverStatus = (it.hadGrabRp)
                    sendRedNor(red)
                }
                3 -> {
                    red.status = (it.status)
                    red.receiverStatus = (it.hadGrabRp)
                    sendRedNor(red)
                }
            }
            // Runs even when no status case matched. Example: status 4 with hadGrabRp and
            // sendReceiverMsg both true saves nothing but still calls updateAliPayRedHas.
            if (it.hadGrabRp && sendReceiverMsg)
                ChatInfoUtils.updateAliPayRedHas(message!!, it)
        } else {
            ChatInfoUtils.makeRedReceiveMsg(it)
        }
    }

    /**
     * Replaces the whole JSON with the serialized packet and stores it under dbId, which must be
     * set. The posted event lets the list bind again with the new status.
     */
    private fun sendRedNor(red: MsgRedPacket) {
        Mloger.d("sendRedNor:" + red)
        message?.msg = (JsonUtils.getJsonStr(red))
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            message?.dbId!!,
            null, null, message?.msg
        )
        EventBusUtils.post(EventChatRefreshData(message))
    }


    /**
     * Parses again on every call and returns null for empty or malformed JSON. Changes to the
     * returned object are lost unless sendRedNor writes them back.
     */
    private fun getWalletRed(): MsgRedPacket? {
        var messageInfo: MsgRedPacket? = null
        if (!TextUtils.isEmpty(message?.msg)) {
            try {
                messageInfo = JsonUtils
                    .getDefaultGson().fromJson(message?.msg, MsgRedPacket::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return messageInfo
    }

    private fun isMoRed(): Boolean {
        return message?.contentType == (IMElemType.JrWalletRed)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false;
    }
}
