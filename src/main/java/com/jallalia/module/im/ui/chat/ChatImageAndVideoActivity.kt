/*
 * Shows the images and videos of a chat in a full-screen pager, opened through one of the
 * companion launchers with the tapped item packed into intent extras. initUI reads those extras
 * and seeds datas with that single item. When a chat id and conversation type are present,
 * initEventAndData asks ChatImageHistoryPresenter for the surrounding media, and renderImageFirst
 * replaces the list and jumps to the entry whose dbId matches the opened one. Stopping on either
 * end of the pager asks for more through nextChatMediaByTime, and renderImageNext prepends or
 * appends the results depending on reverse and asc. Selecting a page moves the one shared video
 * player, starts any timed-destroy countdown and marks the message read, while EventBus
 * subscribers handle recalls, forwarding and favoriting of edited images.
 */
package com.jallalia.module.im.ui.chat

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanMessageMedia
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatTimerVideo
import com.jallalia.im.basic.event.EventWithDrawMedia
import com.jallalia.im.widgets.activity.base.BaseMediaDetailActivity
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.bean.EventFavoriteEdit
import com.jallalia.lib.bean.EventFinishEdit
import com.jallalia.lib.bean.EventForwardEdit
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.bean.ImageFile
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImgAndVideoAdapter
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.presenter.ChatImageHistoryContract
import com.jallalia.module.im.presenter.ChatImageHistoryPresenter
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ImportantThingUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.image.ImageInfo
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered under this ARouter path, so it can also be opened by route. The intent still needs
 * the extras the companion launchers write, because initUI finishes at once when the image url
 * extra is empty.
 */
@Route(path = "/im/media")
class ChatImageAndVideoActivity : BaseMediaDetailActivity<IMBeanMessageMedia>(), ChatImageHistoryContract.View {
    /**
     * Conversation type read from the intent; together with a non-zero chatId it decides whether
     * any history is queried.
     */
    private var type: IMConversationType? = null
    private lateinit var viewpage: ViewPager
    /**
     * Read with a safe cast in initUI, so it becomes null when the extra is missing or not a Long;
     * null and 0 are both treated as having no chat to query.
     */
    private var chatId: Long? = 0
    /**
     * Local id of the item the viewer was opened on; renderImageFirst looks for it in the loaded
     * list to pick the starting page, and closes the screen when it is not there.
     */
    private var dbId: Long? = 0
    private lateinit var btMenu: ImageView
    /**
     * Created and attached in initUI and destroyed in onDestroy; renderImageFirst and
     * renderImageNext are its callbacks into this screen.
     */
    private var mChatImageHistoryPresenter: ChatImageHistoryPresenter? = null
    /**
     * Lets the locate entry appear in the menu even for an item without a message bean, and is
     * handed to the adapter.
     */
    private var showLocate = false
    private lateinit var ivClose: ImageView
    /**
     * Only the favorite-detail launcher writes these sizes; otherwise they read as 0 and go as-is
     * into the seeded BeanGalleryImage.
     */
    private var imgHeight = 0
    private var imgWidth = 0
    private var isFile = false
    /**
     * When true, scrolling never requests more pages, and the first-page query receives the same
     * flag.
     */
    private var noScroll = false
    /**
     * Flips the placement of later pages: with reverse, asc results are appended and desc results
     * prepended; without it, the opposite.
     */
    private var reverse = false
    /**
     * Defaults to true when the extra is absent and is passed to the adapter.
     */
    private var isLongClick = true
    /**
     * Items seeded from the intent carry no bean, so they report no related chat id.
     */
    override fun getRelateId(imBeanMessageMedia: IMBeanMessageMedia): Long? {
        return if (imBeanMessageMedia.bean != null) {
            imBeanMessageMedia.bean!!.chatId
        } else null
    }

    /**
     * Builds the long-press menu for a video item. Entries are plain labels, and the listener gets
     * the chosen label back and matches it against the same string resources, so the labels must
     * stay distinct.
     */
    override fun showDialog(messageMedia: IMBeanMessageMedia) {
        // No menu is built while the screen is not in its shown state.
        if (!isShow) {
            return
        }
        // Each label is paired with 0; only the label text is used by the listener below.
        val list: MutableList<Pair<String, Int>> = ArrayList()
        list.add(getString(R.string.base_forward_friend) to 0)
        if (messageMedia.bean != null) {
            // Collecting needs the message bean, so it is offered only for items loaded from
            // history.
            list.add(getString(R.string.base_collect) to 0)
        }
        list.add(getString(R.string.base_save_video) to 0)
        // Offered when showLocate is set even without a bean; the handler then only shows the
        // not-exist toast.
        if (messageMedia.bean != null || showLocate)
            list.add(getString(R.string.im_locate_the_chat_location) to 0)
        // A previous dialog is dismissed before it is replaced, so at most one is kept in the
        // dialog field.
        dialog?.apply {
            dismissAllowingStateLoss()
        }
        dialog = CenterListDialog(true).setContent(*list.toTypedArray())
            .setItemListener {
                if (it == getString(R.string.base_save_video)) {
                    val media = messageMedia.media
                    if (media is BeanGalleryVideo) {
                        val videoPath = media.videoPath
                        // Only video items are saved; the chat id is null for seeded items that
                        // carry no bean.
                        downVideo(videoPath, messageMedia.bean?.chatId)
                    }
                } else if (it == getString(R.string.base_forward_friend)) {
                    val media = messageMedia.media
                    if (media is BeanGalleryVideo) {
                        forward(media)
                    }

                } else if (it == getString(R.string.base_collect)) {
                    if (messageMedia.bean != null) {
                        // The duration string and sender id for the favorite request are read from
                        // the message built from the bean, and its serverId is dereferenced with
                        // !!.
                        val message = MessageFactory.getMessage(messageMedia.bean!!)
                        val duration =
                            MessageImageManager.getMsgVideoDataStr(message.contentType, message.message?.msg)
                        addFavorite(
                            MessageImageManager.getMsgMediaDataSenderId(messageMedia.bean),
                            duration,
                            IMElemType.Video.type,message.message?.serverId!!
                        )
                    }
                } else if (it == getString(R.string.im_locate_the_chat_location)) {
                    Mloger.e("---------bean==" + messageMedia.bean)
                    // The message is read again by dbId from the local store, so its current
                    // status decides the outcome rather than the copy held in datas.
                    var bean = messageMedia.bean
                    if (bean != null) {
                        val im =
                            IMManagerExt.getInstance().messageManager.getMessage(bean.dbId)
                        if (im == null) {
                            ToastUtil.showShort(R.string.important_thing_status_delete)
                        } else {
                            val importantMsgStatus = ImportantThingUtil.getImportantMsgStatus(im)
                            // 1: withdrawn, 2: deleted, 4: cleared
                            when (importantMsgStatus) {
                                1 -> {
                                    ToastUtil.showShort(R.string.important_thing_status_withdraw)
                                }
                                2 -> {
                                    ToastUtil.showShort(R.string.important_thing_status_delete)
                                }
                                4 -> {
                                    ToastUtil.showShort(R.string.important_thing_status_cleared)
                                }
                                else -> {
                                    // Any other status opens the chat at this message; a missing
                                    // createTime is passed as 0.
                                    locationMsg(bean.chatId, bean.type, bean.createTime ?: 0, bean.dbId)
                                }
                            }
                        }
                    } else {
                        ToastUtil.showShort(R.string.im_msg_not_exsit)
                    }
                }
            }
        // The dialog is shown on the activity; onSaveInstanceState stores it while it is added.
        dialog?.show(mActivity)
    }

    /**
     * Runs after initUI has seeded datas. With a usable chat it starts the history load; otherwise
     * the single seeded item is played as it is.
     */
    override fun initEventAndData() {
        viewpage = findViewById<View>(R.id.viewpage) as ViewPager
        val chatId = chatId
        val type = type
        // Locals copy the mutable fields so the smart cast holds; both a null and a 0 chat id skip
        // the query.
        if (chatId != null && chatId != 0L && type != null) {
            mChatImageHistoryPresenter?.getChatMediaFirstPage(
                chatId,
                type,
                dbId ?: 0L,
                IMG_SIZE,
                reverse,
                noScroll
            )
        } else {
            // Without a query no render callback will arrive, so playback starts after the first
            // layout pass, when the pager has a primary item. The listener removes itself, so it
            // runs only once.
            viewpage.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        startPlay()
                        viewpage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
        }
    }

    /**
     * Moves the one shared player into the current page. Only a primary view with id fl_container
     * qualifies, and nothing happens while mVideoPlayer is null.
     */
    override fun startPlay() {
        val primaryItem = adapter?.getPrimaryItem()
        if (primaryItem != null && primaryItem.id == R.id.fl_container && mVideoPlayer != null) {
            // A view can have only one parent, so the player is detached from the page it sat in
            // before being added to the new one.
            val vp = mVideoPlayer!!.parent as? ViewGroup
            vp?.removeView(mVideoPlayer)
            (primaryItem as? FrameLayout)?.addView(mVideoPlayer)
            // The data index comes from the pager's current item, so datas must match the
            // adapter's order.
            val currentItem = viewpage.currentItem
            val media = datas[currentItem]
            val medias = media.media
            if (medias is BeanGalleryVideo) {
                // For videos the cover image becomes the player's thumbnail until playback shows
                // frames.
                val imageView = ImageView(this)
                imageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                ImageLoader.with().url(medias.imagePath).into(imageView)
                mVideoPlayer?.thumbImageView = imageView
            }
            // The item and its container are then handed to download.
            download(media, primaryItem)
        }
    }

    /**
     * Replaces the seeded item with the first loaded page and moves the pager to the opened
     * message.
     */
    override fun renderImageFirst(list: List<IMBeanMessage>) {
        datas.clear()
        var position = -1
        var index = 0
        for (imBeanMessage in list) {
            Mloger.e("----------imBeanMessage==$imBeanMessage")
            // If several entries share the dbId, the last one wins.
            if (imBeanMessage.dbId == dbId) {
                position = index
            }
            datas.add(getMedia(imBeanMessage))
            index++
        }
        // The opened message is not in the result, so the screen closes instead of showing another
        // item.
        if (position == -1) {
            finish()
            return
        }
        viewpage.adapter?.notifyDataSetChanged()
        // onPageSelected fires only when the page changes, so when the target equals the current
        // index, for example both 0, the timer and read mark are applied here instead.
        if (position == viewpage.currentItem) {
            startTimeClear(datas[viewpage.currentItem])
        }
        viewpage.currentItem = position
        // The 500 ms delay lets the pager lay out the new page before startPlay looks up its
        // primary item.
        viewpage.postDelayed({ startPlay() }, 500L)
    }

    /**
     * Maps a stored message to a pager item by content type. Parsing failures are printed and
     * leave empty strings and zero sizes, so a bad message still yields a page rather than an
     * exception.
     */
    private fun getMedia(imBeanMessage: IMBeanMessage): IMBeanMessageMedia {
        val rawMsg = imBeanMessage.msg
        val media: IMBeanMessageMedia = when (imBeanMessage.contentType) {
            IMElemType.Share -> {
                val share: MsgShare? = ShareMessage(rawMsg).share
                // A share message is shown as an image using the share's mi field.
                getMessageMedia(imBeanMessage,BeanGalleryImage(share?.mi ?: ""))
            }
            IMElemType.ImageNew -> {
                getMessageMedia(imBeanMessage,BeanGalleryImage(MessageImageManager.getMsgImageUrl(rawMsg)))
            }
            IMElemType.Video -> {
                var msgVideo: MsgVideo? = null
                if (!TextUtils.isEmpty(rawMsg)) {
                    try {
                        msgVideo = JsonUtils.defaultGson.fromJson(rawMsg, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                getMessageMedia(imBeanMessage,BeanGalleryVideo(
                        msgVideo?.snapshot ?: "", msgVideo?.duration ?: 0, msgVideo?.videoPath ?: ""
                    ))
            }
            // A reply becomes an image only when sendType is ImageNew; any other type, including a
            // null reply when parsing failed, is treated as a video.
            IMElemType.ReplyNew, IMElemType.FromGroupReply -> {
                var msgReplyNew: MsgReplyNew? = null
                if (!TextUtils.isEmpty(rawMsg)) {
                    try {
                        msgReplyNew = JsonUtils.defaultGson.fromJson(rawMsg, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val sendContent = msgReplyNew?.sendContent
                if (msgReplyNew?.sendType == IMElemType.ImageNew) {
                    var msgImage: MsgImage? = null
                    if (!TextUtils.isEmpty(sendContent)) {
                        try {
                            msgImage = JsonUtils.defaultGson.fromJson(sendContent, MsgImage::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    getMessageMedia(imBeanMessage,BeanGalleryImage(
                            msgImage?.url ?: "",
                            msgImage?.w ?: 0,
                            msgImage?.h ?: 0
                        )
                    )
                } else {
                    var msgVideo: MsgVideo? = null
                    if (!TextUtils.isEmpty(sendContent)) {
                        try {
                            msgVideo = JsonUtils.defaultGson.fromJson(sendContent, MsgVideo::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    getMessageMedia(imBeanMessage, BeanGalleryVideo(
                        msgVideo?.snapshot ?: "", msgVideo?.duration ?: 0, msgVideo?.videoPath ?: ""
                    ))
                }
            }
            else -> {
                // Every other content type is read as an image url.
                getMessageMedia(imBeanMessage,BeanGalleryImage(MessageImageManager.getMsgImageUrl(rawMsg)))
            }
        }
        return media
    }

    /**
     * Copies chatId, serverId, destroy and lookTime from the message so timer handling does not
     * need the bean.
     */
    private fun getMessageMedia(imBeanMessage :IMBeanMessage,beanGalleryImage :Any): IMBeanMessageMedia {
        return IMBeanMessageMedia(imBeanMessage.chatId,imBeanMessage.serverId,imBeanMessage.destroy,imBeanMessage.lookTime,imBeanMessage,beanGalleryImage)
    }

    /**
     * Starts the destroy countdown once: only items with a non-zero destroy and a lookTime of 0
     * get lookTime set to the server time and an EventChatTimerVideo posted. Because lookTime is
     * then non-zero, coming back to the page posts nothing. Items with a chat or server id of 0
     * are skipped. The read mark is applied to every item.
     */
    private fun startTimeClear(imBeanMedia: IMBeanMessageMedia) {//滑动到时间清除的第一张
        if (imBeanMedia.destroy != 0 && imBeanMedia.lookTime == 0L) {
            if (imBeanMedia.chatId != 0L && imBeanMedia.serverId != 0L) {
                imBeanMedia.lookTime = TimeUtils.getServerMillis()
                EventBusUtils.post(EventChatTimerVideo(imBeanMedia.chatId, imBeanMedia.serverId))
            }
        }
        ChatMsgReadMarkManager.getInstance().markMsgReadStatus(imBeanMedia.bean)
    }

    /**
     * Merges a further page into datas. An empty list changes nothing.
     */
    override fun renderImageNext(list: List<IMBeanMessage>, asc: Boolean) {
        if (!list.isEmpty()) {
            // Prepending item by item reverses the batch: with reverse false and asc true, datas
            // [x] and list [a, b] become [b, a, x].
            for (imBeanMessage in list) {
                val media: IMBeanMessageMedia = getMedia(imBeanMessage)
                if (reverse) {
                    if (asc) {
                        datas.add(media) //顺时针排后面
                    } else {
                        datas.add(0, media)
                    }
                } else {
                    if (asc) {
                        datas.add(0, media)
                    } else {
                        datas.add(media)
                    }
                }
            }
            // Prepending moves the page the user was on right by list.size, so the adapter is set
            // again and the pager is placed at list.size, the new index of the former first item.
            // Appending leaves indices unchanged, so a notify is enough.
            if (reverse) {
                if (asc) {
                    viewpage.adapter?.notifyDataSetChanged()
                } else {
                    viewpage.adapter = adapter
                    viewpage.currentItem = list.size
                }
            } else {
                if (asc) {
                    viewpage.adapter = adapter
                    viewpage.currentItem = list.size
                } else {
                    viewpage.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reads the launch extras, seeds datas with the single opened item and then lets the base
     * class build the pager.
     */
    override fun initUI() {
        ivClose = findViewById(R.id.iv_close)
        btMenu = findViewById(R.id.bt_menu)
        mChatImageHistoryPresenter = ChatImageHistoryPresenter()
        // The view is attached before onCreated so the presenter can report back.
        mChatImageHistoryPresenter!!.attachView(this)
        mChatImageHistoryPresenter?.onCreated()
        // Registered here and unregistered in onDestroy; the recall subscriber is sticky, so an
        // event posted earlier can arrive during this call.
        EventBusUtils.register(this)
        // Extras are read with safe casts, so a wrong type becomes null rather than throwing.
        val url: String? = intent.getExtraUrl() as? String
        dbId = intent.getExtraValue() as? Long
        chatId = intent.getExtraId() as? Long
        type = intent.getExtraType() as? IMConversationType
        setSilence(intent.getBooleanExtra("isSilence", false))
        isLongClick = intent.getBooleanExtra("isLongClick", true)
        reverse = intent.getBooleanExtra("reverse", false)
        collect = intent.getBooleanExtra("collect", false)
        val serverId: Long = intent.getLongExtra("serverId", 0)
        val destroy: Int = intent.getIntExtra("destroy", 0)
        val lookTime: Long = intent.getLongExtra("lookTime", 0)
        val showMenu = intent.getExtraStatus() as? Boolean
        var imgType = intent.getSerializableExtra("msgType") as? IMElemType
        // The time extra is cast directly to Int; both launchers always write an Int duration.
        val duration: Int = intent.getExtraTime() as Int
        val videoUrl: String? = intent.getExtraData() as? String
        imgHeight = intent.getIntExtra("imgHeight", 0)
        imgWidth = intent.getIntExtra("imgWidth", 0)
        noScroll = intent.getBooleanExtra("noScroll", false)
        showLocate = intent.getBooleanExtra("showLocate", false)
        // A video without a video url is rejected first; after that, any item without a cover or
        // image url is rejected too.
        if (imgType == IMElemType.Video && TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showLong(getString(R.string.im_video_error))
            finish()
            return
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showLong(getString(R.string.im_image_error))
            finish()
            return
        }
        // A non-empty video url makes the seeded item a video that uses the image url as its
        // snapshot; otherwise it is an image sized by imgWidth and imgHeight.
        if (videoUrl?.isNotEmpty() == true) {
            val beanGalleryVideo = BeanGalleryVideo(url ?: "", duration, videoUrl)
            val media = IMBeanMessageMedia(chatId ?: 0L, serverId, destroy, lookTime, null, beanGalleryVideo)
            datas.add(media)
        } else {
            val beanGalleryImage = BeanGalleryImage(url ?: "", imgWidth, imgHeight)
            val media = IMBeanMessageMedia(chatId ?: 0L, serverId, destroy, lookTime, null, beanGalleryImage)
            datas.add(media)
        }
        super.initUI()
        // The history menu button shows only when requested and IMConfig.LOOKHE is null.
        if (showMenu == true && IMConfig.LOOKHE == null) {
            btMenu.visible()
        } else {
            btMenu.gone()
        }
        this.isFile = intent.getBooleanExtra("isFileMessage", false)
        // For file messages the parcelable body is handed to the adapter, and only when it is a
        // ChatImgAndVideoAdapter.
        if (isFile) {
            //文件消息播放
            var file: ImageFile? = intent.getParcelableExtra<ImageFile>("body")
            val mediaAdapter = adapter
            if (mediaAdapter is ChatImgAndVideoAdapter) {
                mediaAdapter.setImageFile(file)
            }
        }
    }

    /**
     * Adds the paging listener. It drives loading at the ends, hides the close button while
     * scrolling and moves playback on page change.
     */
    override fun viewPagerAddListener() {
        viewpage = findViewById<View>(R.id.viewpage) as ViewPager
        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Uses mCurPosition, which onPageSelected has already updated, rather than a
                // position from this callback.
                val position: Int = mCurPosition
                if (state == ViewPager.SCROLL_STATE_IDLE && !noScroll) {
                    if (chatId != null && chatId != 0L) {
                        Mloger.e("${datas.size}--------------------------${position}")
                        // Loads only when the list already holds at least IMG_SIZE + 1 = 21 items
                        // and the user is idle on the first or last page; with 25 items, stopping
                        // on index 0 or 24 triggers a request.
                        if (datas.size >= IMG_SIZE + 1) {
                            if (position == datas.size - 1 || position == 0) {
                                if (mChatImageHistoryPresenter != null) {
                                    // The query starts from the edge item's createTime. Without
                                    // reverse, index 0 asks with true and the last index with
                                    // false; reverse inverts this, which matches where
                                    // renderImageNext places asc and desc results.
                                    mChatImageHistoryPresenter!!.nextChatMediaByTime(
                                        chatId!!,
                                        type!!,
                                        datas[position].bean?.createTime!!,
                                        if (reverse) position != 0 else position == 0
                                    )
                                }
                            }
                        }
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Any scroll movement hides the close button for good; nothing here shows it
                // again.
                if (ivClose.visibility == View.VISIBLE) {
                    ivClose.gone()
                }
                // The transition name follows the page so a return transition targets the right
                // view.
                viewpage.transitionName = "img$position"
            }

            // Page change: starts the new item's timer and takes the player off the old page.
            override fun onPageSelected(position: Int) {
                Mloger.e("----------------------------onPageSelected----position==$position")
                // The check skips the call made before any real page change, and guards against an
                // index past the end of datas.
                if (position != mCurPosition && datas.size > position) {
                    val imBeanMedia = datas[position]
                    startTimeClear(imBeanMedia)

                    //页面没有切换时即调用播放方法（第一次加载的时候有这个场景）所以，需要判断position != mCurPosition
                    val vp = mVideoPlayer?.parent as FrameLayout?
                    if (vp != null) {
                        // The old page's thumbnail is shown again before the player is removed, so
                        // it is not left blank.
                        vp.findViewById<FrameLayout>(R.id.fl_thum).visible()
                        if (mVideoPlayer != null) {
                            vp.removeView(mVideoPlayer)
                        }
                        // Playback is released only when the player was attached somewhere.
                        GSYVideoManager.releaseAllVideos()
                    }
                }
                // Updated on every call, including the skipped ones, so later lookups use this
                // page.
                mCurPosition = position
            }
        })
    }

    /**
     * The menu button opens the media history of the current item's chat; items without a bean do
     * nothing.
     */
    override fun initViewClick() {
        super.initViewClick()
        btMenu.setOnClickListener { _: View? ->
            val bean: IMBeanMessage? = datas[mCurPosition].bean
            if (bean != null) {
                ChatImageHistoryActivity.go(mActivity, bean.chatId)
            }
        }
    }

    /**
     * isLongClick and showLocate from the intent are passed on to the adapter.
     */
    override fun getMediaAdapter(
        activity: Activity,
        datas: List<IMBeanMessageMedia>
    ) = ChatImgAndVideoAdapter(activity, datas, isLongClick,showLocate)

    /**
     * A dialog that is still added is stored under mFragment so the fragment manager can keep it
     * across recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (dialog != null && dialog!!.isAdded) {
            supportFragmentManager.putFragment(outState, "mFragment", dialog!!)
        }
    }

    /**
     * Looping is turned off for this screen.
     */
    override val isNeedLooping: Boolean
        get() = false

    /**
     * Opens the chat at the given message. The screen is forced to portrait first, and the chat
     * opens after 500 ms in that case, or at once if it is already portrait.
     */
    fun locationMsg(chatId: Long, type: IMConversationType, createTime: Long, dbId: Long) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        if (!isPortrait) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
        mLaunchJob(mMain) {
            mDelay(if (isPortrait) 0L else 500L)
            // The delay can outlast the activity, so nothing starts once it is finishing.
            if (!mActivity.isFinishing) {
                // Cleared before the chat opens, so the menu check in initUI reads it as null
                // afterwards.
                IMConfig.LOOKHE = null
                val intent = Intent(mActivity, ChatActivity::class.java)
                // The message dbId goes in the time extra and createTime in the value extra.
                intent.setExtraId(chatId)
                intent.setExtraType(type)
                intent.setExtraValue(createTime)
                intent.setExtraTime(dbId)
                // CLEAR_TOP brings back an existing ChatActivity in the task instead of stacking
                // another one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }

    /**
     * Unregisters from EventBus before the base teardown, so no events arrive while the screen is
     * being destroyed.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
        mChatImageHistoryPresenter?.onDestroy()
    }

    /**
     * Sticky, so a recall posted before this screen registered is still delivered on registration;
     * the event is removed at the end so later screens do not receive it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithDrawMedia) {
        if (datas.size > mCurPosition) {
            val bean = datas[mCurPosition].bean
            if (bean != null) {
                // The recalled media is on screen: playback stops and a dialog that cannot be
                // cancelled closes the screen on confirm.
                if (bean.dbId == event.msg!!.dbId) {//当前界面是想要撤回的媒体
                    Jzvd.releaseAllVideos()
                    ConfirmDialog().setTitle(getString(R.string.msg_has_recalled))
                        .setConfirm(getString(R.string.txt_ok))
                        .setConfirmListener {
                            finish()
                        }.setOutCancel(false).show(mActivity)
                } else {
                    // Otherwise the recalled entry is dropped and the current item is found again
                    // by dbId: with [A, B, C] on C at 2 and B recalled, the list becomes [A, C]
                    // and mCurPosition becomes 1.
                    datas.removeAll { it.bean != null && it.bean!!.dbId == event.msg!!.dbId }
                    var index = 0
                    for (media in datas) {
                        if (media.bean != null && media.bean!!.dbId == bean.dbId) {
                            mCurPosition = index
                        }
                        index++
                    }
                    viewpage.adapter?.notifyDataSetChanged()
                    // The jump has no animation, so the user stays on the same item.
                    viewpage.setCurrentItem(mCurPosition, false)
                }
            }
        }
        // Removed on every path, including when the list is too short to check.
        EventBusUtils.removeSticky(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventForwardEdit) {
        ForwardingUtils.getInstance().recordMsg(ImageMessageNew(event.path).message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFavoriteEdit) {
        uploadImage(event.path)
    }

    /**
     * The object name is the file's MD5 with a .jpg suffix, so the same file gets the same name.
     * Group chats use the group image upload and every other type uses the chat image upload.
     */
    fun uploadImage(path: String) {
        val imageInfo = ImageInfo(path)
        val name = "img/" + FileUtils.getFileMD5ToString(path) + ".jpg"
        val upload = if(type == IMConversationType.Group){
            UpLoadClient.with().asGroupChatImg()
        } else {
            UpLoadClient.with().asChatImg()
        }
        // On success the uploaded url and the local file's size and dimensions go to addFavorite,
        // with false.toInt() as the last argument; on failure the error is logged and a toast
        // shown.
        upload.path(path).name(name)
            .suss { it: BeanUploadRes ->
                addFavorite(
                    it.url, path, imageInfo.width, imageInfo.height,
                    imageInfo.size,
                    false.toInt()
                )
            }
            .fail {
                Mloger.e(it)
                ToastUtil.showShort(getString(R.string.im_upload_fail))
            }
            .start()
    }

    /**
     * Sends the favorite request for an image built from the url and its metadata. On success it
     * posts EventFinishEdit with the local path and stores the returned record when one is
     * present.
     */
    private fun addFavorite(url: String, path: String?, w: Int, h: Int, s: Long, o: Int) {
        CollectSocketApi.collectAdd(
            0,
            MessageImageManager.getMsgImageJson(url, w, h, s, o),
            IMElemType.ImageNew,
            0L
        ).setOnSuss { t, _ ->
            ToastUtil.showShort(getString(R.string.im_collect_succ))
            EventBusUtils.post(EventFinishEdit(path))
            if (t != null) CollectUtils.insert(t)
        }.setOnFail { _, _, _ ->
            ToastUtil.showShort(getString(R.string.im_collect_failed))
        }
    }

    companion object {
        /**
         * Count passed to the first-page query and the basis of the 21-item threshold for loading
         * more.
         */
        val IMG_SIZE = 20
        /**
         * Launches with a shared-element transition from the tapped view, so context must be an
         * Activity. This launcher writes no image size, so imgWidth and imgHeight read as 0;
         * neither launcher writes isLongClick, reverse or isFileMessage, so those keep their
         * defaults.
         */
        fun startActivity(
            context: Context,
            chatId: Long?,
            type: IMConversationType?,
            dbId: Long?,
            imgUrl: String?,
            videoUrl: String?,
            duration: Int,
            view: View,
            isShowMenu: Boolean = true,
            collect: Boolean = false,
            serverId: Long = 0,
            destroy: Int = 0,
            lookTime: Long = 0,
            msgType: IMElemType? = IMElemType.ImageNew,
            isSilence: Boolean = false,
            noScroll: Boolean = false,
            showLocate: Boolean = false
        ) {
            val intent = Intent(context, ChatImageAndVideoActivity::class.java)
            intent.setExtraData(videoUrl)
            intent.setExtraUrl(imgUrl)
            intent.setExtraTime(duration)
            intent.setExtraId(chatId)
            intent.setExtraValue(dbId)
            intent.setExtraStatus(isShowMenu)
            intent.setExtraType(type)
            intent.putExtra("collect", collect)
            intent.putExtra("serverId", serverId)
            intent.putExtra("destroy", destroy)
            intent.putExtra("lookTime", lookTime)
            // msgType is only checked in initUI to reject a video without a video url.
            intent.putExtra("msgType", msgType)
            intent.putExtra("isSilence", isSilence)
            intent.putExtra("noScroll", noScroll)
            intent.putExtra("showLocate", showLocate)
            ActivityTransitionLauncher.with(context as Activity)
                .from(view).launch(intent)
        }

        /**
         * Variant used from the favorite detail screen. collect defaults to true and the image
         * size is written, but isSilence, noScroll and showLocate are not, so they read as false.
         */
        fun startActivityFromFavoriteDetailActivity(
            context: Context,
            chatId: Long?,
            type: IMConversationType?,
            dbId: Long?,
            imgUrl: String?,
            videoUrl: String?,
            duration: Int,
            view: View,
            isShowMenu: Boolean = true,
            height: Int,
            width: Int,
            collect: Boolean = true,
            serverId: Long = 0,
            destroy: Int = 0,
            lookTime: Long = 0,
            msgType: IMElemType = IMElemType.ImageNew
        ) {
            val intent = Intent(context, ChatImageAndVideoActivity::class.java)
            intent.setExtraData(videoUrl)
            intent.setExtraUrl(imgUrl)
            intent.setExtraTime(duration)
            intent.setExtraId(chatId)
            intent.setExtraValue(dbId)
            intent.setExtraStatus(isShowMenu)
            intent.setExtraType(type)
            intent.putExtra("collect", collect)
            intent.putExtra("serverId", serverId)
            intent.putExtra("destroy", destroy)
            intent.putExtra("lookTime", lookTime)
            intent.putExtra("msgType", msgType)
            intent.putExtra("imgHeight", height)
            intent.putExtra("imgWidth", width)

            ActivityTransitionLauncher.with(context as Activity)
                .from(view).launch(intent)
        }

        const val TRANSIT_PIC = "picture"
    }
}
