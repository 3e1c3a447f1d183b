/*
 * Drives a full-screen chat media viewer on top of BaseMediaDetailAdapter: video pages get an
 * optional blur overlay, and image pages pick a cached original, a compressed or a full-size URL
 * before calling loadImage. A long press on an image with a message bean opens showDialog. It
 * first fetches the current image as a file, then builds a MediaOpDialog whose collect and locate
 * actions run through this adapter. Collecting either sends a file message through imCache or goes
 * through saveFavorite, which uploads a local image before addFavorite. setImageFile must run
 * before that long press for the file-message path to be used.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanMessageMedia
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.widgets.adapter.BaseMediaDetailAdapter
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.bean.ImageFile
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.utils.ImportantThingUtil
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.jallalia.module.im.R
import java.io.File

/**
 * isLongClick is copied into the base canLongClick flag and is also checked inside this adapter's
 * own long-press listeners; showLocate adds the locate action even for items without a message
 * bean.
 */
class ChatImgAndVideoAdapter(context: Context, mediaList: List<IMBeanMessageMedia>, val isLongClick: Boolean = true, val showLocate: Boolean = false) :
    BaseMediaDetailAdapter<IMBeanMessageMedia>(context, mediaList) {
    /**
     * Used only on the file-message path: the collect action is offered and sent only while this
     * is non-null.
     */
    private var imageFile: ImageFile? = null
    /**
     * Stays false until setImageFile runs, so by default collecting goes through saveFavorite on
     * the item's message bean.
     */
    private var isFileMessage = false

    init {
        canLongClick = isLongClick
    }

    /**
     * The flag defaults to true here, so passing only a file switches collecting to file messages;
     * passing null with that default hides the collect action entirely.
     */
    fun setImageFile(imageFile: ImageFile?, isFileMessage: Boolean = true) {
        this.imageFile = imageFile
        this.isFileMessage = isFileMessage
    }

    override fun viewVideo(data: IMBeanMessageMedia, media: BeanGalleryVideo, view: View) {
        val ivBlur = view.findViewById<ImageView>(R.id.iv_blur)
        super.viewVideo(data, media, view)
        // The blurred cover, with a radius of 5 dp converted to pixels, is shown only when destroy
        // is non-zero and lookTime is still 0; in every other case it is hidden.
        if (data.destroy != 0 && data.lookTime == 0L) {
            val build = ImageLoader.with().url(media.imagePath).asBlur(DensityUtil.dp2px(context, 5))
            build.into(ivBlur)
            ivBlur.visible()
        } else {
            ivBlur.gone()
        }
    }

    override fun viewImage(data: IMBeanMessageMedia, media: BeanGalleryImage, view: View, position: Int) {
        val ivSave = view.findViewById<ImageView>(R.id.iv_save)
        val tvOriginal = view.findViewById<TextView>(R.id.tv_original)
        val progressBar = view.findViewById<QMUILoadingView>(R.id.progressBar)
        val picPhotoview = view.findViewById<ImageView>(R.id.pic_photoview)
        val picLongImg = view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
        // Every bind starts with the save icon and the original-size label hidden; only the
        // uncached-original branch below shows the label again.
        ivSave.visibility = View.GONE
        tvOriginal.gone()
        var imageUrlNew = ""
        val b = mediaList[position].bean
        // Only ImageNew messages carry a JSON image description; every other item goes to the
        // final branch, which loads a compressed URL with the progress bar.
        if (b?.contentType === IMElemType.ImageNew) {
            val msg = b.msg
            // Parse the image description; invalid JSON yields null
            val image: MsgImage? = if (!TextUtils.isEmpty(msg)) {
                try {
                    Gson().fromJson<MsgImage>(msg, object : TypeToken<MsgImage>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // When image?.o converts to true via toBoolean, Glide is asked to use only its cache,
            // so no network request is made. A hit shows the uncompressed imagePath, and a miss
            // shows a compressed version.
            if (image?.o.toBoolean()) {
                media.width = image?.w ?: 0
                media.height = image?.h ?: 0
                GlideApp.with(view.context).downloadOnly().load(image?.url).apply(RequestOptions().onlyRetrieveFromCache(true)).into(object : CustomTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        tvOriginal.gone()
                        imageUrlNew = media.imagePath
                        loadImage(view, imageUrlNew, position)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (image?.url?.startsWith("http://") == true || image?.url?.startsWith("https://") == true) {
                            // The label reads the view-original string followed by image.s passed
                            // through BigDecimalUtils.byteToK in parentheses; it is shown only for
                            // http or https URLs.
                            tvOriginal.text = Utils.getContext().getString(R.string.im_look_origin_pic) + " (" + BigDecimalUtils.byteToK(image!!.s) + ")"
                            tvOriginal.visible()
                        } else {
                            tvOriginal.gone()
                        }
                        // This callback runs later, so loading is skipped when position no longer
                        // falls inside mediaList.
                        if (mediaList.size > position) {
                            imageUrlNew = ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL)
                            loadImage(view, ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL), position)
                        }
                    }

                    // Nothing is held from the downloaded file, so there is nothing to release
                    // when the target is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
            } else {
                media.width = image?.w ?: 0
                media.height = image?.h ?: 0
                tvOriginal.gone()
                // The height is scaled to a width of 1000 to choose the URL. A 1000x3000 image
                // gives 3000, below 4096, so it gets the compressed URL; 1000x5000 gives 5000 and
                // gets the full imagePath. A width of 0 gives Infinity, or NaN when the height is
                // also 0, and both fail the comparison, so they also get the full path.
                imageUrlNew = if ((1000f / media.width * media.height) < 4096f) {
                    ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL)
                } else {
                    media.imagePath
                }
                loadImage(view, imageUrlNew, position)
            }
        } else {
            // For these items the progress bar is passed to loadImage as its loading view.
            progressBar.visible()
            imageUrlNew = ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL)
            loadImage(view, imageUrlNew, position, loadview = progressBar)
        }
        // Tapping the size label hands the uncompressed imagePath to downOriUrl for this page.
        tvOriginal.setOnClickListener { btnView: View? -> downOriUrl(view, media.imagePath, position) }
        // A single tap on either image view closes the viewer through onBackPressed, so context
        // must be an Activity.
        picPhotoview.setOnClickListener { v: View? -> (context as Activity).onBackPressed() }
        picLongImg.setOnClickListener { v: View? -> (context as Activity).onBackPressed() }
        val mediaItem = mediaList[position]
        // Long-press listeners return true even when isLongClick is false, so the press is
        // consumed either way. The base viewImage runs only for items without a bean.
        if (mediaItem.bean != null) {
            picPhotoview.setOnLongClickListener { v: View? ->
                if (isLongClick) {
                    showDialog(mediaItem)
                }
                true
            }
            picLongImg.setOnLongClickListener { v: View? ->
                if (isLongClick) {
                    showDialog(mediaItem)
                }
                true
            }
        } else {
            super.viewImage(data, media, view, position)
        }
    }

    override fun showDialog(item: IMBeanMessageMedia) {
        // Nothing happens without a current image URL. Only BeanGalleryImage media get a dialog,
        // and the dialog is built only after the image has been fetched as a file; a failed fetch
        // shows nothing.
        if (TextUtils.isEmpty(item.nowImg)) {
            return
        }
        val media = item.media
        if (media is BeanGalleryImage) {
            ImageLoader.with(BaseApp.instance()).asFile().url(item.nowImg).intoFileNew(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    this@ChatImgAndVideoAdapter.dialog = MediaOpDialog(
                            context as AppCompatActivity
                    ).isImage(true).url(media.imagePath).width(media.width).height(media.height)
                            .apply {
                                // Menu order is send to friend, collect (id -4564, when allowed),
                                // save, edit, then locate.
                                addSendToFriend()
                                // In file mode, collect is offered only when an ImageFile was set;
                                // otherwise it needs a message bean, which also guarantees that
                                // item.bean!! below holds.
                                if (isFileMessage) {
                                    if (imageFile != null) {
                                        // -4564: collect item
                                        addItem(ItemCenterList(StringUtils.getString(R.string.base_collect)), -4564)
                                    }
                                } else {
                                    if (item.bean != null) {
                                        addItem(ItemCenterList(StringUtils.getString(R.string.base_collect)), -4564)
                                    }
                                }
                                addSave()
                                addEdit()
                                if (item.bean != null || showLocate) {
                                    addLocate()
                                }
                                // The listener gets the chosen item paired with its id; only -7
                                // and -4564 are acted on here.
                                elseListener { choiceText: Pair<ItemCenterList, Int> ->
                                    // -7: locate the message in the chat
                                    if (choiceText.second == -7) {
                                        val bean = item.bean
                                        var obj: Any? = null
                                        if (null != bean) {
                                            // The message is looked up again by dbId, so a message
                                            // that has since been removed from the store shows the
                                            // deleted toast instead of navigating.
                                            val msgEntity = IMManagerExt.getInstance().messageManager.getMessage(bean.dbId)
                                            if (null == msgEntity) {
                                                ToastUtil.showShort(R.string.important_thing_status_delete)
                                            } else {
                                                val status: Int = ImportantThingUtil.getImportantMsgStatus(msgEntity)
                                                // Statuses 1, 2 and 4 only show their matching
                                                // toasts; any other value navigates to the message,
                                                // and only when the host is a
                                                // ChatImageAndVideoActivity, with a null createTime
                                                // passed as 0.
                                                if (status == 1) {
                                                    ToastUtil.showShort(R.string.important_thing_status_withdraw)
                                                } else if (status == 2) {
                                                    ToastUtil.showShort(R.string.important_thing_status_delete)
                                                } else if (status == 4) {
                                                    ToastUtil.showShort(R.string.important_thing_status_cleared)
                                                } else {
                                                    if (this@ChatImgAndVideoAdapter.context is ChatImageAndVideoActivity) {
                                                        (this@ChatImgAndVideoAdapter.context as ChatImageAndVideoActivity).locationMsg(bean.chatId, bean.type, bean.createTime ?: 0L, bean.dbId)
                                                    }
                                                }
                                            }
                                            // obj marks that a bean existed, so the not-exist
                                            // toast appears only for items without a bean, which
                                            // are reachable through showLocate.
                                            obj = Unit
                                        }
                                        if (null == obj) {
                                            ToastUtil.showShort(R.string.im_msg_not_exsit)
                                        }
                                    } else if (choiceText.second == -4564) {
                                        if (isFileMessage) {
                                            if (imageFile != null) {
                                                val imCache = AroProviderUtils.getInstance().imCache
                                                // The file is re-sent through imCache using the
                                                // stored ImageFile fields and the constant 1; when
                                                // imCache is null, nothing is sent.
                                                imCache?.sendFileMessage(this@ChatImgAndVideoAdapter.context as Activity, imageFile!!.senderId, imageFile!!.fileName, imageFile!!.netFilePath, imageFile!!.filePath, imageFile!!.originaSize, 1, imageFile!!.outTime)
                                            }
                                        } else {
                                            val message: BaseMessage = MessageFactory.getMessage(item.bean!!)
                                            val imgStr: String? = message.message?.msg
                                            // The image data string is taken from the message's
                                            // msg for its content type; an empty result shows the
                                            // collect-failed toast and leaves the listener.
                                            val msgImageDataStr: String? = MessageImageManager.getMsgImageDataStr(message.contentType, imgStr)
                                            if (TextUtils.isEmpty(msgImageDataStr)) {
                                                ToastUtil.showLong(this@ChatImgAndVideoAdapter.context.getString(R.string.im_collect_failed))
                                                return@elseListener
                                            }
                                            // The favorite is always stored as ImageNew, whatever
                                            // the original message type was.
                                            saveFavorite(MessageImageManager.getMsgMediaDataSenderId(item.bean), msgImageDataStr, IMElemType.ImageNew, message.message?.serverId)
                                        }
                                    }
                                }
                            }.show()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {}
            })
        }
    }

    protected fun saveFavorite(sender: Long, url: String?, imElemType: IMElemType, serverId: Long?) {
        // An empty url is reported with the same file-missing toast as a missing local file.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed_due_to_file_missing))
            return
        }
        // 如果是本地图片 上传成网络图片，再收藏
        val msgImage: MsgImage? = MessageImageManager.getMsgImage(url)
        // A local file must still exist. It is uploaded first, and the favorite stores the image
        // data with the uploaded URL (data[0]) in place of the local path. The progress dialog is
        // dismissed on success and on failure.
        if (FileUtils.isLocal(msgImage?.url)) {
            if (!FileUtils.isFileExists(msgImage?.url)) {
                ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed_due_to_file_missing))
                return
            }
            // The progress dialog needs a non-null context.
            val dialog = ProgressDialog.getInstance().setContent(StringUtils.getString(com.jallalia.im.R.string.im_add_to_collect)).show(this.context!!)
            FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.COLLECTION, msgImage?.url!!, 0, callBack = object : FileUpLoadUtils.OnUpCallBack {
                override fun onSuss(vararg data: String) {
                    ProgressDialog.getInstance().dismiss()
                    addFavorite(sender, MessageImageManager.updateMsg(url!!, data[0]), imElemType, serverId)
                }

                override fun onFail(errMsg: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed))
                }
            })
        } else {
            // Non-local images are collected with the url string unchanged.
            addFavorite(sender, url, imElemType, serverId)
        }
    }

    protected fun addFavorite(sender: Long, data: String?, type: IMElemType, serverId: Long?) {
        // data and serverId must be non-null here; the call is skipped only when imCache is null,
        // and the element type is passed as its numeric type value.
        AroProviderUtils.getInstance().imCache?.addFavorite(sender, data!!, type.type, serverId!!)
    }
}
