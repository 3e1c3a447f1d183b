/*
 * Keeps one chat screen's multi-select state in a process-wide singleton: the selected messages,
 * the action buttons and the listeners the screen registers. The screen calls init, then
 * setBtnView and the listener setters. Each add or remove of a selection re-enables or disables
 * the buttons and reports the new count. The buttons forward, delete after a confirmation, open
 * search, or copy image and video messages into an encrypted album. The album copy goes through a
 * cached dialog whose uploads run on a background coroutine and end in one summary toast on the
 * main thread; reset drops every held reference.
 */
package com.jallalia.module.im.ui.chat.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatDelMsgByIds
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.SearchTextView
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.ImageMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.ChatSearchActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils.getContext
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

class ChatMsgMultSelectUtils {
    private var context: Context? = null
    private var changeListener: ((Boolean) -> Unit)? = null
    private var iv_forward: TextView? = null
    private var iv_delete: TextView? = null
    private var tv_search: SearchTextView? = null
    /**
     * The screen's own message list, held by reference. Only delMsg and setSearchMsg read it, and
     * reset clears it, which also empties the caller's list.
     */
    private var mChatData: MutableList<BaseMessage>? = null
    private var searchListener: ((Long?,Long?) -> Unit)? = null
    private var iv_album: TextView? = null
    private var albumListDialog: AlbumListDialog? = null
    // The messages the next album pick adds; the cached dialog's callback reads them from here.
    private var albumMsgs: List<BaseMessage> = emptyList()
    /**
     * Must run before any button click, since the click handlers dereference context with !!. It
     * clears the selection but leaves isShow as it was.
     */
    fun init(context: Context, chatId: Long, type: IMConversationType) {
        this.context = context
        this.chatId = chatId
        this.type = type
        mSelMsg.clear()
    }


    /**
     * Deduplicated by dbId on add. Removal matches serverId instead, so a message is only removed
     * when its serverId equals the given id.
     */
    private val mSelMsg = mutableListOf<BaseMessage>()
    private var isShow = false
    fun isShowIng() = isShow
    /**
     * The count is pushed right away, so the screen shows the current selection size (0 after init
     * or hideSelView) as soon as the view opens.
     */
    fun showSelView() {
        isShow = true
        changeListener?.invoke(true)
        mOnSelectCountChangeListener?.invoke(mSelMsg.size)
        KeyBoardUtils.hideSoftInput(context as Activity)
    }

    fun setOnSelectCountChangeListener(listener:((count:Int)->Unit)?) {
        mOnSelectCountChangeListener = listener
    }

    fun hideSelView() {
        isShow = false
        mSelMsg.clear()
        changeListener?.invoke(false)
    }

    /**
     * A null message changes nothing in the list, but the buttons and count listener are still
     * refreshed. Adding the same dbId twice keeps one entry, and the listener reports the same
     * count again.
     */
    fun addSelMsg(msg: BaseMessage?) {
        if (msg != null) {
            if (!mSelMsg.any { it.dbId == msg.dbId }) {
                mSelMsg.add(msg)
            }
        }

        setViewEnabled()
        mOnSelectCountChangeListener?.invoke(mSelMsg.size)
    }

    private fun setViewEnabled() {
        if (mSelMsg.isEmpty()) {
            iv_forward?.isEnabled = false

                iv_delete?.isEnabled = false

            iv_album?.isEnabled = false
        } else {
            iv_forward?.isEnabled = true

                iv_delete?.isEnabled = true

            iv_album?.isEnabled = true
        }
    }

    /**
     * Ignored while the selection view is hidden. A null msgId matches nothing, so the call only
     * refreshes the buttons and count.
     */
    fun removeSelMsg(msgId: Long?) {
        if (!isShowIng()) {
            return
        }
        mSelMsg.removeAll { msgId != null && it.serverId == msgId }
        Mloger.e("${mSelMsg.size}--------------$mSelMsg")
        setViewEnabled()
        mOnSelectCountChangeListener?.invoke(mSelMsg.size)
    }

    /**
     * Also drops the cached album dialog, so the next album action builds a new one bound to
     * whatever context init supplies next.
     */
    fun reset() {
        albumListDialog = null
        albumMsgs = emptyList()
        isShow = false
        mSelMsg.clear()
        mChatData?.clear()
        context = null
        changeListener = null
        searchListener = null
        mOnSelectCountChangeListener = null
        iv_forward = null
        iv_delete = null
        tv_search = null
        iv_album = null
    }

    /**
     * Stores the buttons so setViewEnabled can toggle them, and wires their clicks. The album and
     * search buttons are optional; a null view gets no handler.
     */
    fun setBtnView(
        iv_forward: TextView?,
        iv_delete: TextView?,
        iv_album: TextView?,
        tv_search: SearchTextView? = null
    ) {
        this.iv_forward = iv_forward
        this.iv_delete = iv_delete
        this.tv_search = tv_search
        this.iv_album = iv_album

            iv_forward?.setOnClickListener {
                // Forwards the live selection list. The view is closed only when the forward
                // utility invokes the completion lambda.
                ChatForwardOrMergeUtil.instant.setForwardShareMessage(false).setshow(context!!, mSelMsg) {
                    hideSelView()
                }
            }

        iv_delete?.setOnClickListener {
            SecondConfirmDialog().setTitle(getContext().getString(R.string.im_confirm_to_del))
                .setConfirm(getContext().getString(R.string.im_delete)).setConfirmListener {
                    delMsg()
                }.show(context!!)
        }

        iv_album?.setOnClickListener {
            albumMsg()

        }
        tv_search?.setOnClickListener {
            context?.startActivity<ChatSearchActivity>(
                "extraId" to chatId, "extraType" to type
            )
        }

    }


    // Opens the search screen for the current chat
    fun goSearchChat() {
        context?.startActivity<ChatSearchActivity>(
            "extraId" to chatId, "extraType" to type
        )
    }

    private var chatId: Long? = null
    private var type: IMConversationType? = null
    private var mOnSelectCountChangeListener: ((count: Int) -> Unit)? = null
    /**
     * Deletes on the message manager by serverId for each selected message. The removal event sent
     * to the screen is built separately from the isMultSel flags in mChatData, not from mSelMsg.
     */
    internal fun delMsg() {
        for (m in mSelMsg) {
            IMManagerExt.instance.messageManager.delMsgByServerId(m.chatId, m.type, m.serverId)
        }

        mChatData?.apply {
            // If mChatData was never set, the apply block is skipped and no removal event is
            // posted, though the toast still shows.
            val dbIds = this.filter { it.isMultSel }.map {
                return@map it.dbId
            }
            EventBusUtils.post(EventChatDelMsgByIds(chatId, type, dbIds))
        }
        hideSelView()
        ToastUtil.showShort(getContext().getString(R.string.im_delete_succes))
    }

    private fun albumMsg() {
        // An alias of mSelMsg, not a copy, so the unfiltered path passes the live selection on to
        // encryptAlbum.
        var mSelMsgTemp = mSelMsg
        if (mSelMsgTemp.isNotEmpty()) {
            var cannot = 0

            for (it in mSelMsgTemp) {
                if (isCanNotAlbum(it)) {
                    cannot++
                }
            }
            // Example: three selected messages where one is text. cannot is 1, so the user
            // confirms and only the two eligible messages go on. With no ineligible message, the
            // dialog is skipped.
            if (cannot != 0) {
                ConfirmCancelDialog().setTitle(context!!.getString(R.string.im_filter_no_message_type))
                    .setContent(getContext().getString(R.string.im_forward_filter_tip))
                    .setConfirm(getContext().getString(R.string.txt_ok)).setConfirmListener {
                        // Filtering builds a new list, so the sort in encryptAlbum leaves mSelMsg
                        // untouched on this path.
                        mSelMsgTemp = mSelMsg.filter { !isCanNotAlbum(it) }.toMutableList()
                        encryptAlbum(mSelMsgTemp)
                    }.show(context!!)
                return
            }
        }
        encryptAlbum(mSelMsgTemp)
    }

    /**
     * Messages are uploaded oldest first by createTime. An empty list, for example when every
     * selected message was ineligible, just closes the selection view.
     */
    private fun encryptAlbum(list: MutableList<BaseMessage>) {
        val filter = list
        if (filter.isEmpty()) {
            hideSelView()

            return
        }
        if (filter.size > 1) {
            filter.sortBy { it.createTime }
        }
        albumMsgs = filter
        // The dialog and its callback are built once per reset. The callback reads albumMsgs when
        // the album is picked, not the list captured at creation.
        if (albumListDialog == null) {
            albumListDialog = AlbumListDialog(context!!) { album: AlbumBean ->
                //正在上传相册
                ProgressDialog.instance.show(context!!)
                mLaunch(mDefault) {
                    // The status starts as success and is overwritten by each no-space or error
                    // result, so the last failure wins. Example: results success, no space, error
                    // give error. A message with no media, or of another type, yields null and
                    // leaves the status unchanged.
                    var upstaus = Cons.UP_STATUS_SUSS
                    for (msg in albumMsgs) {
                        Mloger.e("----------------------开始加入相册----${msg}")
                        val re = when (msg) {
                            is ImageMessage -> {
                                msg.run {
                                    msg.imageP?.let {
                                        UpManager.instance.uploadFileToMsg(
                                            album.id, 100,
                                            it.path, "", 0, it.w, it.h, 0
                                        )
                                    }
                                }
                            }
                            is ImageMessageNew -> {
                                msg.run {
                                    msg.image?.let {
                                        UpManager.instance.uploadFileToMsg(
                                            album.id, 100,
                                            it.url, "", 0, it.w, it.h, 0
                                        )
                                    }
                                }
                            }
                            is VideoMessage -> {
                                msg.run {
                                    msg.video?.let {
                                        UpManager.instance.uploadFileToMsg(
                                            album.id, 200,
                                            it.videoPath, it.snapshot, it.duration, 0, 0, 0
                                        )
                                    }
                                }
                            }
                            else -> null
                        }
                        if (re == Cons.UP_STATUS_NOT_SPACE) {
                            upstaus = Cons.UP_STATUS_NOT_SPACE
                        }else if(re == Cons.UP_STATUS_ERROR){
                            upstaus = Cons.UP_STATUS_ERROR
                        }
                    }
                    mLaunch(mMain) {
                        // The progress dialog is dismissed 200 ms later through iv_album's
                        // handler. The selection closes at once.
                        iv_album?.postDelayed({
                            ProgressDialog.instance.dismiss()
                        }, 200)
                        hideSelView()
                        // Only the three known statuses produce a toast; any other value shows
                        // nothing.
                        when(upstaus){
                            Cons.UP_STATUS_NOT_SPACE -> {
                                ToastUtil.showShort(getContext().getString(R.string.im_album_no_space))
                            }
                            Cons.UP_STATUS_SUSS -> {
                                ToastUtil.showShort(getContext().getString(R.string.im_added))
                            }
                            Cons.UP_STATUS_ERROR -> {
                                ToastUtil.showShort(getContext().getString(R.string.im_add_failed))
                            }
                        }

                    }
                }
            }
        }

        albumListDialog?.show()

    }

    /**
     * True for any type other than Image, ImageNew or Video, and for any message whose send status
     * is not sendSuss. For example, a video that failed to send counts as not addable.
     */
    private fun isCanNotAlbum(it: BaseMessage): Boolean {
        Mloger.e("-----------------------------${it.contentType}")
        return ((it.contentType != IMElemType.Image && it.contentType != IMElemType.ImageNew && it.contentType != IMElemType.Video) || (it.sendStatus != SendStatus.sendSuss))
    }


    fun setMsgMultSelChangeListener(changeListener: (Boolean) -> Unit) {
        this.changeListener = changeListener
    }

    fun setMsgSearchListener(changeListener: (Long?,Long?) -> Unit) {
        this.searchListener = changeListener
    }

    fun setChatMsgData(mDatas: MutableList<BaseMessage>) {
        mChatData = mDatas
    }

    /**
     * Looks up the searched message in the loaded list by the dbId of its inner message. If found,
     * it is flagged, selected and reported with a null second id.
     */
    fun setSearchMsg(t: IMBeanMessage) {
        Mloger.e("---------------${t}")
        mChatData?.apply {
            val list = this.firstOrNull {   it.message?.dbId == t.dbId }
            list?.apply {
                this.isMultSel = true
                addSelMsg(this)
                searchListener?.invoke(t.dbId,null)
            } ?: kotlin.run {
                // This return leaves setSearchMsg itself. With an empty list, the listener is not
                // called.
                if(mChatData.isNullOrEmpty())return
                // When the message is not loaded, it reports the searched dbId together with the
                // first loaded message's dbId. The !! throws if that first entry has no message or
                // dbId.
                searchListener?.invoke(t.dbId,mChatData?.get(0)?.message?.dbId!!)
            }
        }
    }

    /**
     * A single lazily created instance shared by every caller. State survives between screens
     * until reset or init clears it.
     */
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: ChatMsgMultSelectUtils by lazy { ChatMsgMultSelectUtils() }
    }
}
