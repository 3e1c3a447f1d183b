/*
 * Builds and shows a centered list dialog of actions for an image or video message. Callers chain
 * the add methods to queue menu entries and the setter methods to record the media's type, URL,
 * size and sender. show() then reads that state. For images it first loads the picture and adds a
 * scan-QR entry only when a code is found. It then hands the items to CenterListDialog2 and routes
 * each click by its type constant, either to an action that calls imCache or to the else listener.
 */
package com.jallalia.lib.base

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.lib.R
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog2
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.tencent.mars.xlog.Mloger
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 图片,视频消息操作弹窗
 */
class MediaOpDialog(private val mActivity: AppCompatActivity) {

    /**
     * Action type codes carried as the second half of each item pair; the item listener in show()
     * dispatches on them. A custom type given to addItem that equals one of these runs the
     * built-in action instead of the else listener.
     */
    companion object {
        private const val TYPE_NONE = -999

        private const val TYPE_ADD_TO_ENCRYPT_ALBUM = -3
        private const val TYPE_COLLECT = -2
        private const val TYPE_SEND_TO_FRIEND = -1
        /**
         * The click handler has no branch for this type, so clicks on the locate entry reach
         * mElseClickListener.
         */
        private const val TYPE_LOCATE = -7 //定位到聊天列表
        private const val TYPE_SCAN_QR_CODE = -5 //扫描二维码
        private const val TYPE_SAVE = -4 //保存
        private const val TYPE_EDIT = -6 //编辑
    }

    /**
     * Used only by collect(), as the first argument of both favorite calls.
     */
    private var mSenderId: Long = 0

    //添加和排序相关
    private val mItems = mutableListOf<Pair<ItemCenterList, Int>>()

    //类型和数据相关
    private var mIsImage: Boolean = false //图片
    /**
     * Every action tests mIsImage before this flag, so when both are true the image branch runs.
     */
    private var mIsVideo: Boolean = false //视频
    private var mIsText: Boolean = false//是否text消息
    private var mFilePath: String = ""

    /**
     * Width and height go into image forwarding, image encrypt-album and both favorite calls.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    /**
     * Used only on the video paths: encrypt album, forwarding and favorites.
     */
    private var mDuration: Int = 0
    private var mUrl: String = ""
    /**
     * Required together with mUrl before a video can be forwarded.
     */
    private var mSnapshotUrl: String = ""  //视频地址才有

    /**
     * Passed only when an image is added to favorites.
     */
    private var mSize: Long = 0 //图片Size

    //其他点击事件监听
    private var mElseClickListener: ((Pair<ItemCenterList, Int>) -> Unit)? = null


    /**
     * Returns null when no item was added. Otherwise it returns the dialog right away, while its
     * content is set and it is shown later inside the launched job, after the QR check for images
     * has finished.
     */
    fun show(): BaseNiceDialog? {
        if (mItems.isEmpty()) {
            Mloger.d("请添加至少一个 Item")
            return null
        }

        val mDialog = CenterListDialog2<Int>(true)

        mLaunchJob(mMain) {
            if (mIsImage) {
                // Only images are checked for a QR code. The bitmap is loaded at no more than
                // screen size, and the load is started on the main thread and completes
                // asynchronously, so it does not block the main thread.
                val parseQrCodeResult = getScanQrCodeResult()
                if (parseQrCodeResult) {
                    addScanQrCode()
                }
            }
            // The spread copies the current pairs into the dialog in insertion order, which
            // becomes the display order.
            mDialog.setContent(*mItems.toTypedArray())
                ?.setItemListener {
                    // Matches the type half of the clicked pair; any value not listed, custom or
                    // TYPE_LOCATE, falls to the else listener.
                    when (it.second) {
                        TYPE_EDIT -> goEdit()
                        TYPE_SCAN_QR_CODE -> scanQrCode()
                        TYPE_SAVE -> save()
                        TYPE_ADD_TO_ENCRYPT_ALBUM -> addToEncryptAlbum()
                        TYPE_COLLECT -> collect()
                        TYPE_SEND_TO_FRIEND -> sendToFriend()
                        else -> mElseClickListener?.invoke(it)
                    }
                }?.show(mActivity.supportFragmentManager)
        }

        return mDialog
    }

    /** 加载图片并判断其中是否含有二维码 */
    private suspend fun getScanQrCodeResult(): Boolean = suspendCoroutine { continuation ->
        ImageLoader.with(mActivity).url(mUrl)
            .asBitmap()
            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            .into(object : SimpleTarget<Bitmap>() {
                // Decoding runs in a separate launched job and resumes the continuation from
                // there. The result is true only for a non-empty string; a missing provider or
                // imCache yields null, which TextUtils.isEmpty counts as empty, giving false.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    mLaunchJob {
                        val scanQrCode = AroProviderUtils.instance?.imCache?.getScanQrCode(resource)
                        continuation.resume(!TextUtils.isEmpty(scanQrCode))
                    }
                }

                // A failed load counts as no QR code, so show() still builds the dialog, just
                // without the scan entry.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    continuation.resume(false)
                }
            })
    }

    /**
     * 编辑
     */
    private fun goEdit() {
        // Editing applies only to images; for a video this does nothing.
        if (mIsImage) {
            AroProviderUtils.instance?.imCache?.goEditImage(mActivity, mUrl)
        }
    }

    /**
     * 加入加密相册
     */
    private fun addToEncryptAlbum() {
        // An image is added with its dimensions, while a video is added with its cover URL and
        // duration.
        if (mIsImage) {
            AroProviderUtils.instance?.imCache?.addImageToEncryptAlbum(mActivity, mUrl, mWidth, mHeight)
        } else if (mIsVideo) {
            AroProviderUtils.instance?.imCache?.addVideoToEncryptAlbum(mActivity, mUrl, mSnapshotUrl, mDuration)
        }
    }

    /**
     * 保存到相册
     */
    private fun save() {
        // Neither branch runs when both type flags are false, so the click then has no effect.
        if (mIsImage) {
            AroProviderUtils.instance?.imCache?.saveImage(mActivity, mUrl)
        } else if (mIsVideo) {
            AroProviderUtils.instance?.imCache?.saveVideo(mActivity, mUrl)
        }
    }

    /**
     * 扫描二维码
     */
    private fun scanQrCode() {
        if (mIsImage) {
            AroProviderUtils.instance?.imCache?.scanQrCode(mActivity, mUrl)
        }
    }

    /**
     * 转发功能
     */
    private fun sendToFriend() {
        if (mIsImage) {
            // Only mUrl is checked here; width and height go into BeanGalleryImage as they are,
            // which is 0 if they were never set.
            if (TextUtils.isEmpty(mUrl)) {
                Mloger.w(" mUrl - $mUrl mWidth - $mWidth mHeight - $mHeight 以上参数必须设置,不能为空")
                return
            }
            val beanGalleryImage = BeanGalleryImage(mUrl, mWidth, mHeight)
            AroProviderUtils.instance?.imCache?.forwardImage(mActivity, beanGalleryImage)
        } else if (mIsVideo) {
            // A video needs both the cover and the media URL; if either is empty, only a warning
            // is logged.
            if (TextUtils.isEmpty(mSnapshotUrl) || TextUtils.isEmpty(mUrl)) {
                Mloger.w(" mSnapshotUrl - $mSnapshotUrl mWidth - $mUrl mDuration - $mDuration 以上参数必须设置,不能为空")
                return
            }
            val beanGalleryVideo = BeanGalleryVideo(mSnapshotUrl, mDuration, mUrl)
            AroProviderUtils.instance?.imCache?.forwardVideo(mActivity, beanGalleryVideo)
        }
    }

    /**
     * 收藏
     */
    private fun collect() {
        if (mIsImage) {
            // Only the image favorite carries mSize, and only the video favorite carries the cover
            // and duration.
            AroProviderUtils.instance?.imCache?.addFavoriteImage(mSenderId, mUrl, mWidth, mHeight, mSize, false)
        } else if (mIsVideo) {
            AroProviderUtils.instance?.imCache?.addFavoriteVideo(mSenderId, mUrl, mSnapshotUrl, mWidth, mHeight, mDuration)
        }
    }

    /** 定位到聊天列表   */
    private fun goLocate() {
    }

    /**  自定义添加   */
    fun addItem(item: ItemCenterList, type: Int): MediaOpDialog {
        // Appends to mItems without checking for duplicates, so adding the same entry twice lists
        // it twice.
        mItems.add(item to type)
        return this
    }

    /**  添加发送给朋友  */
    fun addSendToFriend(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_send_to_friedn)), TYPE_SEND_TO_FRIEND)
        return this
    }

    /**  添加收藏   */
    fun addCollect(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_favorite)), TYPE_COLLECT)
        return this
    }

    /**  添加加入至加密相册  */
    fun addEncryptAlbum(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_add_to_secret_album)), TYPE_ADD_TO_ENCRYPT_ALBUM)
        return this
    }

    /**  添加保存到手机   */
    fun addSave(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_save_to_phone)), TYPE_SAVE)
        return this
    }

    /**  添加扫描二维码, 有定位项时插在其前面   */
    private fun addScanQrCode(): MediaOpDialog {
        // Example: with items [send(-1), locate(-7)], index is 1 and the scan entry is inserted
        // there, giving [send, scan, locate]. With no locate entry, it goes at the end.
        val findIndex = mItems.indexOfFirst { it.second == TYPE_LOCATE }
        if (findIndex != -1) {
            mItems.add(findIndex, ItemCenterList(StringUtils.getString(R.string.base_scan_qr_code)) to TYPE_SCAN_QR_CODE)
        } else {
            addItem(ItemCenterList(StringUtils.getString(R.string.base_scan_qr_code)), TYPE_SCAN_QR_CODE)
        }

        return this
    }

    /**  添加编辑   */
    fun addEdit(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_edit)), TYPE_EDIT)
        return this
    }

    /**  添加定位到消息   */
    fun addLocate(): MediaOpDialog {
        addItem(ItemCenterList(StringUtils.getString(R.string.base_locate_the_chat_location)), TYPE_LOCATE)
        return this
    }

    /**  设置是图片    */
    fun isImage(isImage: Boolean): MediaOpDialog {
        // Read in show() to decide whether to run the QR check, and read again by each action at
        // click time.
        mIsImage = isImage
        return this
    }

    /**  设置是视频    */
    fun isVideo(isVideo: Boolean): MediaOpDialog {
        mIsVideo = isVideo
        return this
    }

    /**  设置是文本    */
    fun isText(isText: Boolean): MediaOpDialog {
        mIsText = isText
        return this
    }

    /**  设置是本地路径    */
    fun filePath(path: String): MediaOpDialog {
        mFilePath = path
        return this
    }

    /**  设置是Url    */
    fun url(url: String): MediaOpDialog {
        // The source for the QR bitmap load and for every action call.
        mUrl = url
        return this
    }

    /**  设置宽度    */
    fun width(width: Int): MediaOpDialog {
        mWidth = width
        return this
    }

    /**  设置高度    */
    fun height(height: Int): MediaOpDialog {
        mHeight = height
        return this
    }

    /**  设置时长   */
    fun duration(duration: Int): MediaOpDialog {
        mDuration = duration
        return this
    }

    /**  设置视频封面  */
    fun snapshotUrl(snapshotUrl: String): MediaOpDialog {
        mSnapshotUrl = snapshotUrl
        return this
    }

    /**  设置图片大小  */
    fun size(size: Long): MediaOpDialog {
        mSize = size
        return this
    }

    /**  设置收藏时的发送者ID   */
    fun senderId(senderId: Long): MediaOpDialog {
        mSenderId = senderId
        return this
    }

    /**  其他点击监听器   */
    fun elseListener(listener: ((Pair<ItemCenterList, Int>) -> Unit)): MediaOpDialog {
        // Receives the whole clicked pair for types without a built-in branch; if no listener is
        // set, those clicks do nothing.
        mElseClickListener = listener
        return this
    }

}
