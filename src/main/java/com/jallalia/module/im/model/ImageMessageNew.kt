/*
 * Renders an image chat message inside a chat bubble and writes measured image sizes back to the
 * message store. Each constructor produces an IMBeanMessage whose msg field holds MsgImage JSON,
 * and the image property parses that JSON again on every access. showMessage inflates the image
 * layout and sizes the view, either from the stored w/h or, when w is 0, from the decoded bitmap,
 * which it then saves through saveImageData. It also shows an upload-progress overlay while the
 * message is uploading and wires a debounced click that opens the image viewer.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.R as ImageLoaderR
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.dip

class ImageMessageNew : BaseMessage {
    /**
     * Both radii are 4dp, so the two corner patterns that showMessage picks for own and received
     * messages currently render the same.
     */
    val miniRadius: Float = dpx(4.0f)
    val normalRadius: Float = dpx(4.0f)

    constructor(msg: IMBeanMessage) {
        this.message = msg
    }

    /**
     * Builds a new outgoing message by serializing the MsgImage to JSON; createTime is stamped
     * with server time because showMessage uses it to detect freshly sent messages.
     */
    constructor(msg: MsgImage) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(msg)
        message?.contentType = IMElemType.ImageNew
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * w defaults to 0, which sends showMessage down the branch that measures the downloaded bitmap
     * and then saves the real size.
     */
    constructor(url: String, w: Int = 0, h: Int = 0, size: Long = 0L, o: Int = 0) : this(
        MsgImage(url, w, h, size, o)
    )

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * The layout is inflated fresh on every call, so the listeners and the progress callback set
     * here belong to this bind's views only.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val width  = DensityUtil.getPercentWidthSizeBigger(context, 260)
        // With a null root, the inflated root loses its XML layout params, but imageView keeps the
        // params from its parent inside item_msg_img; they are only assigned through ?. below.
        val convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_img, null)
        val imageView = convertView.findViewById<MsgImageView>(R.id.img)
        if (isSelf) {
            imageView.setRadius(normalRadius, miniRadius, normalRadius, normalRadius)
        } else {
            imageView.setRadius(miniRadius, normalRadius, normalRadius, normalRadius)
        }
        // The bubble background is removed and 1dp padding is set, so the image itself fills the
        // bubble inside a thin margin.
        bubbleView.background = null
        bubbleView.addView(convertView)
        val p = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(p, p, p, p)
        // Image loading is skipped for a destroyed Activity, because Glide rejects loads for one;
        // the upload overlay and the click listener below are still set up.
        var isLiving = true
        if (context is Activity) {
            isLiving = !context.isDestroyed
        }
        var mIvWidth = width
        var mIvHeight  = width

        val img = image
        if (isLiving) {
            val msg = message
            if (img != null) {
                if (img.w != 0) {
                    val w = img.w
                    val h = img.h
                    // The scale fits the longer side to width; for example, with width 600 and a
                    // 1200x800 image, scale is 0.5, which gives a 600x400 view in the plain
                    // branch.
                    val scale = width * 1.0f / if (w < h) h.toFloat() else w.toFloat()
                    // Long or wide images get a fixed box of half width by width plus 30dp (or the
                    // reverse), and CENTER_CROP then crops the image to that box.
                    if(ImageUtils.isLongImg(img.w,img.h)){
                        mIvWidth = width / 2
                        mIvHeight = width + context.dip(30)
                    }else if(ImageUtils.isWideImg(img.w,img.h)){
                        mIvWidth = width + context.dip(30)
                        mIvHeight = width / 2
                    }else{
                        mIvWidth  = (w * scale).toInt()
                        mIvHeight = (h * scale).toInt()
                    }
                    Mloger.e("--------------wi==$mIvWidth----hi==$mIvHeight")

                    imageView.layoutParams?.width   = mIvWidth
                    imageView.layoutParams?.height  = mIvHeight
                    imageView.scaleType     = ImageView.ScaleType.CENTER_CROP

                    // Own messages created less than 120000 ms ago load msg.extra (or an empty
                    // string) as a thumbnail; a null createTime counts as 0, so such a message
                    // never counts as fresh.
                    if (msg != null && msg.isSelf && (TimeUtils.getServerMillis() - (msg.createTime ?: 0L) < 2 * 60 * 1000)) {
                        //如果是自己刚发送的消息 走点击缓存
                        if(img.url.endsWith("gif")){
                            loadGif(context, img, imageView)
                        }else{
                            ImageLoader.with().url(img.url).zoom().thumbnail(msg.extra?:"").into(imageView)
                        }
                    } else {
                        if(img.url.endsWith("gif")){
                            loadGif(context, img, imageView)
                        }else{
                            ImageLoader.with().url(img.url).zoom().into(imageView)
                        }
                    }
                } else {
                    if(img.url.endsWith("gif")){
                        loadGif(context, img, imageView)
                    }else{
                        // With no stored width, the bitmap is decoded with a target of width x
                        // width, its real size is used for the same long, wide or scaled box
                        // rules, and the result is persisted.
                        ImageLoader.with(context).url(img.url).asBitmap().zoom().into(object : SimpleTarget<Bitmap>(width, width) {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                                val wBitmap = resource.width
                                val hBitmap = resource.height
                                val scale   = width * 1.0f / if (wBitmap < hBitmap) hBitmap.toFloat() else wBitmap.toFloat()
                                var wi = 0
                                var hi = 0
                                if(ImageUtils.isLongImg(resource.width,resource.height)){
                                    wi = width  / 2
                                    hi = width + context.dip(30)
                                }else if(ImageUtils.isWideImg(resource.width,resource.height)){
                                    wi = width + context.dip(30)
                                    hi = width  / 2
                                }else{
                                    wi = (wBitmap * scale).toInt()
                                    hi = (hBitmap * scale).toInt()
                                }
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                imageView.layoutParams?.width   = wi
                                imageView.layoutParams?.height  = hi
                                imageView.setImageBitmap(resource)
                                saveImageData(wi, hi)
                                Mloger.e("----------setImageBitmap()----w==$width----wi==$wi----hi==$hi")
                            }
                            // On failure the view falls back to a width-sized square showing the
                            // default image.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                imageView.layoutParams?.width   = width
                                imageView.layoutParams?.height  = width
                                imageView.setImageResource(R.drawable.app_default_img_c)
                            }
                            // While loading, the view is a width-sized square; only received
                            // messages get the default image as a placeholder.
                            override fun onLoadStarted(placeholderDrawable: Drawable?) {
                                super.onLoadStarted(placeholderDrawable)
                                imageView.layoutParams?.width   = width
                                imageView.layoutParams?.height  = width
                                if (!isSelf) {
                                    imageView.setImageResource(R.drawable.app_default_img_c)
                                }
                            }
                        })
                    }


                }
            }

        }

        // While the upload runs, the image is tinted grey by multiplying with gray_d7dce8 and
        // adding 1, and the progress frame is shown.
        if (message?.sendStatus === SendStatus.sendUpLoadIng) {
            val layout = convertView.findViewById<FrameLayout>(R.id.fl_pb)
            layout?.visible()
            imageView.colorFilter = LightingColorFilter(
                ContextCompat.getColor(context, R.color.gray_d7dce8), 1
            )
            // This expects dbId to be set; assigning listener2 on each bind points progress
            // updates at the newest layout, and progress is scaled from a fraction to 0–100. When
            // no task is found, nothing is attached.
            UploadCallbackTask.getInstance().getBack(message!!.dbId!!)?.listener2 = {
                convertView.findViewById<QMUIProgressBar>(R.id.qmui_pb)?.setProgress((it * 100).toInt(),false)
            }
        } else {
            // For every other status the overlay is hidden and the tint is cleared, which matters
            // because the same bubble can be re-bound after an upload finishes.
            val layout = convertView.findViewById<FrameLayout>(R.id.fl_pb)
            layout?.gone()
            imageView.colorFilter = null
        }

        bubbleView.setOnClickListener { view: View ->

            if (img != null) {
                // The debounce key "ImageAndVideo" is shared, so any click under that key in the
                // last 1000 ms suppresses this one.
                if (!DebouncingUtils.isValid("ImageAndVideo", 1000)) {
                    return@setOnClickListener
                }
                KeyboardUtils.hideSoftInput(view)
                // The viewer opens 200 ms after the soft keyboard hide is requested; the flag
                // argument is true unless the conversation is a CustomerSev type.
                mLaunchJob(mMain){
                    mDelay(200)
                    ChatImageAndVideoActivity.startActivity(context,
                        message?.chatId, message?.type, message!!.dbId!!, img.url, "", 0,
                        view, message!!.type != IMConversationType.CustomerSev, false,
                        message!!.serverId ?: 0, message!!.destroy ?: 0,
                        message!!.lookTime ?: 0, null, false, false, false
                    )
                }
            }
        }
       initTimerClear(holder)
    }

    /**
     * The placeholder shows while loading; returning true from onLoadFailed marks the failure as
     * handled, so Glide does not apply its own error drawable over the image chosen here.
     */
    private fun loadGif(context: Context, img: MsgImage, imageView: MsgImageView): ViewTarget<ImageView, Drawable> {
       return GlideApp.with(context).load(img.url).placeholder(ImageLoaderR.drawable.app_default_img_c)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    Mloger.d("onLoadFailed："+e?.message)
                    // Failures whose message mentions HttpException get the illegal-picture icon;
                    // every other failure gets the default image.
                    if (e?.message?.contains("HttpException") == true) {
                        imageView.setImageResource(R.drawable.icon_illegal_picture)
                    } else {
                        imageView.setImageResource(R.drawable.app_default_img_c)
                    }
                        return true
                }

                // Returning false lets Glide put the loaded drawable into the view as usual.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(imageView)
    }
    // 获取消息体
    val image: MsgImage?
        get() {
            // The JSON is parsed on each access, so every call returns a new object; an empty msg
            // or a parse error yields null, and in that case showMessage loads no image.
            val msg = message?.msg
            if (!TextUtils.isEmpty(msg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(msg, MsgImage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_image)
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * 数据库保存发送后的信息
     */
    @Synchronized
    fun saveImageData(w: Int, h: Int) {
        // The method works on a freshly parsed copy: it sets the measured w/h, re-serializes the
        // copy and updates the stored record for dbId. A null image does nothing, and
        // @Synchronized serializes calls on the same instance.
        val image = image
        image?.let {
            it.h = h
            it.w = w
            val msgStr = JsonUtils.getJsonStr(it)
            IMManagerExt.getInstance().messageManager.updateMessageInfo(message!!.dbId!!, null, null, msgStr)
        }
    }

}
