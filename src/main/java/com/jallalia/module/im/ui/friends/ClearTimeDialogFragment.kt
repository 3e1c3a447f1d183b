/*
 * Lets the user pick an automatic message-clearing interval for one chat and sends the change to
 * the server. setChatData must run before the dialog is shown, because it loads the cached switch
 * and time and stores the chatId that later calls force-unwrap. convertView fills a wheel from two
 * parallel lists and preselects the current value. On confirm, subBurningAfterRead drops unchanged
 * picks, then sends single chats through IMApi and every other type through GroupSocketApi.
 */
package com.jallalia.module.im.ui.friends

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMConversationType.Single
import com.jallalia.im.basic.enums.chat.IMSystemType.GroupTimerClear
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.groupcache.GroupTimerClearMgr
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.datepicker.WheelPicker
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import java.lang.ref.WeakReference

class ClearTimeDialogFragment : BaseNiceDialog() {

    /**
     * Called with the chosen seconds only after a single-chat update succeeds, and cleared
     * whenever the dialog is dismissed.
     */
    private var mOnChooseListener: ((clearTime: Int) -> Unit)? = null
    private var type: IMConversationType? = null
    private var chatId: Long? = null
    /**
     * Cached on/off flag as an Int, 1 meaning on and 0 off, read alongside clearTime in
     * setChatData.
     */
    private var clearSwitch: Int = 0
    private var clearTime: Int = 0


    init {
        setShowBottom(true)
    }

    /**
     * Labels shown by the wheel; entry i matches timeIds[i], so both lists must keep the same
     * order and length.
     */
    private val times: MutableList<String> by lazy { mutableListOf(
        "关闭",
        getString(R.string.seconds_10),
        getString(R.string.minutes_5),
        getString(R.string.hour_1),
        getString(R.string.hour_24),
        getString(R.string.hour_36),
    ) }
    /**
     * Interval in seconds for each label, with 0 meaning off; for example the 24-hour entry is
     * 3600 * 24 = 86400.
     */
    private val timeIds = intArrayOf(
        0,
        10,
        300,
        3600,
        3600 * 24,
        3600 * 36
    )



    override fun intLayoutId(): Int {
        return R.layout.dialog_select_city
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        val wheelPicker = holder?.getView<WheelPicker<String>>(R.id.picker_dialog)

        holder?.setText(R.id.tv_title, getString(R.string.im_msg_clean_timer))

        wheelPicker!!.setShowCurtainBorder(false)

        wheelPicker.setDataList(times)
        // When clearing is off the search looks for 0, so "关闭" is selected; if the cached time is
        // not in timeIds, indexPos stays -1.
        var indexPos = -1
        for ((index, element) in timeIds.withIndex()) {
            if (element == (if (clearSwitch.toBoolean()) clearTime else 0)) {
                indexPos = index
                break
            }
        }
        wheelPicker.setCurrentPosition(indexPos)

        holder?.setOnClickListener(R.id.btn_dialog_date_cancel) {
            dismiss()
        }
        holder?.setOnClickListener(R.id.btn_dialog_date_decide) {
            val selectPosition = wheelPicker.currentPosition
            // The wheel position indexes timeIds, so the value sent is in seconds, not the label.
            subBurningAfterRead(timeIds[selectPosition])
        }
    }

    private fun subBurningAfterRead(destroy: Int) {
        LogUtil.e("定时清除----缓存($clearSwitch    ${clearTime})   修改:${destroy}")
        // Stops when nothing changed: off with "关闭" chosen gives 0 == 0, and on with 300 cached
        // and 300 chosen matches the second test.
        if (clearSwitch == destroy || (clearSwitch.toBoolean() && clearTime == destroy)) {
            dismiss()
            return
        }
        // Only Single goes to the friend API; any other or null type goes to the group path, which
        // needs chatId set.
        if (type == Single) {
            setMessageData(destroy)
        } else {
            manageGroupFunc(chatId!!,  destroy)
        }
    }

    /**
     * 读取会话缓存的定时清除开关和时间
     */
    fun setChatData(chatId: Long?, type: IMConversationType?) {
        if (chatId == null) return
        this.chatId = chatId
        this.type = type
        val chatTimerClear = IMManagerExt.getInstance().getChatTimerClear(chatId, type)
        clearSwitch = chatTimerClear.first
        clearTime = chatTimerClear.second
    }

    fun setOnChooseListener(onDateChooseListener: ((clearTime: Int) -> Unit)?) {
        mOnChooseListener = WeakReference(onDateChooseListener).get()
    }

    override fun dismiss() {
        super.dismiss()
        mOnChooseListener = null
    }

    /**
     * Does nothing without an attached context, so no request is sent.
     */
    private fun setMessageData(destroy: Int) {
        if (context == null) return
        ProgressDialog.getInstance().show(context!!)
        IMApi.getInstance().friendClear(
            chatId!!, //好友ID
            (destroy > 0).toInt(),  // 开关: 1 开启, 0 关闭
            if (destroy == 0) clearTime else destroy
        ).subscribeBase({ code, msg, data ->
            mLaunch(mMain) {
                // The progress dialog closes 300 ms later on the main thread, while this dialog
                // closes at once.
                mDelay(300)
                ProgressDialog.getInstance().dismiss()
            }
            dismiss()
            ToastUtil.showLong(msg)
        }, {
            mLaunch(mMain) {
                mDelay(300)
                ProgressDialog.getInstance().dismiss()
            }
            mOnChooseListener?.invoke(destroy)
            dismiss()
            // Writes the new interval and switch to the local friend record, stamped with the
            // server clock.
            IMFriendsManager.getInstance().updateFriendStatus(chatId!!,
                clearTime = destroy,
                clearSwitch= (destroy > 0).toInt(), clearUpdateTime = TimeUtils.getServerMillis())

            val systemMessageContent = GroupTimerClearMgr.getSystemMessageContent(Single, destroy)
            //定时清除消息构造为系统消息
            EventBusUtils.post(SystemMsgUtils.saveSystemMsg(chatId!!, type!!, systemMessageContent, GroupTimerClear))
        })

    }

    /**
     * 管理群组功能
     */
    private fun manageGroupFunc(groupId: Long, clear: Int) {
        if (context == null) return
        ProgressDialog.getInstance().show(context!!)
        GroupSocketApi.manageGroupFuncs(groupId,
            (clear > 0).toInt(),  // 开关: 1 开启, 0 关闭
            if (clear == 0) clearTime else clear).setOnFail { code, msg, data ->
            mLaunch(mMain) {
                mDelay(300)
                ProgressDialog.getInstance().dismiss()
            }
            dismiss()
            ToastUtil.showLong(msg)
        }.setOnSuss { code, msg ->
        }
    }


}
