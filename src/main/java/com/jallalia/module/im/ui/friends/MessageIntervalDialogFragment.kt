/*
 * Shows a bottom wheel-picker dialog for choosing a message interval in seconds for a single or
 * group chat. setChatData must run before the dialog is shown, because it stores the chat id, type
 * and current value that convertView uses to preselect a row and that the other methods
 * force-unwrap. Confirming passes the chosen seconds to mOnChooseListener. subBurningAfterRead
 * sends a value to the single or group socket API, and on success setMessageData updates the local
 * friend or group record and, for single chats, posts system messages through EventBus.
 */
package com.jallalia.module.im.ui.friends

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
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
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.lang.ref.WeakReference

class MessageIntervalDialogFragment : BaseNiceDialog() {

    /**
     * Receives a value taken from timeIds, in seconds, with 0 meaning no limit. It is cleared in
     * dismiss, so a network callback that finishes after dismissal invokes nothing.
     */
    var mOnChooseListener:((it:Int?)->Unit)? = null

    private var chatId: Long? = null

    private var type: IMConversationType? = null

    /**
     * Current interval for this chat, loaded in setChatData. It stays null if setChatData was
     * never called with a non-null id.
     */
    private var mDestroy : Int? = null
    init {
        setShowBottom(true)
    }

    /**
     * Parallel to timeIds by index: label i describes timeIds[i], so both lists must be edited
     * together. For example, index 5 is the fifteen-minute label and 15*60 = 900 seconds.
     */
    private val times = mutableListOf(
            StringUtils.getString(R.string.im_no_limit),
            StringUtils.getString(R.string.im_time_5_seconds),
            StringUtils.getString(R.string.im_time_10_seconds),
            StringUtils.getString(R.string.im_time_30_seconds),
            StringUtils.getString(R.string.im_time_1_minute),
            StringUtils.getString(R.string.im_time_15_minutes),
            StringUtils.getString(R.string.im_time_30_minutes),
            StringUtils.getString(R.string.im_time_1_hour)
    )

    private val timeIds = intArrayOf(0,5,10,30,60,15*60,30*60,60*60)

    override fun intLayoutId(): Int = com.jallalia.lib.red.R.layout.dialog_select_city

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        // The title is replaced, but the layout and view ids are reused from the
        // dialog_select_city layout.
        val picker = holder?.getView<WheelPicker<String>>(com.jallalia.lib.red.R.id.picker_dialog)

        holder?.setLayoutParentRadius(com.jallalia.lib.red.R.id.qmui_ll,16)
        holder?.setText(com.jallalia.lib.red.R.id.tv_title,getString(R.string.im_group_member_speak_interval))


        picker!!.apply {
            isShowCurtainBorder = false
            setDataList(times)

            // Finds the row whose seconds equal mDestroy. If mDestroy is null or matches no entry,
            // indexOfFirst yields -1 and that is assigned as the position.
            val position = timeIds.indexOfFirst {
                mDestroy?.let { d-> d == it } ?: false
            }
            currentPosition = position
        }

        holder!!.setOnClickListener(com.jallalia.lib.red.R.id.btn_dialog_date_cancel) {
            dismiss()
        }
        holder.setOnClickListener(com.jallalia.lib.red.R.id.btn_dialog_date_decide) {
            // Disabling the button first keeps a quick second tap from invoking the listener twice
            // before the dialog closes.
            it.isEnabled = false
            if (null != mOnChooseListener) {
                // Reads the picker's position at tap time. For example, the third row yields
                // timeIds[2] = 10.
                mOnChooseListener?.invoke(timeIds[picker.currentPosition])
            }
            dismiss()
        }
    }


    /**
     * An unchanged value only closes the dialog; any other value goes to the server call.
     */
    private fun dealDestroy(it:Int){
        if (null != mDestroy && mDestroy == it){
            dismiss()
            return
        }
        subBurningAfterRead(it)
    }

    /**
     * 发送自己开启或关闭了定时销毁的系统消息
     */
    private fun sendTimerMessage(destroy : Int){
        // A value of 0 produces the "turned off" text. Any other value produces the "turned on"
        // text followed by THUMBNAIL_CLEAR and a closing quote.
        var text = if (destroy == 0) {
            Utils.getContext().getString(R.string.im_you_turn_off_timer_clear)
        } else {
            Utils.getContext().getString(R.string.im_you_turn_on_timer_clear) + MessageImageManager.THUMBNAIL_CLEAR + "”"
        }
        // Only the value 1 gets the exit-chat line. None of the timeIds entries equals 1, so that
        // line appears only when 1 reaches here some other way. Other non-zero values get a line
        // built from TimeUtils.getDestroyStr, so 30 appends the text for 30.
        if (destroy == 1) {
            text += StringBuilder().append("\n").append(Utils.getContext().getString(R.string.im_set_after_exite_chat_auto_clear)).toString()
        } else if (destroy != 0) {
            text += StringBuilder().append("\n").append(Utils.getContext().getString(R.string.im_set_after_msg_au_clear, TimeUtils.getDestroyStr(destroy).toString())).toString()
        }
        // The local tip is saved first because its serverId is copied onto the outgoing message
        // below.
        val savedMessage = SystemMsgUtils.saveSystemMsg(chatId!!, type!!, text, IMSystemType.TimerClearTip)
        EventBusUtils.post(savedMessage)
        // The outgoing payload is the SingleTimerClear JSON. It is marked as already sent and
        // read, and it is posted as a ChatSendMsg so chat screens treat it as a message this user
        // sent.
        val msgText = JsonUtils.getJsonStr(
                SystemMsg.sysSingleTimerClear(status = destroy)
        )
        val systemMessage = SystemMessage(msgText, IMSystemType.SingleTimerClear)
        systemMessage.message?.apply {
            this.chatId = this@MessageIntervalDialogFragment.chatId!!
            this.contactId = this@MessageIntervalDialogFragment.chatId!!
            this.sendStatus = SendStatus.sendSuss
            this.readStatus = 0
            this.serverId = savedMessage.serverId
            this.type = this@MessageIntervalDialogFragment.type!!
        }
        EventBusUtils.post(ChatSendMsg(systemMessage.message!!))
    }


    /**
     * 开启与关闭截屏通知的系统消息
     */
    private fun openScreen(screen : Int){
        // Picks the on or off text from screen.toBoolean(). Unlike sendTimerMessage, the local tip
        // is saved without an IMSystemType.
        val text = Utils.getContext().getString(if (screen.toBoolean()) R.string.im_you_turned_on_screenshot_notify else R.string.im_you_turned_off_screenshot_notify)
        val savedMessage = SystemMsgUtils.saveSystemMsg(chatId!!, type!!, text)
        EventBusUtils.post(savedMessage)
        val msgText = JsonUtils.getJsonStr(
            SystemMsg.sysSingleTimerClear(screen)
        )
        val systemMessage = SystemMessage(msgText, IMSystemType.IsOpenScreen)
        systemMessage.message?.apply {
            this.chatId = this@MessageIntervalDialogFragment.chatId!!
            this.contactId = this@MessageIntervalDialogFragment.chatId!!
            this.sendStatus = SendStatus.sendSuss
            this.readStatus = 0
            this.serverId = savedMessage.serverId
            // The conversation type is fixed to Single, matching the only caller, which runs only
            // for single chats.
            this.type = IMConversationType.Single
        }
        EventBusUtils.post(ChatSendMsg(systemMessage.message!!))
    }
    
    /**
     * 设置阅后即焚
     */
    private fun subBurningAfterRead(it:Int){
        // Repeats the check in dealDestroy so that direct calls also skip a request when nothing
        // changed.
        if (null != (mDestroy) && mDestroy == it){
            dismiss()
            return
        }
        // Any non-zero interval also sends screen as true.toInt(). Choosing 0 sends null, so the
        // screenshot flag is not sent and openScreen is never triggered.
        val screen = if (it!=0) true.toInt() else null
        if (type == IMConversationType.Single){
            SingleSocketApi.setFriendBurningAfterReading(chatId!!,it,screen)
                    .setOnFail { _, errMsg: String, _ ->
                        ToastUtil.showLong(errMsg)
                        dismiss()
                    }
                    .setOnSuss { _: String?, msg: String ->
                        ToastUtil.showShort(getString(if (it != 0)R.string.im_turned_on_succ else R.string.im_turned_off_succ))
                        mOnChooseListener?.invoke(it)
                        setMessageData(it,screen)
                        dismiss()
                    }
        }else {
            GroupSocketApi.manageGroupFuncs(chatId!!,
                    burn = it,
                    shot = screen)
                    .setOnFail { code, errMsg: String, _ ->
                        if (code == 402) {
                            val activity = ActivityUtils.getTopActivity() as FragmentActivity
                            val dialog = ConfirmCancelDialog()
                            dialog.setTitle(getString(R.string.im_hint))
                                .setContent("该功能为超级群特权功能，请升级超级群后使用")
                                .setConfirm("去升级")
                                .setConfirmListener {
                                }
                                .show(activity.supportFragmentManager)
                        } else {
                            ToastUtil.showLong(errMsg)
                            dismiss()
                        }
                    }
                    .setOnSuss { _: Any?, _: String ->
                        ToastUtil.showShort(getString(if (it != 0)R.string.im_turned_on_succ else R.string.im_turned_off_succ))
                        // Order matters: the listener and setMessageData run before dismiss,
                        // because dismiss clears mOnChooseListener.
                        mOnChooseListener?.invoke(it)
                        setMessageData(it,screen)
                        dismiss()
                    }
        }
    }
    
    /**
     * Runs on mDefault through mLaunch. The local friend or group record is updated before any
     * system message is built.
     */
    fun setMessageData(destroy:Int?,screen:Int?) {
        mDefault.mLaunch {
            if (type==IMConversationType.Single){
                IMFriendsManager.getInstance().updateFriendStatus(
                        friendId = chatId!!,
                        destroy = destroy,
                        screen = screen)
            }else {
                IMGroupManager.getInstance().updateGroupInfo(
                        groupId = chatId!!,
                        destroy = destroy,
                        screen = screen)
            }
            //发送自己设置了定时消息给对方
            if (null != destroy && type==IMConversationType.Single){
                sendTimerMessage(destroy)
            }
            //发送自己开启截屏通知
            if (null != screen && type==IMConversationType.Single){
                openScreen(screen)
            }
        }
    }
    
    fun setChatData(chatId:Long?,type:IMConversationType?){
        // A null id returns early and keeps any previously stored chat data.
        if (null == chatId)return
        this.chatId = chatId
        this.type = type
        // The same lookup is used for single and group chats, with type passed along.
        this.mDestroy = IMManagerExt.getInstance().getGroupMessageInterval(chatId, type)
    }

    fun setOnChooseListener(onDateChooseListener:((it:Int?)->Unit)?) {
        // get() is called right away, so the field receives the same function object that was
        // passed in.
        val listener = WeakReference<((it:Int?)->Unit)?>(onDateChooseListener).get()
        mOnChooseListener = listener
    }
    
    val sb = StringBuilder()

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss(), so callbacks that arrive later find no listener.
        mOnChooseListener = null
    }
}
