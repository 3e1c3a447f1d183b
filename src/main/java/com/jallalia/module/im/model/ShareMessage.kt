/*
 * Renders chat messages whose JSON payload in `message.msg` describes a shared item, and handles
 * opening that item. `getShare()` parses the payload again on every call, and the display, summary
 * and setter methods all read through it. `showMessage` picks one of two layouts by share type: a
 * link card that routes taps through `makeWebLink`, or an image that opens a viewer. `makeWebLink`
 * decides between a web page, an app deep link and a chooser dialog, and `checkAppPack` and
 * `goApp` fall back to the download address or a toast when the app path fails. The setters change
 * one field of the parsed share and write the whole object back as JSON.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.ui.chat.ChatImageDestroyActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import org.jetbrains.anko.internals.AnkoInternals

class ShareMessage : BaseMessage {

    companion object {

        /**
         * `ct` forces the route: 1 goes to the web page and 2 goes to the app. Otherwise the route
         * depends on which addresses are present. For example, with `ct` null, `web` set and `ja`
         * empty, the web page opens. A null share matches neither `ct` test and skips the `let`,
         * so nothing happens.
         */
        fun makeWebLink(share: MsgShare?, context: Context, isDestroy: Boolean) {
            if (share?.ct == 1) {
                goWeb(share, isDestroy)
            } else if (share?.ct == 2) {
                checkAppPack(share, context)
            } else {
                share?.let {
                    if (TextUtils.isEmpty(share.web)) {
                        checkAppPack(share, context)
                    } else {
                        if (TextUtils.isEmpty(share.ja)) {
                            goWeb(share, isDestroy)
                        } else {
                            // Both a web address and an app jump address exist, so a bottom dialog
                            // lets the user choose. Each button dismisses the dialog after
                            // starting its action.
                            val dialog = NiceDialog.init()
                                .setLayoutId(R.layout.dialog_select_open_share)
                                .setExtConvertListener { holder, baseDialog ->
                                    holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                                    holder.setOnClickListener(R.id.tv_web) {
                                        goWeb(share, isDestroy)
                                        baseDialog.dismiss()
                                    }
                                    holder.setOnClickListener(R.id.tv_app) {
                                        checkAppPack(share, context)
                                        baseDialog.dismiss()
                                    }
                                    holder.setOnClickListener(R.id.tv_cancel) {
                                        baseDialog.dismiss()
                                    }
                                }.setShowBottom(true)
                            dialog.show(context)
                        }
                    }
                }
            }
        }

        /**
         * With no jump address there is nothing to launch, so the method returns before any count
         * is reported. The count is sent with "android" before the route is decided.
         */
        private fun checkAppPack(share: MsgShare?, context: Context) {
            if (share?.ja.isNullOrEmpty()) return
            OpenApiUtils.getInstance().subCheckCountByEach(share?.ak, share?.ap, share?.sv, "android")
            // When `issp` is true, the remote check is skipped, and `goApp` may fall back to the
            // download page on failure.
            if (share?.issp.toBoolean()) {
                LogUtil.d("分享检查:sdk分享可以忽略检查")
                goApp(context, share, true)
            } else {
                // The check runs with a callback, so the launch happens only once the result comes
                // back.
                OpenApiUtils.getInstance().checkOpenSDKAp(share?.ak) {
                    if (it) {
                        LogUtil.d("分享检查:接口请求可以忽略检查")
                        goApp(context, share, true)
                    } else {
                        // The app fails the check. If its package is not installed and a download
                        // address exists, the download page opens. Otherwise a launch is
                        // attempted, and a failure shows a toast instead of opening a page.
                        if (!AppUtils.isInstallApp(share?.ap) && !TextUtils.isEmpty(share?.da)) {
                            AroUtils.goWebActivity(share?.da ?: "")
                        } else {
                            goApp(context, share, false)
                        }
                    }
                }
            }
        }

        /**
         * When `isSp` is true, a failed launch opens the download address; when it is false, the
         * user sees a toast.
         */
        private fun goApp(context: Context, share: MsgShare?, isSp: Boolean) {
            try {
                val inetnt = Intent(Intent.ACTION_VIEW)
                inetnt.data = Uri.parse(share?.ja)
                inetnt.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and selector means the intent resolves only through its
                // URI and the BROWSABLE category.
                inetnt.component = null
                inetnt.selector = null
                // NEW_TASK is needed because `context` may not be an Activity context.
                inetnt.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(inetnt)
            } catch (e: Exception) {
                if (isSp) {
                    AroUtils.goWebActivity(share?.da ?: "")
                } else {
                    ToastUtil.showShort(context.getString(R.string.im_open_exception))
                }
            }
        }

        private fun goWeb(
            share: MsgShare,
            isDestroy: Boolean
        ) {
            // Reports the count with "h5" before checking the address, so the count is sent even
            // when the toast is shown.
            OpenApiUtils.getInstance().subCheckCountByEach(share.ak, share.ap, share.sv, "h5")
            if (TextUtils.isEmpty(share.web)) ToastUtil.showLong(Utils.getContext().getString(R.string.im_link_address_is_empty)) else AroUtils.goWebActivity(
                share.web,
                isDestroy = isDestroy
            )
        }
    }

    /**
     * Wraps a message that already exists, such as one loaded from storage or received.
     */
    constructor(message: IMBeanMessage) : super() {
        this.message = message
    }

    /**
     * Builds an outgoing share from raw JSON, marked as sent by this user and stamped with server
     * time.
     */
    constructor(msg: String) : super() {
        message = IMBeanMessage()
        message?.msg = msg
        message?.contentType = IMElemType.Share
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        val share = getShare()
        // A null type, or a null share, falls into the link-card branch. A message with no usable
        // payload therefore still renders a card, with null texts.
        when (share?.st) {
            IMShareType.Web, null -> {
                val contentView =
                    LayoutInflater.from(context).inflate(R.layout.item_msg_share, null)
                val tvTitle: TextView = contentView.findViewById(R.id.tv_title)
                val tvContent: TextView = contentView.findViewById(R.id.tv_content)
                val ivImg: ImageView = contentView.findViewById(R.id.iv_img)
                val ivAppIcon: ImageView = contentView.findViewById(R.id.iv_app_icon)
                val tvAppName: TextView = contentView.findViewById(R.id.tv_app_name)

                tvTitle.text = share?.mt
                tvContent.text = share?.mc
                tvAppName.text = share?.an
                ImageLoader.with().url(share?.mi).asRounded(4)
                    .into(ivImg)

                ImageLoader.with().url(share?.ai).asRounded(2)
                    .into(ivAppIcon)
                bubbleView.addView(contentView)

                val rootResource = if (isSelf) R.drawable.layer_card_to else R.drawable.layer_card_from
                // The card width is the screen width minus 154 dp. For example, if `dp2px` gives
                // 462 px on a 1080 px-wide screen, the card is 618 px wide.
                contentView.layoutParams.width =
                    DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 2 + 152)
                bubbleView.setBackgroundResource(rootResource)

                bubbleView.setOnClickListener {
                    // The log shows the package name, download address and jump address for each
                    // tap.
                    LogUtil.e("包名:${share?.ap}\n 下载地址: ${share?.da}\n 跳转地址: ${share?.ja}")
                    makeWebLink(share, context, false)
                }
            }
            // `share` cannot be null here because `share?.st` matched Image, which is why
            // `share!!` below succeeds.
            IMShareType.Image -> {
                val contentView =
                    LayoutInflater.from(context).inflate(R.layout.item_msg_share_img, null)
                val radius = DensityUtil.dp2px(context, 4).toFloat()
                val pointRadius = DensityUtil.dp2px(context, 23).toFloat()

                val ivLogoImg: ImageView = contentView.findViewById(R.id.iv_icon)
                val tvShareContent: TextView = contentView.findViewById(R.id.tv_app_name)
                val ivImg: MsgImageView = contentView.findViewById(R.id.iv_img)
                // The two branches differ only in which of the first two corner slots gets the 4
                // dp radius; all other slots get 23 dp.
                if (isSelf) ivImg.setRadius(
                    pointRadius,
                    radius,
                    pointRadius,
                    pointRadius
                ) else ivImg.setRadius(
                    radius,
                    pointRadius,
                    pointRadius,
                    pointRadius
                )
                tvShareContent.text = share!!.an

                val maxWidth = DensityUtil.getPercentWidthSizeBigger(context, 300)

                ImageLoader.with().url(share.ai).into(ivLogoImg)
                ImageLoader.with(
                    ivImg.context
                ).url(share.mi)
                    .asRounded(5).asBitmap().zoom().into(object : SimpleTarget<Bitmap>(
                        maxWidth, maxWidth
                    ) {
                        // Scales the bitmap so that its longer side equals `maxWidth`, keeping its
                        // aspect ratio. With `maxWidth` 600, a 1200×800 image gives scale 0.5 and
                        // shows at 600×400, and a 400×800 image gives 0.75 and shows at 300×600.
                        // Smaller images are scaled up: 200×100 becomes 600×300.
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val bitmapWidth = resource.width
                            val bitmapHeight = resource.height
                            val imageWidth: Int
                            val imageHeight: Int
                            val scale =
                                maxWidth * 1f / (if (bitmapWidth < bitmapHeight) bitmapHeight.toFloat() else bitmapWidth.toFloat())
                            imageWidth = (bitmapWidth * scale).toInt()
                            imageHeight = (bitmapHeight * scale).toInt()
                            val layoutParams = ivImg.layoutParams
                            layoutParams?.width = imageWidth
                            val layoutParams2 = ivImg.layoutParams
                            layoutParams2?.height = imageHeight
                            ivImg.setImageBitmap(resource)
                        }

                        // On failure, the view is held at a `maxWidth` square with the loading
                        // drawable, the same as while loading.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            val layoutParams = ivImg.layoutParams
                            layoutParams?.width = maxWidth
                            val layoutParams2 = ivImg.layoutParams
                            layoutParams2?.height = maxWidth
                            ivImg.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }

                        // While the image loads, a square placeholder reserves space for it.
                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            val layoutParams = ivImg.layoutParams
                            layoutParams?.width = maxWidth
                            val layoutParams2 = ivImg.layoutParams
                            layoutParams2?.height = maxWidth
                            ivImg.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }
                    })
                // The image is shown without the bubble's background or padding, unlike the link
                // card.
                bubbleView.background = null
                bubbleView.setPadding(0, 0, 0, 0)
                bubbleView.addView(contentView)

                bubbleView.setOnClickListener {
                    // Without an image URL neither viewer can open, so the tap only shows a toast.
                    if (TextUtils.isEmpty(share.mi)) {
                        ToastUtil.showLong(context.getString(R.string.im_open_image_failed))
                        return@setOnClickListener
                    }
                    // Messages using the timer-clear path open the destroy-after-view screen. That
                    // screen receives the URL together with the server id and the destroy value.
                    if (isTimerClear) {
                        AnkoInternals.internalStartActivity(
                            context,
                            ChatImageDestroyActivity::class.java,
                            arrayOf<Pair<String, Any?>>(
                                "extraUrl" to share.mi,
                                "extraId" to message?.serverId,
                                "extraType" to message?.destroy
                            )
                        )
                    } else {
                        // Other messages open the shared gallery viewer, which receives the tapped
                        // view.
                        ChatImageAndVideoActivity.startActivity(
                            context,
                            this.message?.chatId,
                            this.message?.type,
                            this.message?.dbId!!,
                            share.mi,
                            "",
                            0,
                            it
                        )
                    }
                }
            }
            else -> {}
        }
        // Runs after every branch, including share types that render nothing.
        initTimerClear(holder)
    }

    /**
     * The `+` binds only to the else branch, so image summaries get no title. Link summaries add
     * the title, or nothing when it is null.
     */
    override fun getSummary() =
        if (getShare()?.st == IMShareType.Image) Utils.getContext()
            .getString(R.string.im_summary_image) else Utils.getContext()
            .getString(R.string.im_summary_link) + (getShare()?.mt ?: "")//title


    /**
     * Produces the same text as `getSummary`.
     */
    override fun getSummaryFull() =
        if (getShare()?.st == IMShareType.Image) Utils.getContext()
            .getString(R.string.im_summary_image) else Utils.getContext()
            .getString(R.string.im_summary_link) + (getShare()?.mt ?: "")//title

    /**
     * The JVM name avoids a clash between this property's getter and the explicit `getShare()`
     * method.
     */
    val share: MsgShare? @JvmName("shareValue") get() = getShare()
    /**
     * Returns a newly parsed object on each call, so any change to it is lost unless it is written
     * back to `msg`. An empty payload gives null, and so does invalid JSON, after its stack trace
     * is printed.
     */
    fun getShare(): MsgShare? {
        val msg = this.message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.defaultGson.fromJson(msg, MsgShare::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * If the payload does not parse, `msg` stays unchanged and the new value is dropped.
     */
    fun setShareImage(mi: String) {
        val share = getShare()
        share?.mi = mi
        share?.let {
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * Re-serializes the whole share, so every field parsed from `msg` is written back along with
     * the new `ak`.
     */
    fun setShareAppKey(appKey: String) {
        val share = getShare()
        share?.ak = appKey
        share?.let {
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * Despite the parameter name, this sets `ap`, and it follows the same read, change and
     * write-back steps.
     */
    fun setShareAp(appKey: String) {
        val share = getShare()
        share?.ap = appKey
        share?.let {
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * Always returns false for this message type.
     */
    override fun onClearTimerViewBg(viewHolder: ViewHolder) = false
}
