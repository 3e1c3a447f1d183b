/*
 * Declares the IM module's service contract, resolved through ARouter as an IProvider, so other
 * modules can read contact and group data, toggle chat settings, and start forwarding, saving,
 * favorites, floating-window and scanning flows without depending on the IM module itself. Callers
 * hold only this interface. Every member is abstract, so all behavior comes from whichever
 * implementation ARouter supplies, and that implementation must also provide IProvider's init
 * hook.
 */
package com.jallalia.lib.arouter.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.http.BaseTaskWrapper

import java.io.File

/**
 * getContactInfo, getContactName and getGroupOwner give null when nothing matches; getContactList
 * gives an empty list.
 */
interface IIMCache : IProvider {

    /**
     * 获取联系人信息, contactId:个人Id, groupId:群Id
     * @param contactId:Long, groupId:Long?
     */
    fun getContactInfo(contactId: Long, groupId: Long? = null, ): ContactEntity?

    /**
     * 获取联系人列表, contactIds:个人Id列表, groupId:群Id
     * @param contactIds:格式为: 1,2,3。
     */
    fun getContactList(contactIds: String, groupId: Long? = null, ): List<ContactEntity>

    /**
     * 获取联系人姓名
     * @param contactId:Long
     */
    fun getContactName(contactId: Long): String?

    fun getGroupDestroyOpen(): Boolean

    fun getSingleDestroyOpen(): Boolean

    fun getMsgReadOpen(): Boolean

    /**
     * Takes three Int settings in the fixed order clear, destroy, marquee; swapped arguments still
     * compile because all three share one type.
     */
    fun updateClearAndDestroy(clear: Int, destroy: Int, marquee: Int)

    /**
     * 群主信息
     * @param groupId:Long
     */
    fun getGroupOwner(groupId: Long): ContactEntity?

    /**
     * 更新个人信息
     */
    fun updateSelfInfo()

    /**
     * 重新连接
     */
    fun reConnectSocket()

    fun clearAllMessage()

    fun clearImOfflineTimeCache()

    fun isPrivilegeAndInChat():Boolean

    /**
     * 预加载语音文件
     */
    fun preloadVoiceFile(chatId: Long, path:String)

    /**
     * 开启私密会话
     */
    fun goPrivateConversationDesc()

    /* 开启福利Activity*/
    fun goFuliActivitiy()

    /**
     * 保存到我的收藏
     */
    fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long)

    /**
     * Returns a Boolean result, unlike the other update calls here, which all return Unit.
     */
    fun updateLanguage():Boolean

    /**
     * 浮框相关
     */
    @Deprecated("统一用 floatingwindow 中的内容")
    fun showFloatList()

    /**
     * Deprecated like showFloatList; the annotation sends callers to the floatingwindow content,
     * and each call here raises a compiler warning.
     */
    @Deprecated("统一用 floatingwindow 中的内容")
    fun removeFloatingWindow()

    @Deprecated("统一用 floatingwindow 中的内容")
    fun removeFloatingWindowForever(netFilePath: String?)

    @Deprecated("统一用 floatingwindow 中的内容")
    fun addBackToFloating(netFilePath: String?)

    /**
     * Unlike the other floating-window removals, this one hands a Boolean result back to the
     * caller.
     */
    @Deprecated("统一用 floatingwindow 中的内容")
    fun removeFloatingWindowToShow(netFilePath: String?): Boolean

    /**
     * Returns Unit, so no value comes back to the caller.
     */
    fun getConfigSwitch()

    /**
     * 拍照
     */
    fun takePicture(activity: Activity, requestCode: Int)
    /************************************* 消息相关 START *****************************************/
    fun checkMsgIngAndSend()

    fun forwardImage(activity: Activity, video: BeanGalleryImage)

    /**
     * Video counterpart of forwardImage, taking a BeanGalleryVideo.
     */
    fun forwardVideo(activity: Activity, video: BeanGalleryVideo)


    /* 编辑图片*/
    fun goEditImage(context: Context, resource: File)
    /**
     * Overload of goEditImage taking a URL string instead of a File; Kotlin picks the overload by
     * the argument's type.
     */
    fun goEditImage(context: Context, url: String)

    /**
     * Supplies an ItemViewDelegate typed to ContactEntity, so adapters in other modules can show
     * ContactEntity items.
     */
    fun getItemViewDelegate(context: Context): ItemViewDelegate<ContactEntity>


    /* 消息转发 带回调*/
    fun forwardMessage(actvitiy: Activity, imagePath: String, listener: (() -> Unit)? = null)

    /**
     * Text-only forward; unlike forwardMessage, it takes no completion listener.
     */
    fun forwardText(activity: Activity, text: String)

    /* 相册（保险柜）转发*/
    fun forwardAlbum(actvitiy: Activity, albums: List<AlbumInfo>, callback: () -> Unit)

    /* 保存图片到本地*/
    fun saveImage(activity: AppCompatActivity, url: String)

    /* 保存视频到本地*/
    fun saveVideo(activity: AppCompatActivity, url: String)

    /* 添加到相册(保险柜)*/
    fun addImageToEncryptAlbum(context: AppCompatActivity, url: String, width: Int, height: Int)
    /**
     * Video form of addImageToEncryptAlbum; it needs a snapshot URL and a duration besides the
     * source URL.
     */
    fun addVideoToEncryptAlbum(context: AppCompatActivity, url: String, snapshotUrl: String, duration: Int)

    /* 转发URL*/
    fun forwardUrl(actvitiy: Activity, url: String)
    /* 扫一扫*/
    fun scanQrCode(activity: AppCompatActivity, url: String)

    /**
     * Each deprecated show-float call takes two required, non-null lambdas: onMaxFloatCallback and
     * onSuccessCallback.
     */
    @Deprecated("统一用 floatingwindow 中的内容")
    fun showFileFloat(msg: String?, ut: Long, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)

    @Deprecated("统一用 floatingwindow 中的内容")
    fun showLinkFloat(link: String, title: String?, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)

    @Deprecated("统一用 floatingwindow 中的内容")
    fun showSaveMoneyFloat(msg: String?, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)
    /**
     * Suspending, so it can only be called from a coroutine or another suspend function; the
     * result comes back as a String.
     */
    suspend fun getScanQrCode(bitmap: Bitmap): String

    /************************************* 消息相关 END *******************************************/
    /**
     * 选择成员
     */
    fun selectMembers(fragment: Fragment, groupId: Long, memberId: String)

    /**
     * 显示聊天头像和名称
     */
    fun showChatHeadAndName(chatId: Long, type: Int, img: ImageView, tvName: TextView)

    /**
     * Only activity and appKey are non-null; icon, title, content and url may all be null.
     */
    fun forwardUnion(activity: Activity, appKey: String, icon: String?, title: String?, content: String?, url: String?)

    /**
     * Gives back an Intent for the caller to launch; friendGroupId may be null, and idsArray is a
     * primitive LongArray.
     */
    fun getFriendGroupAddMemberForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent

    /**
     * Removal counterpart of the add call above, with the same parameter shapes.
     */
    fun getFriendGroupRemoveMemberForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent
    /**
     * 添加到我的收藏
     */
    fun addFavoriteVideo(senderId: Long, url: String?, snapshotUrl: String?, width: Int, height: Int, duration: Int)

    /**
     * 添加到我的收藏
     */
    fun addFavoriteImage(senderId: Long, url: String?, width: Int, height: Int, size: Long, origin: Boolean)

    fun isGlobalPrivilege():Boolean

    /**
     * 发送文件消息
     */
    fun sendFileMessage(actvitiy: Activity, sendId: Long, name: String, path: String, localPath: String, size: Long, type: Int, upLoadTime: Long)

    /**
     * Links a local path to the record keyed by dbId.
     */
    fun saveLocalFilePath(dbId: Long, localPath: String)

    /**
     * Keyed by serverId, not by the dbId used in saveLocalFilePath.
     */
    fun updateWithDrawByClear(serverId: Long)
    /**
     * Hands a caller-built BaseTaskWrapper to the IM socket layer.
     */
    fun sendIMSocketTask(task: BaseTaskWrapper)
    fun setWebLoginStatus(status: Boolean)
}
