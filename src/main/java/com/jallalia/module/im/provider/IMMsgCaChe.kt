/*
 * Acts as the IM module's implementation of IIMCache, registered under a route path so other
 * modules can reach chat features through that interface. Nearly every method hands straight off
 * to a singleton: ConfigManager for feature switches, the IM managers for contacts, groups and
 * stored messages, and the socket classes for connections. Every forwarding method builds a
 * message model, records it in ForwardingUtils and then opens the recent-chat picker, so the
 * picker finds the recorded message in that shared state. The favorite methods post content
 * through CollectSocketApi, insert the returned record into CollectUtils and toast success or
 * failure. The media methods load a file or bitmap through Glide or ImageLoader before editing,
 * saving or QR-decoding it, and the floating-window methods have empty bodies.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.down.file.FileDownloadUtils2
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.listener.ImageEditCompleteCallback
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MUnionMessage
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.ui.chat.utils.ChatMsgSendManager
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatTimerClearU
import com.jallalia.module.im.ui.group.member.FriendGroupAddMemberActivity
import com.jallalia.module.im.ui.group.member.FriendGroupRemoveMemberActivity
import com.jallalia.module.im.ui.group.member.RedSpecifiedActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.delay
import me.kareluo.imaging.IMGEditActivity

/**
 * The route path is the key under which this provider is looked up, so changing it breaks any
 * lookup made with the old path.
 */
@Route(path = "/i_im/msg")
class IMMsgCaChe : IIMCache {

    /**
     * The body is empty, so none of the other methods depend on init having run first.
     */
    override fun init(context: Context?) {
    }

    override fun goFuliActivitiy() {
        // Opens a single-type conversation whose chat id is the official account id from
        // FuliAccount.
        AroUtils.goChatActivity(FuliAccount.officalId, IMConversationType.Single)
    }

    override fun sendIMSocketTask(task: BaseTaskWrapper) {
        // Hands the task straight to the IMTaskManager singleton without inspecting or queueing it
        // here.
        IMTaskManager.getInstance().sendTask(task)
    }

    /**
     * Reads the group burn-after-reading switch from ConfigManager; the single-chat and
     * read-receipt getters below read their own flags the same way.
     */
    override fun getGroupDestroyOpen(): Boolean {
        return ConfigManager.getInstance().isOpenDestroy()
    }

    override fun getSingleDestroyOpen(): Boolean {
        return ConfigManager.getInstance().isOpenSDestroy()
    }

    override fun getMsgReadOpen(): Boolean {
        return ConfigManager.getInstance().isReadSwitch
    }

    /**
     * Only album items of type 100 (image) and 200 (video) become messages, and items of any other
     * type are dropped silently. For example, three items typed 100, 200 and 300 give a list of
     * two messages. A model whose message is null is skipped as well.
     */
    override fun forwardAlbum(actvitiy: Activity, albums: List<AlbumInfo>, callback: () -> Unit) {
        val list = mutableListOf<IMBeanMessage>()
        albums.forEach {
            if (it.type == 100) {
                // Each album image is marked as original with true.toInt(), the same flag that
                // addFavoriteImage builds from its origin Boolean.
                ImageMessageNew(it.src, it.width, it.height, it.size, true.toInt()).message?.let { messageServer ->
                    list.add(messageServer)
                }
            } else if (it.type == 200) {
                VideoMessage(it.src, it.cover_src, it.video_len).message?.let { messageServer ->
                    list.add(messageServer)
                }
            }
        }

        ForwardingUtils.getInstance().recordMsgList(list)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy)
        // The listener is installed after the picker is opened. Only a result of 0 runs the
        // callback, shows the toast and removes the listener. Any other result leaves the listener
        // registered, so a later 0 can still fire it.
        ForwardingUtils.getInstance().setOnSendResultListener {
            if (it == 0) {
                callback()
                ToastUtil.showSendSucceseShort()
                ForwardingUtils.getInstance().setOnSendResultListener(null)
            }
        }
    }

    override fun forwardUnion(activity: Activity, appKey: String, icon: String?, title: String?, content: String?, url: String?) {
        // Null card fields become empty strings, so MUnionMessage always receives five non-null
        // values.
        val message = MUnionMessage(appKey, icon ?: "", title ?: "", content ?: "", url ?: "")
        ForwardingUtils.getInstance().recordMsg(message.message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    override fun preloadVoiceFile(chatId: Long, path: String) {
        // The path is passed first and chatId second, the reverse of this method's own parameter
        // order.
        FileDownloadUtils2.getInstance().preloadVoiceFile(path, chatId)
    }

    /**
     * Works only on stored File messages. A missing row gives a null contentType and falls
     * through. The message body is parsed as MsgFile JSON, localPath is set, and the re-serialised
     * JSON is written back. An EventChatRefresh carrying dbId is then posted. An empty body or a
     * parse failure leaves the row unchanged and posts no event.
     */
    override fun saveLocalFilePath(dbId: Long, localPath: String) {
        val message = IMManagerExt.getInstance().messageManager.getMessage(dbId)
        if (message?.contentType == IMElemType.File) {
            val msg = message.msg
            var fileMsgBean: MsgFile? = null
            if (!TextUtils.isEmpty(msg)) {
                try {
                    fileMsgBean = JsonUtils.defaultGson.fromJson(msg, MsgFile::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (fileMsgBean != null) {
                fileMsgBean.localPath = localPath
                // Only the last argument carries new data, the updated JSON. The two middle
                // arguments are passed as null.
                IMManagerExt.getInstance().messageManager.updateMessageInfo(
                    dbId, null,
                    null, JsonUtils.getJsonStr(fileMsgBean)
                )
                EventBusUtils.post(EventChatRefresh(dbId))
            }
        }
    }

    /**
     * A type equal to the group type shows the group name and icon, and any other type is treated
     * as a contact. If the lookup returns null, both views keep whatever they showed before.
     */
    override fun showChatHeadAndName(chatId: Long, type: Int, img: ImageView, tvName: TextView) {
        if (type == IMConversationType.Group.type) {
            val groupInfo = IMGroupManager.getInstance().getGroupInfoById(chatId)
            if (groupInfo != null) {
                tvName.text = groupInfo.getGroupName()
                ChatInfoUtils.loadGroupIcon(img, chatId)
            }
        } else {
            // Calls getContactInfo without a group id, so the lookup follows the friend branch of
            // that method.
            val contactInfo = getContactInfo(chatId)
            if (contactInfo != null) {
                ImageLoader.loadAvatar(contactInfo.icon, img)
                tvName.text = contactInfo.nickName
            }
        }
    }

    /**
     * A type of 0 forwards the file as a chat message. Any other value saves it as a favorite
     * instead: the MsgFile gets an empty fourth field and the request carries a message id of 0L.
     */
    override fun sendFileMessage(actvitiy: Activity, sendId: Long, name: String, path: String, localPath: String, size: Long, type: Int, ut: Long) {
        if (type == 0) {
            val message = FileMessage(name, path, localPath, size, ut)
            //存入缓存
            ForwardingUtils.getInstance().recordMsg(message.message)
            ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy)
        } else {
            val careJson = MsgFile(name, size, path, "", ut)
            CollectSocketApi.collectAdd(sendId, JsonUtils.getJsonStr(careJson), IMElemType.File, 0L).setOnSuss { data, _ ->
                ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_collect_succ))
                if (data != null) CollectUtils.insert(data)
            }.setOnFail { _, _, _ ->
                ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_collect_failed))
            }
        }
    }

    override fun setWebLoginStatus(status: Boolean) {
        IMManager.getInstance().setWebLogin(status)
    }

    override fun getConfigSwitch() {
        // Refreshes both the ConfigManager switches and the Sass config. The getters above read
        // their flags from ConfigManager.
        ConfigManager.getInstance().getConfigSwitch()
        SassConfigHelper.getConfig()
    }

    override fun updateClearAndDestroy(clear: Int, destroy: Int, marquee: Int) {
        ConfigManager.getInstance().updateClearTimeAndDestroy(clear, destroy, marquee)
    }

    override fun updateWithDrawByClear(serverId: Long) {
        ChatTimerClearU.getInstance().removeTimerByServerId(serverId)
    }

    /**
     * SocketClient is always told that the app is in the foreground, but reconnect work happens
     * only for a logged-in user. A live connection just restarts the heartbeat with true.
     * Otherwise any reconnect state is cleared and a pending delayed connect is stopped before
     * plumpConnect is called, so an older scheduled attempt cannot run alongside it.
     */
    override fun reConnectSocket() {
        SocketClient.onBecameForeground()
        if (UserInfoUtils.getInstance().isLogin) {
            if (IMManager.getInstance().isConnect) {
                HeartBeatManager.getInstance().start(true)
            } else {
                ReConnectManager.getInstance().clearReConnect()
                ReConnectManager.getInstance().stopDelayConnect()
                ReConnectManager.getInstance().plumpConnect()
            }
        }
    }
    /**
     * Maps the owner's friendId, usericon and groupName into a ContactEntity, or returns null when
     * the group has no owner record.
     */
    override fun getGroupOwner(groupId: Long): ContactEntity? {
        val groupMemberInfo = IMGroupManager.getInstance().getGroupOwner(groupId)
        return if (groupMemberInfo != null) ContactEntity(
            groupMemberInfo.friendId,
            groupMemberInfo.usericon,
            groupMemberInfo.groupName
        ) else {
            null
        }
    }

    /**
     * The contactIds string goes unchanged to whichever manager is used. The result is never null;
     * with no matches it is an empty list.
     */
    override fun getContactList(contactIds: String, groupId: Long?): MutableList<ContactEntity> {
        val list: MutableList<ContactEntity> = mutableListOf()
        if (groupId == null) {
            IMFriendsManager.getInstance().getContactByIdList(contactIds).forEach {
                // On the friend path each ContactEntity is built with only its remark set.
                list.add(
                    ContactEntity(
                        remark = it.remark
                    )
                )
            }
        } else {
            var groupMembers = IMGroupManager.getInstance().getGroupMemberById(groupId, contactIds)
            groupMembers.forEach {
                // On the group path a null member id becomes 0L and a null icon becomes an empty
                // string.
                val contactEntity = ContactEntity(
                    it.id ?: 0L,
                    it.userIcon ?: "",
                    it.friendName
                )
                list.add(contactEntity)
            }
        }
        return list
    }

    override fun getContactName(contactId: Long): String? {
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
        return contactInfo?.getFriendName()
    }

    /**
     * A group id of null or 0L means a friend lookup, and any other id means a member lookup in
     * that group. For example, getContactInfo(5, 0L) reads friend 5, while getContactInfo(5, 9L)
     * reads member 5 of group 9. Both paths map friendId, avatar and friendOrGroupName.
     */
    override fun getContactInfo(contactId: Long, groupId: Long?): ContactEntity? {
        var contactInfo: IMBeanFriend? = null
        if (groupId == null || groupId == 0L) {
            contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
        } else {
            contactInfo = IMGroupManager.getInstance().getGroupMemberInfo(groupId, contactId)
        }

        return if (contactInfo != null) ContactEntity(
            contactInfo.friendId,
            contactInfo.avatar,
            contactInfo.friendOrGroupName
        ) else {
            null
        }
    }

    override fun selectMembers(fragment: Fragment, groupId: Long, memberId: String) {
        RedSpecifiedActivity.goForResult(fragment, groupId, memberId)
    }

    override fun forwardMessage(actvitiy: Activity, imagePath: String, listener: (() -> Unit)?) {
        val imn = ImageMessageNew(imagePath)
        ForwardingUtils.getInstance().recordMsg(imn.message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy)
        // The success listener may be null. It is registered with setOnSendSucExperience, unlike
        // forwardAlbum, which uses setOnSendResultListener.
        ForwardingUtils.getInstance().setOnSendSucExperience(listener)
    }

    override fun forwardUrl(actvitiy: Activity, url: String) {
        // Only url comes from the caller; the title, texts, images, type and app key of the
        // share card are always the same.
        val messageExtra = MsgShare("http://img.example/rouge/game_logo.png", "闯关活动", "我在参加闯关赢豪礼活动，快来一起闯关吧！", "闯关赢豪礼，闯三关即可有机会获得品牌口红、品牌手机等豪礼", "http://img.example/rouge/game_share.jpg", ct = 1, web = url, ak = "lD5aPfqfTx")
        // The share card is serialised to JSON and wrapped as a ShareMessage, which is then
        // recorded like the other forwarded messages.
        val shareMessage = ShareMessage(JsonUtils.getJsonStr(messageExtra))
        ForwardingUtils.getInstance().recordMsg(shareMessage.message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy)
    }

    /**
     * Copies the logged-in user's icon and nickname into that user's own friend record and passes
     * null for the two status fields between them. Nothing happens when userInfo is null, and
     * userInfo.id must be non-null or the !! throws.
     */
    override fun updateSelfInfo() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        if (userInfo != null) {
            IMFriendsManager.getInstance().updateFriendStatus(
                userInfo.id!!,
                null,
                null,
                userInfo.userIcon,
                userInfo.nickname
            )
        }
    }

    override fun clearAllMessage() {
        val conversationManager = IMManagerExt.getInstance().conversationManager
        // Offline messages are deleted per conversation first, because this loop reads the
        // conversation list that delConversationByAll empties a few steps later.
        conversationManager.conversationListByAll.forEach {
            IMOfflineManager.getInstance().delAllOfflineMsgByChatId(it.contactId, it.type)
        }
        IMManagerExt.getInstance().greetMsgManager.deleteAllGreet()
        IMManagerExt.getInstance().conversationManager.delConversationByAll()
        IMManagerExt.getInstance().messageManager.delAllMsg()
        IMManagerExt.getInstance().laterProManager.deleteLaterProcessAll()
    }

    /**
     * Decodes the bitmap through QrCodeUtils and returns its text. Because this is a suspend
     * function, callers must invoke it from a coroutine.
     */
    override suspend fun getScanQrCode(bitmap: Bitmap): String {
        return QrCodeUtils.syncDecodeQRCode(bitmap)
    }

    override fun checkMsgIngAndSend() {
        ChatMsgSendManager.getInstance().checkMsgIsRunJob()
    }

    /**
     * Force-ending any RTC call happens first, and its status is the return value. The official
     * account refresh and conversation cache clear run in a background coroutine 500 ms later,
     * after this method has already returned. In the meantime both socket stacks are disconnected
     * and reconnected right away, the old IMWebSocket to the address from HttpCons.
     */
    override fun updateLanguage(): Boolean {
        val rtcStatus = RtcStarer.forceEndRtc()
        mLaunch(mDefault) {
            delay(500)
            IMFriendsManager.getInstance().updateOfficialAccount()
            IMManagerExt.getInstance().conversationManager.clearCache()
        }

        IMWebSocket.getInstance().disConnect()
        SocketManager.getInstance().disConnect()
        IMWebSocket.getInstance().connect(HttpCons.getWebScoketAddr())
        SocketManager.getInstance().connect()
        return rtcStatus
    }

    override fun forwardVideo(activity: Activity, video: BeanGalleryVideo) {
        val videoMsg = VideoMessage(video.videoPath, video.imagePath, video.duration)
        // getMessageSelf() may yield null here, and recordMsg receives it as is.
        ForwardingUtils.getInstance().recordMsg(videoMsg.message?.getMessageSelf())
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    override fun forwardImage(activity: Activity, image: BeanGalleryImage) {
        // The forwarded image is recorded with size 0L and an origin flag of 0. The !! throws if
        // the model has no message.
        val imn = ImageMessageNew(image.imagePath, image.width, image.height, 0L, 0)
        ForwardingUtils.getInstance().recordMsg(imn.message?.getMessageSelf()!!)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    override fun forwardText(activity: Activity, text: String) {
        // This is the only forwarding method that clears previously recorded messages before
        // recording its own.
        ForwardingUtils.getInstance().clearRecordMsg()
        val textMessageNew = TextMessageNew(text)
        ForwardingUtils.getInstance().recordMsg(textMessageNew.message?.getMessageSelf())
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    // 编辑图片
    override fun goEditImage(context: Context, resource: File) {
        // The file is passed as a file URI, and a Serializable ImageEditCompleteCallback is added
        // to the intent. The transition animation is turned off only when scanForActivity finds an
        // Activity behind the context.
        val editIntent = Intent(context, IMGEditActivity::class.java)
        editIntent.putExtra("IMAGE_URI", Uri.fromFile(resource))
        editIntent.putExtra("EXTRA_IMAGE_ON_COMPLETE_CALLBACK", ImageEditCompleteCallback() as Serializable)
        context.startActivity(editIntent)
        AppUtils.scanForActivity(context)?.overridePendingTransition(0, 0)
    }

    override fun goEditImage(context: Context, url: String) {
        // Downloads the URL to a file and reuses the File overload. A load failure is ignored, so
        // the editor simply does not open.
        ImageLoader.with(context).asFile().url(url).intoFile(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                goEditImage(context, resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })
    }

    override fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long) {
        // IMElemType.convert(type)!! throws for a type code it cannot convert, before any request
        // is sent.
        CollectSocketApi.collectAdd(senderId, content, IMElemType.convert(type)!!, msgId).setOnSuss { data, _ ->
            com.jallalia.lib.utlis.ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_succ))
            if (data != null) CollectUtils.insert(data)
        }.setOnFail { _, _, _ ->
            com.jallalia.lib.utlis.ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_failed))
        }
    }

    override fun addFavoriteImage(senderId: Long, url: String?, width: Int, height: Int, size: Long, origin: Boolean) {
        // A null URL is stored as an empty string. The origin Boolean becomes an Int through
        // toInt() before the image JSON is built.
        CollectSocketApi.collectAdd(senderId, MessageImageManager.getMsgImageJson(url ?: "", width, height, size, origin.toInt()), IMElemType.ImageNew, 0L)
            .setOnSuss { data, _ ->
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_succ))
                if (data != null) CollectUtils.insert(data)
            }.setOnFail { _, _, _ ->
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_failed))
            }
    }

    override fun addFavoriteVideo(senderId: Long, url: String?, snapshotUrl: String?, width: Int, height: Int, duration: Int) {
        // The video is favorited as MsgVideo JSON with null URLs replaced by empty strings, and
        // the message id is 0L.
        CollectSocketApi.collectAdd(senderId, JsonUtils.getJsonStr(MsgVideo(url ?: "", duration, snapshotUrl ?: "", width, height)), IMElemType.Video, 0L)
            .setOnSuss { data, _ ->
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_succ))
                if (data != null) CollectUtils.insert(data)
            }.setOnFail { _, _, _ ->
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_collect_failed))
            }
    }

    override fun addImageToEncryptAlbum(context: AppCompatActivity, url: String, width: Int, height: Int) {
        // The dialog callback receives the chosen album as it. The upload runs on the default
        // dispatcher, and the toast is posted back on the main dispatcher. A status other than the
        // three handled ones shows no toast.
        AlbumListDialog(context) {
            mLaunch(mDefault) {
                // 100 marks the upload as an image, matching the type code forwardAlbum uses for
                // images.
                val status = UpManager.getInstance().uploadFileToMsg(it.id, 100, url, "", 0, width, height)
                mLaunch(mMain) {
                    when (status) {
                        Cons.UP_STATUS_SUSS -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_added))
                        Cons.UP_STATUS_NOT_SPACE -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_album_no_space))
                        Cons.UP_STATUS_ERROR -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_add_failed))
                    }
                }
            }
        }.show()
    }

    override fun addVideoToEncryptAlbum(context: AppCompatActivity, url: String, snapshotUrl: String, duration: Int) {
        AlbumListDialog(context) {
            mLaunch(mDefault) {
                // 200 marks the upload as a video, with width, height and the last argument all
                // set to 0.
                val status = UpManager.getInstance().uploadFileToMsg(it.id, 200, url, snapshotUrl, duration, 0, 0, 0)
                mLaunch(mMain) {
                    when (status) {
                        Cons.UP_STATUS_SUSS -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_added))
                        Cons.UP_STATUS_NOT_SPACE -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_album_no_space))
                        Cons.UP_STATUS_ERROR -> ToastUtil.showShort(Utils.getContext().getString(com.jallalia.module.im.R.string.im_add_failed))
                    }
                }
            }
        }.show()
    }

    override fun saveImage(activity: AppCompatActivity, url: String) {
        // submit() starts a download without a view target. Both callbacks return false, so Glide
        // also continues its normal handling of the result.
        GlideApp.with(activity).download(url).listener(object : RequestListener<File?> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>?, isFirstResource: Boolean): Boolean {
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_save_failed))
                return false
            }

            override fun onResourceReady(resource: File?, model: Any?, target: Target<File?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // The image is saved into the configured save-image directory, and the toast then
                // shows that directory path.
                ImageUtils.saveImageToGallery(activity, resource, SDCacheHelper.getInstance().getSaveImagePath(), false)
                ToastUtil.showShort(StringUtils.getString(com.jallalia.module.im.R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath()))
                return false
            }
        }).submit()
    }

    override fun saveVideo(activity: AppCompatActivity, url: String) {
        // A downloaded file of length 0 is skipped with no toast. The error callback is empty.
        FileDownloadUtils.getInstance().downVideoFile(url, null, false, {
            if (FileUtils.getFileLength(it) == 0L) return@downVideoFile
            // The copy is named by the current time in milliseconds plus .mp4 inside the
            // save-video directory, so repeated saves do not collide.
            val newFileName = SDCacheHelper.getInstance().getSaveVideoPath() + "/" + System.currentTimeMillis() + ".mp4"
            FileUtils.copyFile(it.path, newFileName)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(File(newFileName)))
            // Tells the gallery about the copied file so it shows up without a rescan.
            ImageUtils.sendBroadcastGalleryUp(activity, File(newFileName))
            ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveVideoPath()))
        }, { })
    }

    override fun scanQrCode(activity: AppCompatActivity, url: String) {
        // The QR code is decoded in a main-dispatcher coroutine once the bitmap loads. Navigation
        // happens only for a non-empty result, and a load failure shows a long toast.
        ImageLoader.with(activity).url(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                mLaunchJob(mMain) {
                    val result = QrCodeUtils.syncDecodeQRCode(resource)
                    if (!TextUtils.isEmpty(result)) AroUtils.goScanResultActivity(result)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                ToastUtil.showLong(Utils.getContext().getString(com.jallalia.module.im.R.string.im_fail))
            }
        })
    }

    override fun takePicture(activity: Activity, requestCode: Int) {
        // Nothing happens while an RTC call is active, and no message is shown. Otherwise the
        // recorder opens with from_moment set to true, and its result comes back under
        // requestCode.
        if (!RtcStarer.checkIsInRtc()) {
            val intent = Intent(activity, VideoRecorderActivity::class.java)
            intent.putExtra("from_moment", true)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Returns an intent only, leaving the caller to launch it for a result.
     */
    override fun getFriendGroupAddMemberForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent {
        return FriendGroupAddMemberActivity.getIntentForResult(context, friendGroupId, idsArray)
    }

    override fun getFriendGroupRemoveMemberForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent {
        return FriendGroupRemoveMemberActivity.getIntentForResult(context, friendGroupId, idsArray)
    }

    override fun goPrivateConversationDesc() {

    }

    override fun isPrivilegeAndInChat(): Boolean {
        return BaseMessage.isPrivilegeAndInChat()
    }

    override fun isGlobalPrivilege(): Boolean {
        return BaseMessage.globalPrivilege
    }

    override fun getItemViewDelegate(context: Context): ItemViewDelegate<ContactEntity> {
        // The three false flags are passed unchanged into the ContactSearchItemDelegate
        // constructor.
        return ContactSearchItemDelegate(context, false, false, false)
    }

    override fun showFloatList() {

    }

    override fun clearImOfflineTimeCache() {
        // Clearing the offline time cache is done by calling endGetOffline on IMOfflineManager.
        IMOfflineManager.getInstance().endGetOffline()
    }

    override fun removeFloatingWindow() {

    }

    /**
     * This and the other floating-window methods below have empty bodies, so their callbacks are
     * never invoked.
     */
    override fun showLinkFloat(link: String, title: String?, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit) {

    }

    override fun showSaveMoneyFloat(msg: String?, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit) {

    }

    override fun showFileFloat(msg: String?, ut: Long, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit) {

    }

    override fun removeFloatingWindowToShow(netFilePath: String?): Boolean {
        // Always returns false, whatever netFilePath is.
        return false
    }

    override fun removeFloatingWindowForever(netFilePath: String?) {

    }

    override fun addBackToFloating(netFilePath: String?) {

    }
}
