/*
 * Runs the customer-service chat screen, keeping the base class's message list (mDatas) in step
 * with a RecyclerView. The list is filled by presenter callbacks for the initial history, a loaded
 * time range and offline messages, and it is changed by main-thread EventBus handlers that append,
 * replace or delete entries matched by dbId. Each entry's time-separator flag comes from a
 * neighbour's createTime through setHasTime. initEventAndData reads the search extras that
 * onResume needs for its first load, and IMConfig.IS_CUSTOMER_SEV_CHAT is true only between
 * onResume and onPause. Outgoing text, images and videos all go through presenter send methods.
 */
package com.jallalia.module.im.ui.service

import com.luck.picture.lib.finalPath
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventKFReplaceMessage
import com.jallalia.im.basic.event.EventKefuRefreshMsg
import com.jallalia.im.basic.event.EventPushOfflineToCustomerChat
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.presenter.CustomerServiceChatPresenter
import com.jallalia.module.im.ui.chat.CustomerSevReceiveMsg
import com.jallalia.module.im.ui.chat.EventCSKeyAuto
import com.jallalia.module.im.ui.chat.data.MessageTipsLifecycle
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.utils.MsgImageUtil
import com.jallalia.module.im.utils.PushUtil
import com.jallalia.module.im.widget.CusRecyclerView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.image.ImageInfo
import com.luck.picture.lib.PictureSelector
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult

/**
 * 联系客服界面
 */

@RequiresPresenter(CustomerServiceChatPresenter::class)
@Route(path = "/im/kf_chat")
class CustomerServiceChatActivity : BaseChatActivity<CustomerServiceChatPresenter>() {

    override fun slidView() {

    }
    /**
     * Read from the "extraId" extra; onResume uses the search load only when both this and
     * mSearchTime are non-null.
     */
    private var mSearchDbId: Long? = null
    //全局搜索 进来后传递消息时间
    private var mSearchTime: Long? = null
    /**
     * Stays -1 until renderUnreadNum sees more than 10 unread messages; then it holds the earliest
     * unread dbId, and the render methods mark that message latest and place the unread marker
     * beside it.
     */
    protected var unreadDbId = -1L

    //全局搜索 来聊天
    companion object {
        /**
         * Puts searchTime and dbId into the intent under "extraTime" and "extraId"; with the null
         * defaults, onResume falls back to the normal load.
         */
        fun go(context: Context, dbId: Long? = null, searchTime: Long? = null) {
            AnkoInternals.internalStartActivity(context, CustomerServiceChatActivity::class.java, arrayOf("extraTime" to searchTime, "extraId" to dbId))
        }

        fun go(context: Context) {
            AnkoInternals.internalStartActivity(context, CustomerServiceChatActivity::class.java, arrayOf())
        }
    }

    override fun initEventAndData() {
        super.initEventAndData()
        // The safe casts leave both fields null for a missing or non-Long extra, which steers
        // onResume away from the search load.
        mSearchTime = intent.getExtraTime() as? Long
        mSearchDbId = intent.getExtraId() as? Long
    }

    override fun getMessageTipsLifecycle(): MessageTipsLifecycle? {
        return null
    }

    /**渲染刚刷新下来的离线消息 */
    override fun renderOfflineMsgList(datas: List<IMBeanMessage>?) {
        datas ?: return
        try {
            // Drops every cached entry whose createTime is at or after the batch's first message,
            // so the batch replaces the tail instead of duplicating it. Example: cached times 100,
            // 200, 300 and datas[0] at 200 keep only 100, then the batch is appended.
            getMDatas().removeAll { it.message?.createTime!! >= (datas[0].createTime ?: 0L) }
            val lastIndex =getMDatas().size ?: 0
            for (data in datas) {
                val baseMessageNew = MessageFactory.getMessage(data)!!
                val lastOrNull = getMDatas().lastOrNull()
                // Each new entry is timed against the current last item: the first against the
                // surviving tail, each later one against the entry appended just before it.
                baseMessageNew.setHasTime(lastOrNull?.createTime)
                getMDatas().add(baseMessageNew)
            }
            getAdapter().notifyDataSetChanged()
            // Only follows new messages when the user is already at the bottom, so reading older
            // history is not interrupted.
            if (findViewById<CusRecyclerView>(R.id.xRecyclerView).isSlideToBottom()) {
                findViewById<CusRecyclerView>(R.id.xRecyclerView).scrollToPosition(adapter.itemCount.minus(1))
            }
            presenter.updateAllReaded()
        } catch (e: Exception) {
        }
    }

    /**服务层拿到时间范围的数据 刷新 */
    override fun renderTimeScopeMsgList(datas: List<IMBeanMessage>?, t: Int) {
        if (datas.isNullOrEmpty()) return
        Mloger.e("renderTimeScopeMsgList------" + datas.size)
        // Each item is inserted at index 0, so the batch ends up in reverse order. Example: datas
        // [t3, t2, t1] becomes t1, t2, t3, and t3 is timed against datas[index + 1] = t2, the
        // entry now shown above it; the top entry gets null.
        datas.forEachIndexed { index, it ->
            val baseMessageNew = MessageFactory.getMessage(it)!!
            if (index != datas.size - 1) {
                baseMessageNew.setHasTime(datas[index + 1].createTime)
            } else {
                baseMessageNew.setHasTime(null)
            }
            if (unreadDbId == it.dbId) {
                //未读消息
                baseMessageNew.latest = true
            }
            getMDatas().add(0, baseMessageNew)
        }
        // The marker always goes to the very top of the list, whether or not unreadDbId matched an
        // entry in this batch.
        addLatestUnreadMsg(0)
        getAdapter().notifyDataSetChanged()
        findViewById<CusRecyclerView>(R.id.xRecyclerView).layoutManager?.scrollToPosition(0)
        // Index 0 now holds the marker, so index 1 is the first real message; datas is non-empty
        // here, so the list has at least two items.
        presenter.getMessage(mDatas.takeIf { it.size > 0 }?.let { it1 -> it1[1].message?.createTime })
    }

    /**
     * The marker entry has contentType LatestUnread and dbId -101; the tv_unread click handler
     * finds it by that contentType.
     */
    private fun addLatestUnreadMsg(index: Int) {
        val x = MessageFactory.getMessage(IMBeanMessage(contentType = IMElemType.LatestUnread, dbId = -101))!!
        mDatas.add(index, x)
    }

    fun getRecyclerViewVisibleRect(): Rect {
        // The Rect is filled in screen coordinates by getGlobalVisibleRect.
        val rect = Rect()
        findViewById<CusRecyclerView>(R.id.xRecyclerView).getGlobalVisibleRect(rect)
        return rect
    }

    /**未读消息大于10条*/
    override fun renderUnreadNum(num: Int, earlyId: Long?) {
        // With 10 or fewer unread messages no banner is shown, but everything is still marked read
        // below; above 10, earlyId must be non-null.
        if (num > 10) {
            unreadDbId = earlyId!!
            findViewById<TextView>(R.id.tv_unread).text = Utils.getContext().getString(R.string.im_unread_msg_count, num.toString())
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread).setOnClickListener {
                //最新未读消息定位
                var isLatest = false
                // The loop does not break, so if several markers exist, the last one's position is
                // the one scrolled to.
                getMDatas().forEachIndexed { index, it ->
                    if (it.contentType == IMElemType.LatestUnread) {
                        findViewById<CusRecyclerView>(R.id.xRecyclerView).scrollToPosition(index)
                        isLatest = true
                    }
                }
                //本地未拉取到消息
                if (!isLatest) {
                    // If the marker is not loaded yet, this requests the range from the earliest
                    // unread dbId up to the current top entry. renderTimeScopeMsgList then flags
                    // the matching message and inserts the marker.
                    val endId = mDatas[0].message?.dbId
                    endId?.let { it1 -> presenter.getMsgByIdScope(unreadDbId, it1) }
                }
                // The banner works once: it is hidden after the first tap.
                findViewById<TextView>(R.id.tv_unread).visibility = View.GONE
            }
        }
        presenter.updateAllReaded()
    }

    override fun initUI() {
        super.initUI()
        findViewById<WeChatInput>(R.id.chatInput).setVoiceVisible(false)
        findViewById<WeChatInput>(R.id.chatInput).setConversationType(IMConversationType.CustomerSev)
        // The first auto-reply is requested only when KefuAccount.isCSChatNow() is false;
        // renderCSFirstAuto is empty here, so this class draws nothing from the result.
        if (!KefuAccount.isCSChatNow()) {
            presenter.getServiceFirstAutoReply()
        }
        // The count comes back through renderUnreadNum.
        presenter.getUnreadNum()
        findViewById<CusActionBar>(R.id.cusActionBar).setOfficialVisible(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(KefuAccount.officalName())
    }

    override fun sendText() {
        val baseMessageNew = TextMessageNew(findViewById<WeChatInput>(R.id.chatInput).getText())
        // If no message could be built, the method returns before clearing, so the typed text
        // stays in the input.
        val baseMessage = baseMessageNew.message ?: return
        presenter.sendMessage(baseMessage)
        findViewById<WeChatInput>(R.id.chatInput).setText("")
    }

    override fun sendVideo() {
        // Request code 2222 is also a case in the non-OK branch of onActivityResult.
        startActivityForResult<VideoRecorderActivity>(2222)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.e("----------------------------视频")
        // The OK branch switches on requestCode, while the other branch switches on resultCode.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // 图片、视频、音频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    val images = java.util.ArrayList<MsgImage>()
                    val videos = java.util.ArrayList<MsgVideo>()
                    // Defaults to false when data is null or the extra is absent.
                    val isOriginal = data?.getBooleanExtra("isOriginal", false) ?: false
                    selectList.forEach {
                        // The mime type is lower-cased, and only jpeg, jpg, png and mp4 are
                        // handled; a null mime type becomes "" and, like any other type, is
                        // skipped.
                        when (it.mimeType?.toLowerCase() ?: "") {
                            "image/jpeg", "image/jpg", "image/png" -> {
                                val msgImage = MsgImage(it.finalPath, it.width, it.height, it.size, isOriginal.toInt())
                                //处理旋转问题
                                MsgImageUtil.changeOrientation(msgImage)
                                images.add(msgImage)
                            }
                            "video/mp4" -> {
                                // From Android Q on, the picker's androidQToPath is used instead
                                // of finalPath.
                                val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) it.androidQToPath else it.finalPath
                                videos.add(MsgVideo(path, it.duration.toInt(), ""))
                            }
                        }
                    }
                    // All images are sent before all videos, whatever the selection order.
                    // updateImage receives size 0 and isOriginal 0; the selected size and original
                    // flag stay on the MsgImage used for the orientation step.
                    images.forEach {
                        updateImage(it.url, it.w, it.h, 0, 0)
                    }
                    videos.forEach {
                        updateVideo(it.videoPath, it.duration)
                    }
                }
            }
        } else {
            when (resultCode) {
                // 图片裁剪结果
                273 -> {
                    // Nothing is sent when data is null or its extra is not an ImageInfo.
                    val imageInfo: ImageInfo? = data?.getExtraData() as? ImageInfo
                    imageInfo?.run {
                        Mloger.e("-------------------$imageInfo")
                        updateImage(this.imgPath, this.width, this.height, 0, 0)
                    }
                }
                // 录制视频结果
                2222 -> {
                    Mloger.e("-------号码-----------" + data?.getExtraValue())
                    // Expects the recorder to return the file path as a String in the url extra
                    // and the duration as an Int in the value extra.
                    val path = data?.getExtraUrl() as String
                    val duration = data.getExtraValue() as Int
                    updateVideo(path, duration)
                }
            }
        }
    }


    private fun updateImage(path: String, width: Int, h: Int, size: Long, isOriginal: Int) {
        // The image is wrapped as ImageMessageNew and its inner message is handed to the
        // presenter; that message must be non-null.
        val baseMessageNew = ImageMessageNew(path, width, h, size, isOriginal)
        val baseMessage = baseMessageNew.message!!
        presenter.sendImageMess(baseMessage)
    }


    private fun updateVideo(path: String, time: Int) {
        Mloger.e("发送视频--------------------")
        presenter.sendVideoMessage(path, time)
    }

    /**
     * 客服自动回复
     */
    override fun renderCSFirstAuto(datas: List<BeanCSAuto>) { }
    /**
     * 接收客服发来得消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: CustomerSevReceiveMsg) {
        // Unlike the EventReceiveCustomerSevMsg handler, this one does no duplicate check and
        // always scrolls to the end.
        val baseMessage = MessageFactory.getMessage(msg.msg)
        if (mDatas.size > 0) {
            baseMessage.setHasTime(getMDatas()[getMDatas().size - 1].message?.createTime)
        }
        getMDatas().add(baseMessage!!)
        getAdapter().notifyItemInserted(adapter.itemCount)
        findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(adapter.itemCount)
    }

    /**
     * 推送 离线消息接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EventPushOfflineToCustomerChat) {
        presenter.getOfflineMsg(msg.date)
    }

    /**
     * 接收到客服自动回复某一项
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EventCSKeyAuto) {
        // A tapped auto-reply key is sent as an ordinary text message, like sendText but without
        // touching the input field.
        val baseMessageNew = TextMessageNew(msg.key)
        val baseMessage = baseMessageNew.message ?: return
        presenter.sendMessage(baseMessage)
    }

    override fun onResume() {
        super.onResume()
        IMConfig.IS_CUSTOMER_SEV_CHAT = true
        if (UserInfoUtils.getInstance().isLogin()) {
            // Loads only into an empty list, so coming back to a screen that already has messages
            // does not reload. If only the time extra is set, it still goes to getMessage.
            if (getMDatas().size == 0) {
                val dbId = mSearchDbId
                val time = mSearchTime
                if (time != null && dbId != null) {
                    presenter.getSearchMessage(dbId, time)
                } else {
                    presenter.getMessage(mSearchTime)
                }
            }
        }
        // Uses the same 10001L id that the delete handler compares against event.chatId.
        PushUtil.getInstance().reset(10001L)
    }

    override fun onPause() {
        super.onPause()
        IMConfig.IS_CUSTOMER_SEV_CHAT = false
        KeyBoardUtils.hideSoftInput(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatDelMsg) {
        // Deletions for any other chat id are ignored.
        if (10001L != event.chatId) return
        var index = -1
        // Scans from the newest end and removes only the first match found.
        for (i in mDatas.indices.reversed()) {
            val item = mDatas[i]
            if (item.message?.dbId == event.msgId) {
                index = i;break
            }
        }
        if (index != -1) {
            mDatas.removeAt(index)
            adapter.notifyItemRemoved(index)
            // Rebinds the entries after the removed position so they pick up their new indexes.
            adapter.notifyItemRangeChanged(index, adapter.itemCount - 1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: EventReceiveCustomerSevMsg) {
        val o = e.o
        var beanNew = MessageFactory.getMessage(o)
        // The time flag is set before the duplicate check, and the check runs only on a non-empty
        // list; a dbId already present drops the event.
        if (mDatas.size > 0) {
            beanNew.setHasTime(getMDatas()[getMDatas().size - 1].message?.createTime)
            //重复消息问题
            var duplicate: BaseMessage? = null
            // asReversed is a reversed view over the same list, so newest entries are compared
            // first without copying.
            for (any in mDatas.asReversed()) {
                if (o.dbId == any.message?.dbId) {
                    duplicate = any
                    break
                }
            }
            if (duplicate != null) return
        }
        getMDatas().add(beanNew!!)
        getAdapter().notifyItemInserted(adapter.itemCount)
        //       滚动到最后一条
        if (findViewById<CusRecyclerView>(R.id.xRecyclerView).isSlideToBottom()) {
            findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(adapter.itemCount)
        }
        presenter.updateAllReaded()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: EventKefuRefreshMsg) {
        // The replacement takes the old entry's isHasTime value, so the separator display at that
        // position does not change.
        val new = MessageFactory.getMessage(e.new)

        if (mDatas.size > 0) {
            //找出相同 dbId 的消息，替换。
            var index = -1
            for (i in mDatas.indices.reversed()) {
                val item = mDatas[i]
                if (e.new.dbId == item.message?.dbId) {
                    index = i
                    break
                }
            }
            // If no entry has that dbId, the update is dropped, not appended.
            if (index != -1 && new != null) {
                new.setHasTime(getMDatas()[index].isHasTime())
                getMDatas().set(index, new)
                getAdapter().notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: EventKFReplaceMessage) {
        val replacement = MessageFactory.getMessage(e.o)
        if (mDatas.size > 0) {
            //找出相同 dbId 的消息，替换。
            var index = -1
            for (i in mDatas.indices.reversed()) {
                val item = mDatas[i]
                if (e.o.dbId == item.message?.dbId) {
                    index = i
                    break
                }
            }
            if (index != -1 && replacement != null) {
                replacement.setHasTime(getMDatas()[index].isHasTime())
                // The entry is removed and then re-inserted by time, because the replacement's
                // createTime may differ from the old one.
                getMDatas().removeAt(index)

                // Finds the first entry that should come after the replacement: a later
                // createTime, or an equal createTime with a larger dbId (missing values count as
                // 0). Example: dbIds 3, 6, 7 at times 100, 200, 200 and a replacement at 200 with
                // dbId 5 give index 1.
                var insertIndex = mDatas.indexOfFirst { other ->
                    var isBefore: Boolean = (replacement.message?.createTime ?: 0) == (other.message?.createTime ?: 0)
                    if (isBefore) {
                        isBefore = (replacement.message?.dbId ?: 0) < (other.message?.dbId ?: 0)
                    } else {
                        isBefore = (replacement.message?.createTime ?: 0) < (other.message?.createTime ?: 0)
                    }
                    isBefore
                }
                // If no entry comes after it, the replacement is appended at the end.
                if (insertIndex == -1) {
                    getMDatas().add(replacement)
                } else {
                    getMDatas().add(insertIndex!!, replacement)
                }
                getAdapter().notifyDataSetChanged()
                // Auto-scrolls only when the last entry was already visible.
                if (mLayoutManager.findLastVisibleItemPosition() == mDatas.lastIndex) {
                    findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(mDatas.lastIndex)
                }
            }
        }
    }

    /**渲染刚进来获取到的聊天记录 */
    override fun renderMsgList(datas: List<BaseMessage?>?) {
        // Null entries are dropped before ordering.
        val datas = datas?.filterNotNull() ?: return
        // As in renderTimeScopeMsgList, inserting each entry at 0 reverses the batch and times
        // each entry against the one shown above it. When the unread message is reached, the
        // marker goes directly above it, and older entries are pushed on top afterwards.
        datas.forEachIndexed { index, it ->
            if (index != datas.lastIndex) {
                it.setHasTime(datas[index + 1].createTime)
            } else {
                it.setHasTime(null)
            }
            getMDatas().add(0, it)
            if (unreadDbId == it.dbId) {
                //未读消息
                it.latest = true
                addLatestUnreadMsg(0)
            }
        }
        getAdapter().notifyDataSetChanged()
        setRecyScroll(datas.lastIndex)
        findViewById<CusRecyclerView>(R.id.xRecyclerView).onNextRefresh()
    }

}
