/*
 * A bottom-sheet picker for a conversation's message-clear timer, applied through the server and
 * then to local storage and the chat screen. The caller first sets the chat ID and type and can
 * register a listener; the dialog preselects the current timer and sends the choice on confirm.
 * One-to-one chats send an invite to the other side, which may come back as a pending invite or an
 * applied timer. Group chats set the timer directly. Each applied change updates the stored friend
 * or group record and, for one-to-one chats, posts local system tips plus a system message through
 * the event bus.
 */
package com.jallalia.module.im.ui.friends

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.bean.BeanDestroyInvite
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.datepicker.WheelPicker
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import java.lang.ref.WeakReference

/**
 * Reads chatId, type, mDestroy and mScreen, which setChatData fills in; the network handlers and
 * message builders unwrap chatId and type with !!, so setChatData must run with a non-null chatId
 * before the dialog is shown.
 */
class FireDialogFragment : BaseNiceDialog()  {

    /**
     * Set on the base dialog at construction, before any layout is built.
     */
    init {
        this.showBottom = true
    }

    /**
     * Timer value currently stored for this chat, or null if none; it picks the preselected row
     * and lets an unchanged choice just close the dialog.
     */
    private var mDestroy: Int? = null
    /**
     * Whether screenshot notification is already on for this chat, read once in setChatData.
     */
    private var mScreen = false

    private var type: IMConversationType? = null
    private var chatId: Long? = null

    /**
     * Receives the new timer value once a change is applied; cleared in dismiss.
     */
    private var mOnChooseListener: ((time : Int?) -> Unit)? = null

    /**
     * Picker labels, kept parallel to timeIds: label index i stands for timeIds[i], so both lists
     * must keep the same 14 entries in the same order.
     */
    private val times = mutableListOf<String>(
            Utils.getContext().getString(R.string.im_close),
            Utils.getContext().getString(R.string.im_msg_clean_immediatly),
            Utils.getContext().getString(R.string.seconds_10),
            Utils.getContext().getString(R.string.seconds_30),
            Utils.getContext().getString(R.string.minute_1),
            Utils.getContext().getString(R.string.minute_2),
            Utils.getContext().getString(R.string.minutes_5),
            Utils.getContext().getString(R.string.minute_10),
            Utils.getContext().getString(R.string.minute_30),
            Utils.getContext().getString(R.string.hour_1),
            Utils.getContext().getString(R.string.hour_2),
            Utils.getContext().getString(R.string.hour_5),
            Utils.getContext().getString(R.string.hour_12),
            Utils.getContext().getString(R.string.hour_24),
    )

    /**
     * 0 turns the timer off, 1 is the immediate-clear option, and the rest are seconds, e.g. index
     * 4 ("minute_1") maps to 60 and index 13 ("hour_24") to 86400.
     */
    private val timeIds = intArrayOf(0, 1, 10, 30, 60, 120, 300, 600, 1800, 3600, 7200, 18000, 43200, 86400)

    /**
     * Reuses a layout from another module; every ID looked up in convertView must exist in it.
     */
    override fun intLayoutId(): Int {
        return com.jallalia.lib.red.R.layout.dialog_select_city
    }

    /**
     * Binds the wheel picker, title and the two buttons; the holder must provide the picker view,
     * because it is unwrapped with !!.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog) {
        val picker = holder?.getView<WheelPicker<String>>(com.jallalia.lib.red.R.id.picker_dialog)
        holder?.setLayoutParentRadius(com.jallalia.lib.red.R.id.qmui_ll, 16)
        holder?.setText(com.jallalia.lib.red.R.id.tv_title, getString(R.string.im_msg_clean_timer))
        picker!!.apply {

            setShowCurtainBorder(false)

            setDataList(times)

            // Stays -1 when mDestroy is null or matches no entry. The return only skips the
            // current item rather than stopping the loop, but the values in timeIds are distinct,
            // so at most one index matches.
            var pos = -1;
            timeIds.forEachIndexed { index, i ->
                if (mDestroy != null && i == mDestroy) {
                    pos = index
                    return@forEachIndexed
                }
            }
            // With mDestroy 300 the loop stops on index 6 ("minutes_5"), so that row is
            // preselected.
            currentPosition = pos

        }
        holder?.setOnClickListener(com.jallalia.lib.red.R.id.btn_dialog_date_cancel) {
            dismiss()
        }

        // Maps the selected row back to seconds through timeIds, so the picker position must be a
        // valid index into it.
        holder?.setOnClickListener(com.jallalia.lib.red.R.id.btn_dialog_date_decide) {
            // The button stays disabled for the rest of this dialog, so a second tap cannot start
            // another request while the first is running.
            it.isEnabled = false
            dealDestroy(timeIds[picker.currentPosition])
        }
    }

    /**
     * Choosing the value already stored just closes the dialog. Otherwise one-to-one chats go
     * through the invite flow and every other type goes through the direct group setting.
     */
    private fun dealDestroy(destroy: Int) {
        if (mDestroy != null && mDestroy == destroy) {
            dismiss()
        } else {
            if (type == IMConversationType.Single) {
                askEachOther(destroy)
            } else {
                subBurningAfterRead(destroy)
            }
        }
    }

    /**
     * Sends a destroy-time invite for a one-to-one chat; the dialog is dismissed after both
     * failure and success.
     */
    private fun askEachOther(destroy: Int) {
        if (type == IMConversationType.Single) {
            SingleSocketApi.destroyInvite(chatId!!, destroy)
                    .setOnFail {code, msg, t ->
                        if (code == 606) {
                            showVipOpenDialog()
                        } else {
                            ToastUtil.showLong(msg)
                        }
                        dismiss()
                    }
                    .setOnSuss { data, msg ->
                        data?.also { it1 -> setMessageData(it1) }
                        dismiss()
                    }
        }
    }

    /**
     * Shows on the current top activity instead of this dialog, because this dialog is dismissed
     * right after; it does nothing if that activity is not a FragmentActivity.
     */
    private fun showVipOpenDialog(){
        val topActivity = ActivityUtils.getTopActivity()
        if(topActivity is FragmentActivity){
            ConfirmCancelDialog()
                    .setTitle(topActivity.getString(R.string.im_hint))
                    .setContent(topActivity.getString(R.string.im_vip_open_hint))
                    .setLayoutToBottom(true)
                    .setCancel(R.string.txt_cancel.string())
                    .setConfirm(R.string.im_go_open_vip.string())
                    .setConfirmListener {
                        AroUtils.goActivity("/wp/vip")
                    }
                    .show(topActivity)
        }
    }

    /**
     * Splits the invite response in two. Plan 2 with a non-zero time only records a pending invite
     * and tells the user. Any other response is applied locally right away.
     */
    private fun setMessageData(it: BeanDestroyInvite){
        if (type == IMConversationType.Single) {
            // Pending invite: sendTimerMessage fills sb, and the confirm dialog below reads it, so
            // that call must come first.
            if(it.plan == 2 && it.destroy_time != 0){
                sendTimerMessage(it.destroy_time, it.result_id)
                val a = activity
                // Uses the tip text from sb with line breaks and the THUMBNAIL_CLEAR marker
                // removed; nothing is shown if the fragment is no longer attached to an activity.
                a?.let { it1 -> ConfirmDialog().setTitle(it1.getString(R.string.im_turned_on_msg_clean_timer)).setContent(sb.toString().replace("\n", "").replace(MessageImageManager.THUMBNAIL_CLEAR, "")).setConfirm(it1.getString(R.string.im_i_got_it)).show(it1) }
            }else{
                mOnChooseListener?.invoke(it.destroy_time)
                // Turning the timer on also turns screenshot notification on (1) unless it is
                // already on. For example, destroy_time 30 with notification off gives
                // setMessageData(30, 1), while destroy_time 0 gives setMessageData(0, null).
                val clean_snap_time = if(it.destroy_time != 0 && !IMManagerExt.getInstance().isChatScreen(chatId, type)) 1 else null;
                setMessageData(it.destroy_time, clean_snap_time)
            }
        }
    }

    /**
     * Shared buffer: it is cleared and refilled by the invite variant of sendTimerMessage and then
     * read for the confirm dialog.
     */
    val sb = StringBuilder()
    /**
     * Saves a TimerClearTip about the invite with the invite text, then posts a TimerClearInvite
     * system message that carries invite_id and the destroy value.
     */
    private fun sendTimerMessage(destroy: Int, invite_id: Int) {
        sb.delete(0, sb.length)
        sb.append(if (destroy == 0) Utils.getContext().getString(R.string.im_you_turn_off_timer_clear) else Utils.getContext().getString(R.string.im_you_turn_on_timer_clear) + MessageImageManager.THUMBNAIL_CLEAR + "”")
        // Value 1 adds the exit-chat clearing line; other non-zero values add the duration line
        // from TimeUtils.getDestroyStr. Both add the line saying the other side is being asked.
        if(destroy == 1){
            sb.append("\n${Utils.getContext().getString(R.string.im_set_after_exite_chat_auto_clear)}\n${Utils.getContext().getString(R.string.im_system_is_asking_if_the_other_is_turned_on)}")
        }else if(destroy != 0){
            sb.append("\n${Utils.getContext().getString(R.string.im_set_after_msg_au_clear, TimeUtils.getDestroyStr(destroy).toString())}\n${Utils.getContext().getString(R.string.im_system_is_asking_if_the_other_is_turned_on)}")
        }
        // The saved tip is posted on the event bus first, so subscribers receive it before the
        // outgoing ChatSendMsg below.
        val message = SystemMsgUtils.saveSystemMsg(chatId!!, type!!, sb.toString(), IMSystemType.TimerClearTip)
        EventBusUtils.post(message)

        // The system message is marked as already sent and unread, and both its chat and contact
        // IDs are this chat's ID.
        SystemMessage(JsonUtils.getJsonStr(SystemMsg.TimerClearInvite(
                invite_id,
                destroy)), IMSystemType.TimerClearInvite)
            .apply {
                this.message?.apply {
                    chatId = this@FireDialogFragment.chatId!!
                    contactId = this@FireDialogFragment.chatId!!
                    sendStatus = SendStatus.sendSuss
                    readStatus = 0
                    // Here message is the local tip saved above, since a local variable takes
                    // precedence over receiver members, so the sent message copies that tip's
                    // serverId.
                    serverId = message.serverId
                    type = this@FireDialogFragment.type!!
                }
            }.message!!.let { EventBusUtils.post(ChatSendMsg(it)) }
    }

    /**
     * Same flow as the invite variant, without the "asking the other side" line and with a
     * SingleTimerClear payload; it builds a local string and does not touch sb.
     */
    private fun sendTimerMessage(destroy: Int) {
        var content = if (destroy == 0) Utils.getContext().getString(R.string.im_you_turn_off_timer_clear) else Utils.getContext().getString(R.string.im_you_turn_on_timer_clear) + MessageImageManager.THUMBNAIL_CLEAR + "”"
        Mloger.d("sendTimerMessage :${content}")
        if(destroy == 1){
            content += "\n${Utils.getContext().getString(R.string.im_set_after_exite_chat_auto_clear)}"
        }else if(destroy != 0){
            content += "\n${Utils.getContext().getString(R.string.im_set_after_msg_au_clear, TimeUtils.getDestroyStr(destroy).toString())}"
        }
        val message = SystemMsgUtils.saveSystemMsg(chatId!!, type!!, content, IMSystemType.TimerClearTip)
        EventBusUtils.post(message)

        // Same field filling and serverId copy as the invite variant, but the payload is built by
        // sysSingleTimerClear.
        SystemMessage(JsonUtils.getJsonStr(SystemMsg.sysSingleTimerClear(destroy)), IMSystemType.SingleTimerClear)
                .apply {
                    this.message?.apply {
                        chatId = this@FireDialogFragment.chatId!!
                        contactId = this@FireDialogFragment.chatId!!
                        sendStatus = SendStatus.sendSuss
                        readStatus = 0
                        serverId = message.serverId
                        type = this@FireDialogFragment.type!!
                    }
                }

            .message!!.let { EventBusUtils.post(ChatSendMsg(it)) }
    }

    /**
     * Saves a local tip saying screenshot notification was turned on or off, chosen by
     * screen.toBoolean(), then sends an IsOpenScreen system message.
     */
    private fun openScreen(screen: Int) {
        val message = SystemMsgUtils.saveSystemMsg(chatId!!, type!!, Utils.getContext().getString(if (screen.toBoolean()) R.string.im_you_turned_on_screenshot_notify else R.string.im_you_turned_off_screenshot_notify))
        EventBusUtils.post(message)

        // The payload builder is the same as for the timer message; only the IMSystemType tells
        // the two messages apart.
        SystemMessage(JsonUtils.getJsonStr(SystemMsg.sysSingleTimerClear(screen)), IMSystemType.IsOpenScreen)
                .apply {
                    this.message?.apply {
                        chatId = this@FireDialogFragment.chatId!!
                        contactId = this@FireDialogFragment.chatId!!
                        sendStatus = SendStatus.sendSuss
                        readStatus = 0
                        serverId = message.serverId
                        // The conversation type is always set to Single here, while the other
                        // builders copy the dialog's type.
                        type = IMConversationType.Single
                    }
                }
            .message!!.let { EventBusUtils.post(ChatSendMsg(it)) }
    }

    /**
     * Applies the timer directly through the server, using the friend endpoint for Single and the
     * group endpoint for any other type, and on success applies it locally like an accepted
     * invite.
     */
    private fun subBurningAfterRead(destroy: Int) {
        // 重复操作
        if (mDestroy != null && mDestroy == destroy) {
            dismiss()
            return
        }
        // Turning the timer on also asks to turn screenshot notification on when it is off.
        // Turning it off, or having notification already on, sends null.
        val mOpen = if (destroy != 0 && !mScreen) true.toInt() else null

        if (type == IMConversationType.Single) {
            SingleSocketApi.setFriendBurningAfterReading(chatId!!, destroy, mOpen)
                    .setOnFail { code, msg, t ->
                        ToastUtil.showLong(msg)
                        dismiss()
                    }
                    .setOnSuss { data, busRespond ->
                        ToastUtil.showShort(
                                if (destroy != 0)
                                    getString(R.string.im_turned_on_succ)
                                else
                                    getString(R.string.im_turned_off_succ)
                        )

                        mOnChooseListener?.invoke(destroy)
                        setMessageData(destroy, mOpen)

                        dismiss()
                    }
        } else {
            // The two null arguments leave the other group settings as they are sent; only the
            // destroy value and the screenshot flag go in.
            GroupSocketApi.manageGroupFuncs(chatId!!, null, null, destroy, mOpen)
                    .setOnFail { code, msg, t ->
                        if (code == 402) {
                            val fragmentActivity = ActivityUtils.getTopActivity() as FragmentActivity
                            ConfirmCancelDialog()
                                    .setTitle(getString(R.string.im_hint))
                                    .setContent("该功能为超级群特权功能，请升级超级群后使用")
                                    .setConfirm("去升级")
                                    .setConfirmListener {
                                    }
                                    .show(fragmentActivity.supportFragmentManager)
                        } else {
                            ToastUtil.showLong(msg)
                            dismiss()
                        }
                    }
                    .setOnSuss { data, busRespond ->
                        ToastUtil.showShort(
                                if (destroy != 0)
                                    getString(R.string.im_turned_on_succ)
                                else
                                    getString(R.string.im_turned_off_succ)
                        )

                        mOnChooseListener?.invoke(destroy)
                        setMessageData(destroy, mOpen)
                        dismiss()

                    }
        }

    }


    /**
     * Public so other callers can apply a timer or screenshot change to the stored chat without
     * the picker.
     */
    fun setMessageData(destroy: Int?, screen: Int?) {
        // Runs on the mDefault context, so the store update and the tip posting happen off the
        // calling thread and after this method returns.
        mLaunch(mDefault) {
            if (type == IMConversationType.Single) {
                IMFriendsManager.getInstance().updateFriendStatus(chatId!!, null, null, null, null, null, destroy, screen)
            } else {
                IMGroupManager.getInstance().updateGroupInfo(chatId!!, destroy = destroy, screen = screen)
            }
            // Tips and system messages are only built for one-to-one chats; groups only get the
            // stored record updated.
            if(destroy != null && type == IMConversationType.Single){
                sendTimerMessage(destroy)
            }
            if(screen != null && type == IMConversationType.Single){
                openScreen(screen)
            }

        }

    }

    /**
     * A null chatId leaves all state unchanged, so the dialog keeps whatever chat data it had
     * before.
     */
    fun setChatData(chatId: Long?, type: IMConversationType?) {
        if (chatId == null) return
        this.chatId = chatId
        this.type = type
        mDestroy = IMManagerExt.getInstance().getChatDestroy(chatId, type)
        mScreen = IMManagerExt.getInstance().isChatScreen(chatId, type)
    }

    fun setOnChooseListener(onDateChooseListener: ((time : Int?) -> Unit)?) {
        // The WeakReference is read back at once, so the field holds the listener itself until
        // dismiss clears it.
        mOnChooseListener = WeakReference(onDateChooseListener).get()
    }

    /**
     * Drops the listener after the base dismiss, so a later setMessageData on this instance cannot
     * report to it.
     */
    override fun dismiss() {
        super.dismiss()
        mOnChooseListener = null
    }
}
