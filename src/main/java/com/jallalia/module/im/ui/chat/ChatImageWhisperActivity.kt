/*
 * Shows a whisper image full screen with a countdown that comes from a WhisperDownUtils entry
 * keyed by server id. initEventAndData attaches tick and finish listeners to that entry. Ticks
 * update and reveal the countdown views, and finish clears the entry and closes the viewer. The
 * delete button ends the countdown early, and a matching sticky recall clears the entry and shows
 * a closing dialog. onDestroy swaps in listeners that no longer touch the views.
 */
package com.jallalia.module.im.ui.chat

import android.view.View

import com.jallalia.im.basic.event.EventWithDrawMedia
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.WhisperDownUtils
import kotlinx.android.synthetic.main.activity_chat_image_whisper.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatImageWhisperActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_chat_image_whisper

    private var serverId: Long? = null


    override fun initViewBefore() {
        serverId = getExtraId(intent) as? Long
        serverId?.let {
            // Window flags are applied only when the intent carries a Long server id.
            window.setFlags(0x00002000, 0x00002000)
        }

    }

    override fun initUI() {
        EventBusUtils.register(this)
        initImmersionBar()
        val resource = getExtraUrl(intent) as String
        ImageLoader.with()
                .url(resource)
                .into(pic_photoview)

        pic_photoview.setOnPhotoTapListener { _, _, _ -> finish() }

    }

    override fun initEventAndData() {
        // The countdown views stay hidden until the first tick arrives.
        numProgress.visibility = View.GONE
        tv_min.visibility = View.GONE
        tv_del.visibility = View.GONE
        serverId?.apply {
            WhisperDownUtils.getInstance().map[this]?.run {
                setonTickListener {
                    // Tick values are divided by 1000, so 7500 becomes progress 7 and the label
                    // 7″.
                    numProgress.progress = (it / 1000).toInt()
                    tv_min.text = (it / 1000).toString() + "″"
                    numProgress.visibility = View.VISIBLE
                    tv_min.visibility = View.VISIBLE
                    tv_del.visibility = View.VISIBLE
                }
                // Clears the map entry for this id before finishing.
                setFinishListener { WhisperDownUtils.getInstance().clearDownMsg(serverId!!);finish() }
            }

        }
    }

    override fun initViewClick() {
        tv_del.setOnClickListener {
            serverId?.apply {
                // Passes this id to WhisperDownUtils.onFinish to end the countdown early.
                WhisperDownUtils.getInstance().onFinish(serverId!!)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWithDrawMedia) {
        val rhsId = event.msg.serverId
        if (serverId != null && rhsId == serverId) {
            // The entry is cleared before the dialog appears.
            WhisperDownUtils.getInstance().clearDownMsg(serverId!!)
            ConfirmDialog().setTitle(getString(R.string.msg_has_recalled))
                    .setConfirm(getString(R.string.txt_ok))
                    .setConfirmListener { finish() }
                    .setOutCancel(false)
                    .show(mActivity)
        }
        EventBusUtils.removeSticky(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        serverId?.let { id ->
            WhisperDownUtils.getInstance().map[id]?.run {
                // Listeners are replaced so they stop using this destroyed activity: ticks are
                // ignored and finishing only clears the entry.
                setonTickListener { }
                setFinishListener { WhisperDownUtils.getInstance().clearDownMsg(id) }
            }
        }

    }
}
