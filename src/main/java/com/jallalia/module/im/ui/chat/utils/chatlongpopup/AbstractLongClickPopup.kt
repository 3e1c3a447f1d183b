/*
 * Builds and shows a floating long-press menu for one chat message, while subclasses supply the
 * items, the orientation, click handling and dismissal by server id. Construction registers the
 * popup with ChatPopupManager and the event bus. The dismiss listener set in showPopWindows undoes
 * both registrations and then runs the caller's callback. While the menu is open, an
 * EventRefreshChatLongPopup about the group sender toggles the single-chat item. needAddQuickReply
 * decides by content type, and for voice messages it parses the JSON body to look for transcribed
 * text.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventRefreshChatLongPopup
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.utils.ChatPopupManager
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 长按消息的处理
 */
abstract class AbstractLongClickPopup(
    val context: Context,
    val onPoint: Point?,
    val chat: BaseMessage,
    val isChildMsg: Boolean = false
) {
    /**
     * Created lazily on the first show and reused by later calls.
     */
    var mFloatMenu: FloatMenu? = null

    /**
     * Runs before every item click and by default hides any visible text selector; set it to null
     * to skip this.
     */
    var beforeItemClick: (() -> Unit)? = {
        SelectableTextHelper.hideShowingTextSelector()
    }

    /**
     * Set through setDismissCallBack and invoked on dismiss, after the manager removal and before
     * unregistering from the event bus.
     */
    protected var dismissListener: (() -> Unit)? = null

    /**
     * Both registrations happen at construction, so the event subscriber is already live before
     * showPopWindows is called.
     */
    init {
        ChatPopupManager.getInstance().addChatPopup(this)
        EventBusUtils.register(this)
    }

    fun showPopWindows() {
        Mloger.d("长按内容:${chat.message}")
        val menuItems = getMenuItems()
        if (menuItems.size > 0) {
            if (mFloatMenu == null) {
                // The cast requires context to be an Activity, otherwise it throws.
                mFloatMenu = FloatMenu(context as Activity)
            }

            mFloatMenu?.apply {
                setOrientation(getMenuOrientation())
                // The captured menuItems is the same list handed to items below, so position
                // indexes into it directly.
                setOnItemClickListener { v, position ->
                    beforeItemClick?.invoke()
                    dealWithItemClick(menuItems, v, position)
                }
                // The menu width is 130dp converted to pixels for this context.
                items(menuItems.toList(), DensityUtil.dp2px(context, 130))
                setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                // onPoint must be non-null whenever there are items, otherwise the !! throws.
                show(onPoint!!) //显示浮动菜单

                setOnDismissListener {
                    ChatPopupManager.getInstance().removeChatLongPopup(this@AbstractLongClickPopup)
                    dismissListener?.invoke()

                    //注销
                    Mloger.d("event 解除")
                    EventBusUtils.unregister(this@AbstractLongClickPopup)
                }
            }
        }
    }

    abstract fun getMenuItems(): ArrayList<MenuItem>

    abstract fun dismissByServerId(serverId: Long?)

    abstract fun dealWithItemClick(itemList: ArrayList<MenuItem>, v: View, position: Int)

    /**
     * 弹窗方向
     */
    abstract fun getMenuOrientation(): Int

    /**
     * 是否是系统号消息
     */
    private fun isSystemMsg(): Boolean {
        // True only when the conversation id equals one of the five official account ids.
        return chat.chatId == SystemNotificationAccount.officalId ||
                chat.chatId == FileAccount.officalId ||
                chat.chatId == FuliAccount.officalId ||
                chat.chatId == KefuAccount.officalId ||
                chat.chatId == SaveMoneyAccount.officalId
    }

    /**
     * Text, at, reply, image and video types return true, and voice returns true only with
     * transcribed text.
     */
    protected fun needAddQuickReply(): Boolean {
        if (chat.contentType == IMElemType.TextNew || chat.contentType == IMElemType.Text
            || chat.contentType == IMElemType.At || chat.contentType == IMElemType.Reply
            || chat.contentType == IMElemType.ReplyNew || chat.contentType == IMElemType.FromGroupReply
            || chat.contentType == IMElemType.ImageNew
        ) {
            return true
        } else if (chat.contentType == IMElemType.VoiceNew) {
            val voiceMsg = getVoiceMsg(chat.message?.msg)
            // A voice body whose txt is missing or empty gives false.
            return !TextUtils.isEmpty(voiceMsg?.txt) //语音转文本后有转换后的文本
        } else if (chat.contentType == IMElemType.Video) {
            return true
        }
        return false
    }

    /**
     * 语音消息对象
     */
    private fun getVoiceMsg(msg: String?): MsgVoice? {
        // A null or empty msg, or JSON that fails to parse, yields null.
        return if (TextUtils.isEmpty(msg)) null else try {
            Gson().fromJson(
                msg,
                MsgVoice::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun setDismissCallBack(callBack: (() -> Unit)) {
        this.dismissListener = callBack
    }

    /**
     * update pushes the change to a menu already on screen, and before the first show both calls
     * do nothing.
     */
    fun setOutsideTouchable(touchable: Boolean) {
        mFloatMenu?.setOutsideTouchable(touchable)
        mFloatMenu?.update()
    }

    /**
     * Handled on the main thread, it only reacts to group messages whose sender is the event's
     * friendId. It finds the item by matching its text against the localized string, then enables
     * it according to the current friend status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshChatLongPopup) {
        //当前消息为群消息  被添加好友了
        if (chat.type == IMConversationType.Group && chat.sender == event.friendId) {
            //更新菜单项
            mFloatMenu?.menuItemList?.forEachIndexed { index, item ->
                if (item?.item == StringUtils.getString(R.string.im_single_chat_from_group)) {
                    item?.setEnable(IMFriendsManager.getInstance().isFriend(chat.sender))
                    mFloatMenu?.notifyItemChange(index)
                }
            }
        }
    }

}
