/*
 * Provides the shared screen for a customer-service chat: it binds the chat input to the official
 * account, shows messages from `mDatas` through a multi-type adapter, and updates single rows when
 * the presenter reports send results, edits or scroll targets. Each of these callbacks finds its
 * row by `dbId`, scanning from the newest end of `mDatas`. Pull-to-refresh asks the presenter for
 * history older than the first loaded message. Every touch writes its screen coordinates into one
 * shared `Point` that the message delegates read. EventBus is registered in `initUI` and
 * unregistered in `onDestroy`, and a saved flag chooses between the quick menu and the text input,
 * with a slide animation when switching.
 */
package com.jallalia.module.im.ui.service

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MsgFromItemDelagate
import com.jallalia.module.im.dapter.chat.MsgEncryItemDelagate
import com.jallalia.module.im.dapter.chat.MsgLatestItemDelagate
import com.jallalia.module.im.dapter.chat.MsgSysItemDelagate
import com.jallalia.module.im.dapter.chat.MsgToItemDelagate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.presenter.BaseChatPresenter
import com.jallalia.module.im.presenter.ChatContract
import com.jallalia.module.im.ui.chat.ChatRenewSend
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.inputstate.NoneState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.VoiceState
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig

import kotlinx.android.synthetic.main.activity_customer_service_chat.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the presenter type; the group-top, leave-group and unread callbacks are empty
 * here so subclasses can override only what they need.
 */
abstract class BaseChatActivity<P :BaseChatPresenter> : BaseMVPActivity<P>(),
    ChatView, ChatContract.View {

    /**
     * The JVM getter name `adapter` keeps the generated accessor from clashing with the explicit
     * `getAdapter()` below.
     */
    @get:JvmName("adapter")
    protected lateinit var adapter: MultiItemTypeAdapter<BaseMessage>
    /**
     * Set to true just before the video recorder or camera picker is opened.
     */
    private var isFullScreen: Boolean = false
    protected lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Same naming trick as for the adapter, so that `getMDatas()` can exist alongside the
     * property.
     */
    @get:JvmName("mDatas")
    protected var mDatas: MutableList<BaseMessage> = ArrayList<BaseMessage>()

    fun getMDatas(): MutableList<BaseMessage> = mDatas

    fun getAdapter(): MultiItemTypeAdapter<BaseMessage> = adapter

    /**
     * One instance is written by `dispatchTouchEvent` and read by the from, to and system
     * delegates, so they always see the latest touch position.
     */
    private val point: Point = Point()

    override fun renderDelGroupTopFail(msg: String?) {
    }

    override fun delOutGroup() {

    }

    override fun renderDelGroupTopSuss() {
    }

    override fun renderGroupTopMsg(groupTop: BeanGroupTop?) {
    }

    override fun renderCustomerSevUnread(count: Int) {
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_customer_service_chat
    }

    override fun initEventAndData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before `super.onCreate` so the theme is already set when the base class builds the
        // screen.
        initTheme()
        super.onCreate(savedInstanceState)
    }

    override fun initUI() {
        super.initUI()
        // Paired with the unregister in `onDestroy`, so the two `onMessageEvent` handlers only
        // receive events while this screen exists.
        EventBusUtils.register(this)
        chatInput.setChatListener(this)
        chatInput.chatId = KefuAccount.officalId
        chatInput.setConversationType(IMConversationType.CustomerSev)
        //点击消息时收起输入面板
        val clearFocus :()-> Unit = {
            setInputModeNone()
        }
        // The adapter holds the same list object as `mDatas`, so the callbacks below change
        // `mDatas` in place and then notify the adapter.
        adapter = MultiItemTypeAdapter<BaseMessage>(this, mDatas)
        val fromItemDelagate =  MsgFromItemDelagate()
        fromItemDelagate.pointListener = point
        fromItemDelagate.onItemListener = clearFocus
        adapter.addItemViewDelegate(fromItemDelagate)

        val toItemDelagate =  MsgToItemDelagate()
        toItemDelagate.pointListener = point
        toItemDelagate.onItemListener = clearFocus
        adapter.addItemViewDelegate(toItemDelagate)

        val chatSysItemDelagate =  MsgSysItemDelagate()
        chatSysItemDelagate.pointListener = point
        chatSysItemDelagate.onItemListener = clearFocus
        adapter.addItemViewDelegate(chatSysItemDelagate)

        // The encrypted and latest-message delegates get no touch point, only the tap handler that
        // closes the input panel.
        val encryItemDelagate =  MsgEncryItemDelagate()
        encryItemDelagate.onItemListener = clearFocus
        adapter.addItemViewDelegate(encryItemDelagate)

        val latestItemDelagate =  MsgLatestItemDelagate()
        latestItemDelagate.onItemListener = clearFocus
        adapter.addItemViewDelegate(latestItemDelagate)

        mLayoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.layoutManager = mLayoutManager
        xRecyclerView.adapter = adapter
        xRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 拖动聊天列表时,把键盘隐藏
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setInputModeNone()
                }
            }
        })
        xRecyclerView.onRefreshListener {
            LogUtil.e("CustomerServiceChatActivity---onRefreshListener----"+mDatas.size+"==="+mDatas.firstOrNull()?.message?.createTime)
            // Passes the oldest loaded message's `createTime` as the paging anchor. When the list
            // is empty it passes null, for example on the first pull.
            presenter.getMessage(if (mDatas.size>0) mDatas[0].message?.createTime else null)
        }
        cusActionBar.setOnKeyboardListener { isPop, height ->
            chatInput.onKeyboardPop(isPop, height)
        }
        // A true menu style shows the text input and hides the quick menu; false does the
        // opposite.
        save_money_menu.updateMenu()
        if (KefuAccount.getMenuStyle()) {
            save_money_menu.gone()
            chatInput.visible()
        } else {
            save_money_menu.visible()
            chatInput.gone()
        }
        chatInput.setInputMode(NoneState())

    }

    override fun initViewClick() {
        // Each switch saves the new style first, so the next `initUI` restores the same bottom
        // bar.
        save_money_menu.findViewById<LinearLayout>(R.id.iv_keyboard).setOnClickListener {
            KefuAccount.setMenuStyle(true)
            chatInput.setInputMode(NoneState())
            animUpDownTranslate(save_money_menu, chatInput)
        }
        chatInput.findViewById<LinearLayout>(R.id.iv_menu).setOnClickListener {
            KefuAccount.setMenuStyle(false)
            chatInput.setInputMode(NoneState())
            animUpDownTranslate(chatInput, save_money_menu)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Recorded before dispatch so that any long-press or click handled during this event reads
        // the current coordinates.
        point.x = ev.rawX.toInt()
        point.y = ev.rawY.toInt()
        return super.dispatchTouchEvent(ev)
    }

    private fun setInputModeNone() {
        // Voice state is left untouched, so tapping a message or dragging the list does not leave
        // voice input mode.
        if (chatInput.mInputState !is VoiceState) {
            chatInput.setInputMode(NoneState())
        }
    }

    /**
     * 滚动列表到指定位置
     */
    protected fun setRecyScroll(position: Int) {
        LogUtil.d("聊天----"+position)
        // Without messages there is nothing to scroll to, so it returns early.
        if (mDatas.size == 0) {
            return
        }
        xRecyclerView.scrollToPosition(position)
        // An offset of 0 puts the target row flush with the top of the list instead of just
        // bringing it into view.
        val layoutManager = xRecyclerView.layoutManager
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            position,
            0
        )
    }

    //消息发送状态成功
    override fun renderMsgSuss(dbId: Long, severId: Long?, date: Long?) {
       // Scans from the last index down, because a just-sent message is usually near the end. With
       // 5 items and a match at index 3, only indices 4 and 3 are checked.
       mDatas.apply {
          (size - 1 downTo 0).forEach {
               var item = get(it)
               if (item.message?.dbId == dbId) {
                   item.message?.sendStatus = SendStatus.sendSuss
                   // Server id and time are replaced only when the server sent them; null keeps
                   // the local values.
                   severId?.let { item.message?.serverId = it}
                   date?.let { item.message?.createTime = it }
                   set(it,item)
                   adapter.run {
                       notifyItemChanged(it)
                       notifyItemRangeChanged(it, itemCount-1)
                   }
                   // This is a non-local return out of the inline `forEach`, so it leaves
                   // `renderMsgSuss` after the first match and later duplicates of the same `dbId`
                   // are not touched.
                   return
               }
           }
       }

    }
    //消息发送状态失败
    override fun renderMsgFail(dbId: Long, status: SendStatus?, date: Long?) {
        mDatas.apply {
            (size - 1 downTo 0).forEach {
               var item = get(it)
               if (item.message?.dbId == dbId) {
                   // A null status is recorded as a plain send failure.
                   item.message?.sendStatus = status ?: SendStatus.sendFail
                   date?.let { item.message?.createTime = it }
                   set(it,item)
                   adapter.run {
                       notifyItemChanged(it)
                       notifyItemRangeChanged(it, itemCount-1)
                   }
                   return
               }
           }
       }
    }
    //滚动到指定消息
    override  fun renderScrollById(dbId: Long) {
        mDatas.apply {
            (size - 1 downTo 0).forEach {
                var item = get(it)
                // The match nearest the end wins; if no row has this `dbId`, the list does not
                // scroll.
                if (item.message?.dbId == dbId) {
                    setRecyScroll(it)
                    return
                }
            }
        }
    }

    //消息内容修改
    override fun renderMsgChange(dbId: Long, msg: String) {
        mDatas.apply {
            (size - 1 downTo 0).forEach {
               var item = get(it)
               if (item.message?.dbId == dbId) {
                   // The model text changes and the row is notified, so it shows the new text.
                   item.message?.msg  = msg
                   adapter.notifyItemChanged(it)
                   return
               }
           }
       }
    }

    override fun startEnter() {
        // Scrolls to the newest message so the latest row is visible when input begins.
        setRecyScroll(adapter.itemCount - 1)
    }

    override fun sendText() {

    }

    override fun startSelectAit(startWithAt: Boolean) {
    }

    override fun sendStamp() {
    }

    override fun sendImage(multiselect: Boolean) {
        // The picker opens only inside the permission callback. It allows up to 9 images with a
        // camera option and saves compressed files to the image cache path.
        PermissionHelper.requestAlbumPermission{
            ImagePicker.pick(
                mActivity, ImagePickerConfig(
                    maxNum = 9,
                    isCamera = true,
                    compressSavePath = SDCacheHelper.getInstance().getImagePath(),
                )
            )
        }

    }

    override fun sendCard() {
    }

    override fun sendVideo() {
        isFullScreen = true
        // Request code 2222 lets the recorder's result be matched when it returns.
        this.startActivityForResult(
            Intent(
                this@BaseChatActivity,
                VideoRecorderActivity::class.java
            ), 2222
        )
    }
    /**
     * 拍照
     */
    override fun sendPhoto() {
        isFullScreen = true
        // Camera capture allows a single image, and the raw shot and the compressed copy both go
        // to the image cache path.
        PermissionHelper.requestImageCameraPermission{
            ImagePicker.pick(
                mActivity, ImagePickerConfig(
                    maxNum = 1,
                    isCamera = true,
                    compressSavePath = SDCacheHelper.getInstance().getImagePath(),
                    outputCameraPath = SDCacheHelper.getInstance().getImagePath(),
                )
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatRenewSend) {
        // Every live chat screen receives this event, but only the one on top resends
        // `event.item`, so a message is not resent twice.
        if (AppManager.getInstance().topActivity() == this) {
            presenter.sendMessageRenew(event.item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConnect) {
        LogUtil.e("EventConnect----"+event)
    }

    /**
     * 上下平移动画
     */
    private fun animUpDownTranslate(downView: View, upView: View) {
        // Moves the view down by its own full height, from 0 to 1 on the Y axis relative to
        // itself, over 300 ms; X stays fixed.
        val animFromTop = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        animFromTop.duration = 300
        animFromTop.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // The visibility swap waits for the slide to finish, so the outgoing bar is seen
            // moving away before the other bar appears.
            override fun onAnimationEnd(animation: Animation?) {
                // 下移结束后切换显示的视图
                downView.gone()
                upView.visible()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        downView.startAnimation(animFromTop)
    }
}
