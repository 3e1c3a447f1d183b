/*
 * Shows a chat image full screen and closes it when the message's countdown runs out or the
 * message is recalled. initViewBefore reads the server id and destroy type and, for countdown
 * types, looks up the shared timer for that id. initEventAndData makes that timer post each
 * remaining-seconds value through the handler, which updates the progress bar and label. The image
 * loads as a bitmap first, and long images also load as a file and move to a tiled view. A sticky
 * recall event for the same id shows a dialog that closes the viewer.
 */
package com.jallalia.module.im.ui.chat

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.view.View

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.event.EventWithDrawMedia
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatDestroyTimerClear
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatTimerClearU
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.ImageUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import kotlinx.android.synthetic.main.activity_chat_image_whisper.*

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/im/destroy")
class ChatImageDestroyActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_chat_image_whisper

    /**
     * Null when the intent has no Long id, which skips the window flags, the timer lookup and
     * recall matching.
     */
    private var serverId: Long? = null
    private var destroy: Int? = null
    /**
     * Stays null unless the destroy type is a countdown type and the registry returns a
     * ChatDestroyTimerClear.
     */
    private var timerClear: ChatDestroyTimerClear? = null

    override fun initViewBefore() {
        serverId = getExtraId(intent) as? Long
        destroy = getExtraType(intent) as? Int
        serverId?.let {
            window.setFlags(0x00002000, 0x00002000)
            if (ChatInfoUtils.isChatDestroyDown(destroy)) {
                // The as? cast leaves the timer null for a missing entry or another timer kind,
                // and initEventAndData then closes the viewer.
                timerClear = ChatTimerClearU.getInstance().getTimerClear(it) as? ChatDestroyTimerClear
            }
        }
    }

    override fun initUI() {
        EventBusUtils.register(this)
        initImmersionBar()
        setUrl(getExtraUrl(intent) as String)

        // A 0–1000 scale lets the handler show remaining time in thousandths of the total.
        numProgress.max = 1000
        pic_photoview.setOnPhotoTapListener { _, _, _ -> finish() }
        pic_long_img.setOnClickListener { finish() }

    }


    /**
     * Applies the tick values sent from the timer listener to the views on this handler's looper.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val sec = msg.obj as Int
                val max = timerClear?.message?.destroy!!
                // With 5 seconds left of a 10-second destroy time, 5 * 1000 / 10 = 500, so the bar
                // is half full; integer division truncates.
                val proess = sec * 1000 / max
                // Zero or fewer seconds means the countdown has ended, so the viewer closes.
                if (sec > 0) {
                    numProgress.progress = proess
                    tv_min.text = TimeUtils.getDestroyDownStr(sec)
                } else finish()
            }
        }
    }

    override fun initEventAndData() {
        numProgress.visibility = View.GONE
        tv_min.visibility = View.GONE
        tv_del.visibility = View.GONE
        serverId?.apply {
            // Each tick is wrapped in a what=1 Message carrying the seconds, so the view update
            // goes through the handler and does not run inside the listener.
            timerClear?.setMsgDownTimerListener { timer ->
                val msg = Message()
                msg.what = 1
                msg.obj = timer
                handler.sendMessage(msg)
            }
        }
        // finish() does not return early, so the two views below are still shown after it.
        if (ChatInfoUtils.isChatDestroyDown(destroy)) {
            // A countdown message with no registered timer cannot be tracked, so the viewer
            // closes.
            if (timerClear == null) {
                finish()
            }
            numProgress.visible()
            tv_min.visible()
        }
    }

    private fun setUrl(imgUrl: String) {
        ImageLoader.with(mActivity)
                .asBitmap()
                .url(imgUrl)
                .thumbnail(ImgCons.THUMBNAIL_DEFAULT)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        LogUtil.e("----------" + resource.height + "-------" + resource.width)
                        // Both branches show the photo view first; only long images go on to the
                        // file load that swaps the views later.
                        if (ImageUtils.isLongImg(resource.width, resource.height)) {
                            pic_photoview.visible()
                            pic_long_img.gone()
                            // Halving both sides keeps the preview bitmap at a quarter of the
                            // pixels until the tiled view takes over.
                            pic_photoview.setImageBitmap(ImageUtils.compressByScale(resource, 0.5f, 0.5f))
                            displayLongPic(imgUrl)
                        } else {
                            pic_photoview.visible()
                            pic_long_img.gone()
                            pic_photoview.setImageBitmap(resource)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        pic_photoview.setImageResource(R.drawable.new_img_loading)
                    }
                })
    }

    /**
     * 加载长图
     */
    private fun displayLongPic(imgUrl: String) {
        // Downloads the image as a file for the subsampling view, then hides the preview once the
        // file is ready.
        ImageLoader.with(mActivity)
                .asFile()
                .url(imgUrl)
                .intoFile(object : SimpleTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        pic_long_img.visible()
                        pic_photoview.gone()
                        displayLongPic(resource, pic_long_img)
                    }
                })
    }


    /**
     * 加载长图
     */
    private fun displayLongPic(resource: File, longImg: SubsamplingScaleImageView) {

        longImg.let {
            it.isQuickScaleEnabled = true
            it.isZoomEnabled = true
            it.isPanEnabled = true
            it.setDoubleTapZoomDuration(100)
            it.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            it.setDoubleTapZoomDpi(2)
            // Starts from an ImageViewState with scale 0, its center at the origin and orientation
            // 0.
            it.setImage(ImageSource.uri(resource.absolutePath), ImageViewState(0F, PointF(0F, 0F), 0))
        }
    }

    /**
     * Sticky delivery means a recall posted before this activity registered still arrives when it
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWithDrawMedia) {
        val rhsId = event.msg.serverId
        if (serverId != null && rhsId == serverId) {
            ConfirmDialog().setTitle(getString(R.string.msg_has_recalled))
                    .setConfirm(getString(R.string.txt_ok))
                    .setConfirmListener { finish() }
                    .setOutCancel(false)
                    .show(mActivity)
        }
        // The sticky event is removed whether or not the id matched, so it is not delivered again.
        EventBusUtils.removeSticky(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)

        // Calls reset on the shared timer, if one was found, when the viewer is destroyed.
        timerClear?.reset()

    }
}
