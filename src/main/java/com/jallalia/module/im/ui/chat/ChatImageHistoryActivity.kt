/*
 * Shows one chat's image and video messages in a four-column grouped grid, with group headers for
 * this week, this month, or a formatted date. Pages are requested from the presenter using the
 * createTime of the first loaded message as a cursor. The returned messages are grouped on a
 * background coroutine and then put in front of the existing groups on the main thread. A pick
 * mode, switched from the action bar, lets the user forward, favorite, delete or save the selected
 * messages. Reply messages that carry an image or video are unpacked differently for each action,
 * and an EventBus subscription, kept between initEventAndData and onDestroy, updates lookTime on
 * timer-video events.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.im.basic.bean.BeanAdd
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.ImgGroupEntity
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgImageOld
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventChatTimerVideo
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.visibleOrGone
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImageHistoryAdapter
import com.jallalia.module.im.presenter.ChatImageHistoryContract
import com.jallalia.module.im.presenter.ChatImageHistoryPresenter
import com.jallalia.module.im.ui.chat.utils.ChatForwardOrMergeUtil
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_chat_image_history.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 聊天图片历史界面
 */
@RequiresPresenter(ChatImageHistoryPresenter::class)
class ChatImageHistoryActivity : BaseMVPActivity<ChatImageHistoryPresenter>(), ChatImageHistoryContract.View {
    /**获取聊天内容的id*/
    private var mChatId = 0L
    /**
     * Wraps sticky_layout so the empty-state page can be shown when no groups remain after loading
     * or deleting.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper
    private lateinit var mAdapter: ChatImageHistoryAdapter
    /**
     * Group list handed to the adapter's constructor; renderImageFirst, delMsg and onMessageEvent
     * change it in place, and the adapter is told about those changes afterwards.
     */
    private val mDatas = mutableListOf<ImgGroupEntity>()

    companion object {
        // Passes chatId under the "extraId" key, which initEventAndData reads back, and calls
        // doNotUseJavaAnim only when the caller is a BaseActivity.
        fun go(context: Context, chatId: Long) {
            context.startActivity<ChatImageHistoryActivity>("extraId" to chatId)
            if (context is BaseActivity) {
                context.doNotUseJavaAnim()
            }
        }
    }

    /**
     * Registration comes first and mChatId is read before getMediaData, because the presenter
     * request uses that id; the delete icon is shown only for users whose isPrivilege flag is set.
     */
    override fun initEventAndData() {
        EventBusUtils.register(this)
        mChatId = intent.extraId as Long
        mAdapter = ChatImageHistoryAdapter(mActivity, mDatas)
        mLoadViewHelper = LoadViewHelper(sticky_layout)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nophoto, getString(R.string.im_empty_img_or_video))
        mLoadViewHelper.emptyView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.theme_text_color))
        val layoutManager = GroupedGridLayoutManager(this, 4, mAdapter)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        getMediaData()
        // The action buttons start disabled; the adapter's change listener turns them on once the
        // value it reports is above zero and off again when it drops to zero.
        this.setAllEnable(false)
        mAdapter.setChangeListener {
            this@ChatImageHistoryActivity.setAllEnable(it > 0)
        }
        // Pull-to-refresh repeats the same cursor-based request, so each refresh asks relative to
        // the earliest message currently shown.
        recyclerView.onRefreshListener {
            getMediaData()
        }
        iv_delete.visibleOrGone(UserInfoUtils.getInstance().isPrivilege)
    }


    /**
     * 获取数据
     */
    fun getMediaData() {
        // Zero is the cursor when nothing is loaded yet. Otherwise the first child of the first
        // group is used, which relies on no group ever being empty; delMsg removes emptied groups
        // to keep that true.
        var time = 0L
        if (mDatas.isNotEmpty()) {
            time = mDatas[0].childs[0].createTime ?: 0L
        }
        presenter.getChatMediaForTime(mChatId, time)
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_chat_image_history
    }

    /**
     * 首次渲染图片列表
     * @param list 加载到的图片或视频消息
     */
    override fun renderImageFirst(list: List<IMBeanMessage>) {
        // Grouping runs on mDefault and is awaited on mMain, so only the main coroutine touches
        // mDatas, the adapter and the views.
        mLaunch(mMain) {
            val deferred = mLaunch(mDefault) {
                val mMutableList = mutableListOf<ImgGroupEntity>()
                list.forEach { data ->
                    val lastIndex = if (mMutableList.isNotEmpty()) {
                        mMutableList.last()
                    } else {
                        null
                    }
                    // createTime is force-unwrapped, so a message without a creation time throws
                    // inside the background coroutine.
                    if (TimeUtils.isThisWeek(data.createTime!!)) {
                        //当前周内数据
                        if (lastIndex != null && lastIndex?.header == getString(R.string.im_this_week)) {
                            lastIndex?.childs?.add(data)
                        } else {
                            val imgGroupEntity = ImgGroupEntity(getString(R.string.im_this_week), mutableListOf())
                            mMutableList.add(imgGroupEntity)
                            imgGroupEntity.childs.add(data)
                        }
                    } else if (TimeUtils.isThisMonth(data.createTime!!)) {
                        //当前月内数据
                        if (lastIndex != null && lastIndex?.header == getString(R.string.im_this_month)) {
                            lastIndex?.childs?.add(data)
                        } else {
                            val imgGroupEntity = ImgGroupEntity(getString(R.string.im_this_month), mutableListOf())
                            mMutableList.add(imgGroupEntity)
                            imgGroupEntity.childs.add(data)
                        }
                    } else {
                        // Older messages are keyed by the string millis2String makes with
                        // LOCALE_FORMAT_CH_NO_DHM, so consecutive messages whose formatted strings
                        // match share one group.
                        if (lastIndex != null && lastIndex?.header == TimeUtils.millis2String(data.createTime!!, TimeUtils.LOCALE_FORMAT_CH_NO_DHM)) {
                            lastIndex?.childs?.add(data)
                        } else {
                            // 其他时间数据
                            val imgGroupEntity = ImgGroupEntity(TimeUtils.millis2String(data.createTime!!, TimeUtils.LOCALE_FORMAT_CH_NO_DHM), mutableListOf())
                            mMutableList.add(imgGroupEntity)
                            imgGroupEntity.childs.add(data)
                        }
                    }

                }
                mMutableList
            }
            // The size before insertion decides below between a full refresh on the first load and
            // a range insert for later pages.
            val oldSize = mDatas.size
            val mutableList = deferred.await()
            // New groups go in front of the existing ones, at index 0, so the page just loaded is
            // shown above what was already there.
            mDatas.addAll(0, mutableList)
            if (mDatas.isEmpty()) {
                mLoadViewHelper.showEmpty()
            } else {
                // onNextRefresh is called only when this page produced at least one group.
                if (mutableList.size > 0) {
                    recyclerView.onNextRefresh()
                }
                // On the first load the whole adapter is refreshed, and the list jumps to its last
                // item when isSlideToBottom reports true.
                if (oldSize == 0) {
                    mAdapter.notifyDataSetChanged()
                    if (recyclerView.isSlideToBottom()) {
                        recyclerView.scrollToPosition(mAdapter.itemCount - 1)
                    }
                } else {
                    // For later pages the code counts two positions per group plus its children.
                    // For inserted groups of 3 and 5 children that gives 2+3+2+5 = 12, and it
                    // scrolls to position 12.
                    mAdapter.notifyGroupRangeInserted(0, mutableList.size)
                    var itemNumber = 0
                    mutableList.forEach {
                        itemNumber += 2
                        itemNumber += it.childs.size
                    }
                    recyclerView.scrollToPosition(itemNumber)
                }
            }

            // Converts 16dp to pixels for the back button's side padding.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, mActivity.resources.displayMetrics).toInt()
            cusActionBar.back.setPadding(padding, 0, padding, 0)
            cusActionBar.setMoreVisibility(true)
            // With data, the more button reads "select", is enabled and is white. Without data it
            // shows empty text, is disabled and is gray. Its click listener is set again on every
            // render.
            cusActionBar.setMoreText(if (mDatas.isNotEmpty()) getString(R.string.im_select) else "")
            cusActionBar.more.isEnabled = mDatas.isNotEmpty()
            cusActionBar.setMoreColor(resources.getColor(if (mDatas.isNotEmpty()) R.color.white else R.color.gray_66, null))
            cusActionBar.more.setOnClickListener {
                changeMenuVisible()
            }
        }
    }

    /**
     * Visibility of ll_menu is the only pick-mode state read here: visible means leave pick mode,
     * otherwise enter it and show "cancel".
     */
    fun changeMenuVisible() {
        if (ll_menu.visibility == View.VISIBLE) {
            cusActionBar.setMoreText(getString(R.string.im_select))
            ll_menu.gone()
            mAdapter.setPickModel(false)
        } else {
            cusActionBar.setMoreText(getString(R.string.base_cancel))
            ll_menu.visible()
            mAdapter.setPickModel(true)
        }
    }

    /**
     * 渲染图片下页数据，此界面不做处理
     */
    override fun renderImageNext(list: List<IMBeanMessage>, asc: Boolean) {
    }

    /**
     * 初始化点击事件
     */
    override fun initViewClick() {
        // Each bottom-menu button acts on the adapter's current picks; setAllEnable keeps them
        // disabled while the adapter reports zero.
        iv_share.setOnClickListener {
            // 转发
            showForwarDialog()
        }
        iv_collect.setOnClickListener {
            addFavorite()
        }
        iv_delete.setOnClickListener {
            //删除
            delMsg()
        }
        iv_save.setOnClickListener {
            save()
        }
    }

    /**
     * Forwards the unpacked copies, not the picked messages, and shows the sent toast only when
     * the callback reports 1.
     */
    private fun showForwarDialog() {
        val mMessageList = replyMsgToImageOrVideoMessage(mAdapter.picks)
        ChatForwardOrMergeUtil.instant.setForwardShareMessage(true)
            .setBShow(this, mMessageList) {
                if (it == 1) {
                    ToastUtil.showSendSucceseShort()
                }
            }
    }

    /**
     * 如果是回复图片或者回复视频需要转换为图片或者视频消息
     */
    private fun replyMsgToImageOrVideoMessage(messages: List<IMBeanMessage>): List<IMBeanMessage> {
        // Non-reply messages pass through unchanged. A reply whose msg is empty or fails to parse
        // is dropped. A reply of any other sendType passes through unchanged. An image or video
        // reply with null sendContent is dropped. The rest become copies holding the inner content
        // and type.
        val mMessageList: MutableList<IMBeanMessage> = ArrayList()
        for (m in messages) {
            if (m.contentType != IMElemType.FromGroupReply && m.contentType != IMElemType.ReplyNew) {
                //非回复消息直接添加
                mMessageList.add(m)
            } else {
                //解析回复消息
                var replyMsgCus: MsgReplyNew? = null
                val tempMsg = m.msg
                try {
                    if (!TextUtils.isEmpty(tempMsg)) {
                        //回复内容MsgReplyNew类型
                        replyMsgCus = JsonUtils.defaultGson.fromJson(tempMsg, MsgReplyNew::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (replyMsgCus == null) {
                    continue
                }

                val sendType = replyMsgCus.sendType
                if (sendType != IMElemType.ImageNew && sendType != IMElemType.Video) {
                    //回复消息非图片或视频回复则添加加工前的
                    mMessageList.add(m)
                    continue
                }

                //获取回复内容按不同数据类型转换
                val sendContent = replyMsgCus.sendContent
                sendContent ?: continue

                //转换时替换msg和要发的type
                val copy = JsonUtils.defaultGson.fromJson(JsonUtils.defaultGson.toJson(m), IMBeanMessage::class.java)
                copy.msg = sendContent
                copy.contentType = sendType
                mMessageList.add(copy)
            }
        }
        return mMessageList
    }

    /**
     * All four buttons are switched together, with alpha 0.3 as the disabled look and 1 as the
     * enabled look.
     */
    private fun setAllEnable(enable: Boolean) {
        iv_share.isEnabled = enable
        iv_collect.isEnabled = enable
        iv_delete.isEnabled = enable
        iv_save.isEnabled = enable
        if (!enable) {
            iv_share.alpha = 0.3f
            iv_collect.alpha = 0.3f
            iv_delete.alpha = 0.3f
            iv_save.alpha = 0.3f
        } else {
            iv_share.alpha = 1f
            iv_collect.alpha = 1f
            iv_delete.alpha = 1f
            iv_save.alpha = 1f
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Each picked message is deleted from the database by dbId and announced with EventChatDelMsg.
     * Its chatId, its dbId and 1 go into the event.
     */
    private fun delMsg() {
        val pickLs = mAdapter.picks
        for (m in pickLs) {
            //删除每条消息
            IMManagerExt.instance.messageManager.delMsgByDbId(m.dbId, getString(R.string.im_history_img))

            //event 通知
            EventBusUtils.post(EventChatDelMsg(m.chatId, m.dbId, 1))
        }
        // Picked messages are removed from every group, and then any group left empty is dropped,
        // which keeps the getMediaData cursor from indexing an empty group.
        mDatas.forEach { it.childs.removeAll { pickLs.contains(it) } }
        mDatas.removeAll { it.childs.isEmpty() }
        ToastUtil.showLong(getString(R.string.im_deleted))
        if (mDatas.isEmpty()) {
            mLoadViewHelper.showEmpty()
            ll_menu.gone()
            // The list taken from mAdapter.picks is cleared only when nothing remains. Otherwise
            // pick mode stays on with "cancel" shown.
            pickLs.clear()
            cusActionBar.setMoreText("")
            cusActionBar.more.isEnabled = false
        } else {
            cusActionBar.setMoreText(getString(R.string.base_cancel))
            ll_menu.visible()
            mAdapter.setPickModel(true)
        }
    }

    /**
     * Builds one BeanAdd per picked message. A reply is collected only when its inner type is
     * image or video and MessageImageManager returns a non-empty data string from the original
     * contentType and msg. Any other reply, or one that fails to parse, is skipped.
     */
    private fun addFavorite() {
        //收藏
        val picLs = mAdapter.picks
        val lists = mutableListOf<BeanAdd>()
        for (m in picLs) {
            if (m.contentType == IMElemType.FromGroupReply || m.contentType == IMElemType.ReplyNew) {
                //特殊处理回复消息
                var replyMsgCus: MsgReplyNew? = null
                val tempMsg = m.msg
                try {
                    if (!TextUtils.isEmpty(tempMsg)) {
                        //回复内容MsgReplyNew类型
                        replyMsgCus = JsonUtils.defaultGson.fromJson(tempMsg, MsgReplyNew::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (replyMsgCus == null) {
                    continue
                }
                when (replyMsgCus?.sendType) {
                    IMElemType.ImageNew -> {
                        val str = MessageImageManager.getMsgImageDataStr(m.contentType, m.msg)
                        if (str.isNullOrEmpty()) {
                            continue
                        }
                        lists.add(BeanAdd(m.contactId, IMElemType.ImageNew.type, str, m.serverId))
                    }
                    IMElemType.Video -> {
                        val str = MessageImageManager.getMsgVideoDataStr(m.contentType, m.msg)
                        if (str.isNullOrEmpty()) {
                            continue
                        }
                        lists.add(BeanAdd(m.contactId, IMElemType.Video.type, str, m.serverId))
                    }
                    else -> {}
                }
                continue
            }

            //image和share特殊处理
            val isImage = m.contentType == IMElemType.Share || m.contentType == IMElemType.Image
            val mElType = if (isImage) IMElemType.ImageNew else m.contentType
            val msg = if (isImage) MessageImageManager.getMsgImageDataStr(m.contentType, m.msg) else m.msg
            lists.add(BeanAdd(m.contactId, mElType.type, msg, m.serverId))
        }

        // A request is made only when at least one entry was built, but the menu is toggled back
        // either way.
        if (lists.size > 0) {
            CollectSocketApi.collectMAdd(lists)
                .setOnSuss_2 { data, _ ->
                    ToastUtil.showLong(getString(R.string.im_collected))
                    if (data != null) {
                        if (data.size > 1) {
                            // With more than one result, the returned items are ordered by id,
                            // highest first, before CollectUtils.insert stores them.
                            data.sortWith(Comparator { o1, o2 -> o2.id.compareTo(o1.id) })
                        }
                        CollectUtils.insert(data)
                    }
                }
        }
        changeMenuVisible()
    }

    /**
     * Each picked message is parsed by its type. Video uses MsgVideo.videoPath, ImageNew uses
     * MsgImage.url, and replies use their inner sendType. Any other type is read as
     * MsgImageOld.path. Messages that fail to parse are skipped silently.
     */
    private fun save() {
        //保存到相册
        val list = mAdapter.picks
        list.forEach {
            when {
                it.contentType == IMElemType.Video -> {
                    val money_data = it.msg
                    var sendMsg: MsgVideo? = null
                    try {
                        if (!TextUtils.isEmpty(money_data)) {
                            //视频发送内容格式
                            sendMsg = JsonUtils.defaultGson.fromJson(money_data, MsgVideo::class.java)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // The lambda parameter is named video so that it still refers to the message,
                    // whose chatId goes to saveVideo.
                    sendMsg?.let { video -> saveVideo(video.videoPath, it.chatId) }
                }
                it.contentType == IMElemType.ImageNew -> {
                    val money_data = it.msg
                    var sendMsg: MsgImage? = null
                    try {
                        if (!TextUtils.isEmpty(money_data)) {
                            //普通图片发送内容格式
                            sendMsg = JsonUtils.defaultGson.fromJson(money_data, MsgImage::class.java)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // Inside this let, it is the parsed MsgImage rather than the message, so url
                    // comes from the parsed content.
                    sendMsg?.let { saveImage(it.url) }
                }
                it.contentType == IMElemType.ReplyNew || it.contentType == IMElemType.FromGroupReply -> {
                    //回复消息
                    val replayMsg = it.msg
                    var sendMsg: MsgReplyNew? = null
                    try {
                        if (!TextUtils.isEmpty(replayMsg)) {
                            sendMsg = JsonUtils.defaultGson.fromJson(replayMsg, MsgReplyNew::class.java)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Replies are unpacked by sendType. Video content is parsed again as MsgVideo,
                    // image content goes through getMsgImageUrl, and other types save nothing.
                    if (sendMsg?.sendType == IMElemType.Video) {
                        //视频消息
                        val money_data = sendMsg.sendContent
                        var sendMsg: MsgVideo? = null
                        try {
                            if (!TextUtils.isEmpty(money_data)) {
                                //视频发送内容格式
                                sendMsg = JsonUtils.defaultGson.fromJson(money_data, MsgVideo::class.java)
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        sendMsg?.let { video -> saveVideo(video.videoPath, it.chatId) }
                    } else if (sendMsg?.sendType == IMElemType.ImageNew) {
                        //图片消息
                        val url = MessageImageManager.getMsgImageUrl(sendMsg.sendContent)
                        saveImage(url)
                    }
                }
                else -> {
                    val money_data = it.msg
                    var sendMsg: MsgImageOld? = null
                    try {
                        if (!TextUtils.isEmpty(money_data)) {
                            //普通图片发送内容格式
                            sendMsg = JsonUtils.defaultGson.fromJson(money_data, MsgImageOld::class.java)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    sendMsg?.let { saveImage(it.path) }
                }
            }
        }
        // The toast is shown as soon as the loads and downloads have been started, not after they
        // finish.
        Toast.makeText(this, getString(R.string.im_save_to_album), Toast.LENGTH_SHORT).show()
        changeMenuVisible()
    }

    /**
     * Loads the URL as a bitmap through the image loader and writes it to saveImagePath once it is
     * ready. onLoadFailed has an empty body, so a failed load shows nothing to the user.
     */
    private fun saveImage(url: String?) {
        ImageLoader.with(mActivity).asBitmap()
            .url(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ImageUtils.saveImageToGallery(mActivity, resource, SDCacheHelper.getInstance().saveImagePath)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {

                }
            })
    }

    /**
     * A null URL is passed as an empty string. On success the downloaded file is copied to
     * saveVideoPath under a name made from the current time in milliseconds plus ".mp4". That copy
     * is then handed to sendBroadcastGalleryUp, and the failure callback is empty.
     */
    private fun saveVideo(videoUrl: String?, chatId: Long) {
        FileDownloadUtils.getInstance().downVideoFile(videoUrl ?: "", chatId, false, {
            val savePath = SDCacheHelper.getInstance().saveVideoPath + "/" + System.currentTimeMillis() + ".mp4"

            FileUtils.copyFile(it.path, savePath)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val localUri = Uri.fromFile(File(savePath))
            intent.data = localUri
            ImageUtils.sendBroadcastGalleryUp(mActivity, File(savePath))
        }, {})
    }

    /**
     * Runs on the main thread and acts only when the event's chatId equals mChatId and its
     * serverId is non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatTimerVideo) {
        val chatId = event.chatId
        if (chatId != null && chatId == mChatId && event.serverId != null) {
            synchronized(mDatas) {
                // Each group is searched up to its first child with the event's serverId; that
                // child's lookTime is set to the server time, and the search goes on in the
                // remaining groups.
                for (imgGroupEntity in mDatas) {
                    var msg: IMBeanMessage? = null
                    for (imBeanMessage in imgGroupEntity.childs) {
                        // 定时视频
                        val id = imBeanMessage.serverId
                        if (id == event.serverId) {
                            msg = imBeanMessage
                            break
                        }
                    }
                    if (msg == null) {
                        continue
                    }
                    msg.lookTime = TimeUtils.getServerMillis()
                }
                // One full refresh after the scan covers every group that was changed.
                mAdapter.notifyDataSetChanged()
            }
        }
    }

}
