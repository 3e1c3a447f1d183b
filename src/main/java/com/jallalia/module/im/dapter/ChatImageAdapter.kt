/*
 * Shows a swipeable set of chat images in a ViewPager, one page per entry of look_imgs.
 * instantiateItem inflates a page, picks either the full image URL (when the original is already
 * in Glide's disk cache) or a compressed URL, and hands it to loadImage. loadImage shows ordinary
 * images in a PhotoView and routes long images through displayLongPic to a
 * SubsamplingScaleImageView. Tapping the original-size label runs downOriUrl, which registers a
 * progress listener for the full URL before loading it. loadImage records each successfully shown
 * URL in nowImg, which showDialog and displayLongPic read later; the dialog's favorite action goes
 * through saveFavorite, which uploads local files before addFavorite.
 */
package com.jallalia.module.im.dapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.IMBeanMessageImage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mAsync
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.lib.imageload.pro.ProgressListener
import com.jallalia.lib.imageload.pro.ProgressManager
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.listener.ImageEditCompleteCallback
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatImageActivity
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.photoview.PhotoView
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import me.kareluo.imaging.IMGEditActivity
import java.io.File

/**
 * Both constructor values are stored as given. Page taps cast container.context to
 * ChatImageActivity, and the dialog's forward and edit actions cast context to Activity, so both
 * must hold for those paths to run.
 */
class ChatImageAdapter(
    var context: Context,
    var look_imgs: List<IMBeanMessageImage>
) : PagerAdapter() {

    /**
     * Passed as the "EXTRA_IMAGE_ON_COMPLETE_CALLBACK" extra when the dialog's edit action starts
     * IMGEditActivity. Because it is a var, whatever instance is assigned when the button is
     * clicked is the one sent.
     */
    var mImageEditCompleteCallback: ImageEditCompleteCallback = ImageEditCompleteCallback()


    override fun getCount(): Int {
        // One page per entry, read live from look_imgs, so a change to the list only appears after
        // notifyDataSetChanged.
        return look_imgs.size
    }

    override fun isViewFromObject(view: View, key: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view === key
    }


    /**
     * Pages are not recycled. A destroyed page's view is removed, and instantiateItem inflates a
     * fresh one next time.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent; the view is attached later by addView at the end of this
        // method.
        val view = View.inflate(container.context, R.layout.item_pic_show, null)
        // The save button stays hidden until loadImage's onResourceReady has a decoded bitmap to
        // save.
        view.findViewById<ImageView>(R.id.iv_save).visibility = View.GONE
        val tvOriginal = view.findViewById<TextView>(R.id.tv_original)
        // The original-size label starts hidden. Only the cache-miss branch below makes it
        // visible.
        tvOriginal.gone()
        // Holds the URL chosen for this page in each branch before it is passed to loadImage.
        var ref = ""
        val bean = look_imgs[position].bean
        // Only ImageNew messages are parsed for JSON image metadata; every other type goes
        // straight to the compressed URL in the outer else.
        if (bean?.contentType == IMElemType.ImageNew) {
            val msg = bean.msg
            var image: MsgImage? = null
            // An empty msg skips parsing, and a parse exception is caught, so both cases leave
            // image null instead of failing the page.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    image = Gson().fromJson(msg, MsgImage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    image = null
                }
            }
            // The cache probe runs only when toBoolean of image?.o is true; otherwise the page
            // shows the compressed URL with no label.
            if (image?.o.toBoolean()) {
                // onlyRetrieveFromCache(true) stops Glide from using the network. Success
                // therefore means image?.url is already on disk, and failure means it is not.
                GlideApp.with(view.context)
                    .downloadOnly()
                    .load(image?.url)
                    .apply(
                        RequestOptions().onlyRetrieveFromCache(true)
                    )
                    .into(object : SimpleTarget<File>() {
                        override fun onResourceReady(
                            resource: File,
                            transition: Transition<in File>?
                        ) {
                            LogUtil.e("加载成功------------")
                            val tvOriginal = view.findViewById<TextView>(R.id.tv_original)
                            tvOriginal.gone()
                            // Cache hit: the page loads the uncompressed look_imgs[position].img,
                            // and the label stays hidden because the original is already local.
                            ref = look_imgs[position].img
                            loadImage(view, ref, position)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            LogUtil.e("加载失败------------")
                            val tvOriginal = view.findViewById<TextView>(R.id.tv_original)
                            // Cache miss: the label offers the original, with its size formatted
                            // by BigDecimalUtils.byteToK, followed by a compressed preview load.
                            tvOriginal.text =
                                (Utils.getContext().getString(R.string.im_look_origin_pic) + " (" + BigDecimalUtils.byteToK(image!!.s) + ")")
                            view.findViewById<TextView>(R.id.tv_original).visible()
                            ref = ImgLoaderUtils.getImgUrlCompression(
                                look_imgs[position].img,
                                ImgCons.RESIZE_NORMAL
                            )
                            // The RESIZE_NORMAL compressed variant of the same img URL is what the
                            // page shows until the user asks for the original.
                            loadImage(
                                view, ImgLoaderUtils.getImgUrlCompression(
                                    look_imgs[position].img, ImgCons.RESIZE_NORMAL
                                ), position
                            )
                        }
                    })
            } else {
                view.findViewById<TextView>(R.id.tv_original).gone()
                ref = ImgLoaderUtils.getImgUrlCompression(
                    look_imgs[position].img, ImgCons.RESIZE_NORMAL
                )
                loadImage(view, ref, position)
            }

        } else {
            // Non-ImageNew messages and null beans always show the RESIZE_NORMAL compressed URL.
            ref = ImgLoaderUtils.getImgUrlCompression(
                look_imgs[position].img, ImgCons.RESIZE_NORMAL
            )
            loadImage(view, ref, position)
        }
        // The label is only visible in the cache-miss case, so this tap fetches the uncompressed
        // img for a page that is showing a compressed one.
        view.findViewById<TextView>(R.id.tv_original).setOnClickListener {
            downOriUrl(view, look_imgs[position].img, position)
        }
        // A tap on either image view closes the viewer through the hosting ChatImageActivity.
        view.findViewById<PhotoView>(R.id.pic_photoview).setOnPhotoTapListener { view1, x, y ->
            LogUtil.e("------------------------------关闭")
            (container.context as ChatImageActivity).onBackPressed()
        }
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnClickListener {
            (container.context as ChatImageActivity).onBackPressed()
        }
        if (look_imgs[position].bean?.type == IMConversationType.CustomerSev) {
        }
        (container as ViewPager).addView(view)
        return view
    }

    /**
     * 下载原图
     */
    private fun downOriUrl(view: View, url: String, position: Int) {
        // The listener is registered under the same url string that loadImage then requests, and
        // before that request starts, so progress for this download reaches the label.
        ProgressManager.getInstance().addResponseListener(url, object : ProgressListener {
            override fun onProgress(progressInfo: ProgressInfo?) {
                progressInfo?.let {
                    // Each label update runs inside mLaunch(mMain) rather than directly in the
                    // listener callback; onError uses the same pattern.
                    mLaunch(mMain) {
                        // The contentLength > 0 guard avoids dividing by zero when the size is
                        // unknown. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 =
                        // 25, shown as "25%".
                        if (it.contentLength > 0) {
                            view.findViewById<TextView>(R.id.tv_original).text =
                                ((it.currentbytes * 100 / it.contentLength).toInt().toString() + "%")
                        }
                        // When the download finishes, the label shows the completed text and is
                        // then hidden 1000 ms later.
                        if (it.isFinish) {
                            view.findViewById<TextView>(R.id.tv_original).text =
                                context.getString(R.string.im_completed)
                            view.findViewById<TextView>(R.id.tv_original)?.postDelayed({
                                view.findViewById<TextView>(R.id.tv_original).gone()
                            }, 1000L)
                        }
                    }
                }
            }

            override fun onError(id: Long, e: Exception?) {
                mLaunch(mMain) {
                    ToastUtil.showLong(context.getString(R.string.im_download_failed))
                }
            }
        })
        // isDown = true tells loadImage not to replace the current view with a half-scale preview
        // when the original is a long image.
        loadImage(view, url, position, true)
    }

    /**
     * Loads a bitmap at original size, with a default thumbnail shown first. On success it records
     * nowImg, enables saving, and chooses the PhotoView or long-image path based on the bitmap's
     * width and height.
     */
    private fun loadImage(view: View, url: String, position: Int, isDown: Boolean = false) {
        ImageLoader.with(view.context)
            .asBitmap().url(url)
            .thumbnail(ImgCons.THUMBNAIL_DEFAULT)
            .into(object :
                SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The index is checked again because look_imgs is a var and may be shorter by
                    // the time this async callback runs.
                    if (look_imgs.size > position) {
                        // nowImg always holds the last URL that loaded successfully for this page.
                        // showDialog and displayLongPic's thumbnail read it.
                        look_imgs[position].nowImg = url
                    }
                    view.findViewById<ImageView>(R.id.iv_save).visibility = View.VISIBLE
                    // Saves the bitmap captured by this callback. A later successful load on the
                    // same page replaces this listener with its own bitmap.
                    view.findViewById<ImageView>(R.id.iv_save).setOnClickListener {
                        ImageUtils.saveImageToGallery(
                            context,
                            resource,
                            SDCacheHelper.instance.saveImagePath
                        )
                        ToastUtil.showShort(
                            context.getString(
                                R.string.im_save_in_directory,
                                SDCacheHelper.instance.saveImagePath
                            )
                        )
                    }
                    // For long images, a half-scale copy (for example 1080x8000 becomes 540x4000)
                    // is shown in the PhotoView as a quick preview, unless isDown. displayLongPic
                    // then fetches the file and switches to the subsampling view.
                    if (ImageUtils.isLongImg(resource.width, resource.height)) {
                        if (!isDown) {
                            view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                            view.findViewById<PhotoView>(R.id.pic_photoview).setImageBitmap(
                                ImageUtils.compressByScale(
                                    resource,
                                    0.5f,
                                    0.5f
                                )
                            )
                        }
                        displayLongPic(url, view, position)
                    } else {
                        view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                        view.findViewById<PhotoView>(R.id.pic_photoview)
                            .setImageBitmap(resource)
                    }
                }

                // On failure the PhotoView shows the loading placeholder. The save button is not
                // changed here.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                    view.findViewById<PhotoView>(R.id.pic_photoview)
                        .setImageResource(R.drawable.new_img_loading)
                    LogUtil.e("------------------------------加载失败")
                }
            })
    }

    /**
     * A NullPointerException from the base finishUpdate is caught and logged instead of
     * propagating to the ViewPager.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (nullPointerException: NullPointerException) {
            LogUtil.d("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }

    }

    /**
     * Created once on first use and reused. Its convert listener is replaced on every showDialog
     * call, so the handlers capture the current item and file.
     */
    private var dialog: NiceDialog? = null

    @SuppressLint("CheckResult")
    private fun showDialog(item: IMBeanMessageImage) {
        // An empty nowImg means no image has loaded yet for this item, so no dialog is shown.
        if (TextUtils.isEmpty(item.nowImg)) return
        // Fetches the file behind nowImg. That same file is used for QR decoding, saving and
        // editing.
        ImageLoader.with(context)
            .asFile().url(item.nowImg)
            .intoFile(object : SimpleTarget<File>() {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    LogUtil.e("--------大小 ---(" + resource.path + ")")
                    if (dialog == null) {
                        dialog = NiceDialog.init().setLayoutId(R.layout.dialog_chat_image)
                    }
                    val dialog1 = dialog?.setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                            holder.setVisibility(
                                R.id.tv_favorite,
                                if (item.bean != null) View.VISIBLE else View.GONE
                            )

                            // scanRes is filled asynchronously. The scan button stays hidden until
                            // decoding returns non-empty text, so its click handler only runs once
                            // scanRes is set.
                            var scanRes = ""
                            val scan = holder.getView<TextView>(R.id.tv_scan)
                            scan.visibility = View.GONE
                            mLaunchJob(mMain) {
                                // Bitmap decoding and the QR scan run in mAsync(mDefault); the
                                // result is awaited inside the mMain job that changes visibility.
                                val async = mAsync(mDefault) {
                                    val bitmap = ImageUtils.getBitmap(resource.path)
                                    QrCodeUtils.syncDecodeQRCode(bitmap)
                                }
                                scanRes = async.await()
                                if (!TextUtils.isEmpty(scanRes)) {
                                    scan.visibility = View.VISIBLE
                                }
                            }

                            // An ImageNew bean forwards its own message. Otherwise a new ImageNew
                            // is built from item.img with zero dimensions and size. With no bean
                            // and an empty img, a failure toast is shown. The dialog closes in
                            // every case.
                            holder.setOnClickListener(R.id.tv_forward) {
                                if (item.bean != null) {
                                    if (item.bean!!.contentType == IMElemType.ImageNew) {
                                        ForwardingUtils.instance.recordMsg(item.bean!!.getMessageSelf())
                                        ForwardingUtils.instance.goSelectSendRecentActivity(context as Activity)
                                    } else if (!TextUtils.isEmpty(item.img)) {
                                        ForwardingUtils.instance.recordMsg(
                                            ImageMessageNew(item.img, 0, 0, 0L, 0).message?.getMessageSelf()!!
                                        )
                                        ForwardingUtils.instance.goSelectSendRecentActivity(
                                            context as Activity
                                        )
                                    }
                                } else if (!TextUtils.isEmpty(item.img)) {
                                    ForwardingUtils.instance.recordMsg(ImageMessageNew(item.img, 0, 0, 0L, 0).message?.getMessageSelf()!!)
                                    ForwardingUtils.instance.goSelectSendRecentActivity(context as Activity)
                                } else {
                                    ToastUtil.showShort(context.getString(R.string.im_transfer_failed))
                                }
                                dialog.dismiss()
                            }
                            // Favorite only acts when item.bean exists. The bean's image data
                            // string must be non-empty, and the stored type is always ImageNew.
                            holder.setOnClickListener(R.id.tv_favorite) {
                                if (item.bean != null) {
                                    val message =
                                        MessageFactory.getMessage(item.bean!!)
                                    val msgImageDataStr =
                                        MessageImageManager.getMsgImageDataStr(
                                            message.contentType,
                                            message.message?.msg
                                        )
                                    val type = IMElemType.ImageNew
                                    if (TextUtils.isEmpty(msgImageDataStr)) {
                                        ToastUtil.showLong(context.getString(R.string.im_share_failed))
                                        return@setOnClickListener
                                    }
                                    saveFavorite(
                                        message.sender, msgImageDataStr, type,
                                        message.message?.serverId
                                    )
                                }
                            }
                            // Saves the downloaded file to the directory from SDCacheHelper, names
                            // that directory in a toast, then closes the dialog.
                            holder.setOnClickListener(R.id.tv_save) {
                                ImageUtils.saveImageToGallery(
                                    context,
                                    resource,
                                    SDCacheHelper.instance.saveImagePath,
                                    false
                                )
                                ToastUtil.showShort(context.getString(R.string.im_save_in_directory, SDCacheHelper.instance.saveImagePath))
                                dialog.dismiss()
                            }
                            // The dialog closes first. Editing needs a non-empty item.img, and the
                            // editor receives the downloaded file as a file Uri.
                            holder.setOnClickListener(R.id.tv_edit) {
                                dialog.dismiss()
                                if (!item.img.isNullOrEmpty()) {
                                    val intent = Intent(
                                        holder.convertView.context,
                                        IMGEditActivity::class.java
                                    )
                                    intent.putExtra(
                                        "IMAGE_URI",
                                        Uri.fromFile(resource)
                                    )
                                    intent.putExtra(
                                        "EXTRA_IMAGE_ON_COMPLETE_CALLBACK",
                                        mImageEditCompleteCallback
                                    )
                                    holder.convertView.context.startActivity(intent)
                                    // overridePendingTransition(0, 0) removes the enter and exit
                                    // animations for the editor launch.
                                    AppUtils.scanForActivity(holder.convertView.context)
                                        ?.overridePendingTransition(0, 0)
                                }
                            }
                            // Passes the decoded QR text to the scan result screen.
                            holder.setOnClickListener(R.id.tv_scan) {
                                AroUtils.goScanResultActivity(scanRes, context as? Activity)
                                dialog.dismiss()
                            }
                        }
                    })?.setShowBottom(true)
                    // setShowBottom(true) above makes this a bottom-anchored dialog shown on the
                    // adapter's context.
                    dialog1?.show(context)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }


            })

    }

    /**
     * Closes the dialog and rejects an empty msg. If the image URL is local, the file must exist
     * and is uploaded first; remote URLs go straight to addFavorite.
     */
    internal fun saveFavorite(sender: Long, msg: String?, type: IMElemType, serverId: Long?) {
        if (dialog != null) {
            dialog?.dismiss()
        }
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showShort(context.getString(R.string.im_collect_failed_due_to_file_missing))
            return
        }

        // Parses msg into an image object so its url can be checked.
        val msgImage = MessageImageManager.getMsgImage(msg)

        // 本地文件需先上传
        if (FileUtils.isLocal(msgImage?.url)) {
            if (!FileUtils.isFileExists(msgImage?.url)) {
                ToastUtil.showShort(context.getString(R.string.im_collect_failed_due_to_file_missing))
                return
            }
            // 上传图片
            ProgressDialog.instance.setContent(context.getString(R.string.im_add_to_collect)).show(context)
            FileUpLoadUtils.instance.uploadImageFile(
                UpEnum.COLLECTION, msgImage?.url!!, 0L, callBack = object : FileUpLoadUtils.OnUpCallBack {
                    override fun onSuss(vararg path: String) {
                        ProgressDialog.instance.dismiss()
                        // msg is rewritten with the first returned path before it is stored as a
                        // favorite.
                        addFavorite(sender, MessageImageManager.updateMsg(msg!!, path[0]), type, serverId)
                    }

                    override fun onFail(errMsg: String) {
                        ProgressDialog.instance.dismiss()
                        ToastUtil.showShort(context.getString(R.string.im_collect_failed))
                    }
                })
        } else {
            addFavorite(sender, msg, type, serverId)
        }
    }

    private fun addFavorite(sender: Long, msg: String?, type: IMElemType, serverId: Long?) {
        // msg and serverId are asserted non-null here. On success, a returned BeanFavorite is
        // passed to CollectUtils.insert; both outcomes show a toast.
        CollectSocketApi.collectAdd(sender, msg!!, type, serverId!!)
            .setOnSuss { favorite: BeanFavorite?, _ ->
                ToastUtil.showShort(context.getString(R.string.im_collect_succ))
                if (favorite != null) {
                    CollectUtils.insert(favorite)
                }
            }
            .setOnFail { _, _, _ ->
                ToastUtil.showShort(context.getString(R.string.im_collect_failed))
            }
    }


    /**
     * 保存当前的ImageView
     * 供外部调用
     */
    private var mCurrentView: View? = null

    /**
     * Keeps the view of the page the ViewPager currently treats as primary, and primaryItem
     * exposes it.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        mCurrentView = `object` as? View
    }

    val primaryItem: View?
        get() = mCurrentView

    /**
     * 下载长图文件后显示
     */
    private fun displayLongPic(url: String, view: View, position: Int) {
        // Guards against the list having shrunk before this call.
        if (look_imgs.size <= position) return
        // Fetches the long image as a file, using nowImg as the thumbnail; loadImage has just set
        // nowImg to this same url.
        ImageLoader.with(view.context)
            .asFile().url(url)
            .thumbnail(look_imgs[position].nowImg)
            .intoFile(object : SimpleTarget<File>() {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    // The views switch only once the file is ready, so the half-scale preview
                    // stays visible until then.
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                    view.findViewById<PhotoView>(R.id.pic_photoview).gone()
                    displayLongPic(
                        resource,
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                    )
                }
            })
    }

    /**
     * 长图处理
     */
    internal fun displayLongPic(bmp: File, longImg: SubsamplingScaleImageView) {

        // Enables quick scale, zoom and pan, and sets a 100 ms double-tap zoom. The center-crop
        // minimum scale makes the image fill the view in both directions, so a tall image fills
        // the view's width.
        longImg.isQuickScaleEnabled = true
        longImg.isZoomEnabled = true
        longImg.isPanEnabled = true
        longImg.setDoubleTapZoomDuration(100)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomDpi(2)

        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomDpi(2)

        //图像加载自定义
        longImg.setImage(
            ImageSource.uri(bmp.absolutePath),
            ImageViewState(0f, PointF(0f, 0f), 0)
        )
    }

    private fun uploadImage(msg: String?) {
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so each
     * page is rebuilt from the current look_imgs.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
