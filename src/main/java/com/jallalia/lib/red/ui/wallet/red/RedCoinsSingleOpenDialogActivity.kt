/*
 * Shows a dialog-style screen for opening one coin red packet that arrives in the intent, and
 * renders its sender, its remark or an expired notice. Tapping the open button spins it and sends
 * an open request by the packet's order number. The response either hands off to the detail screen
 * or re-renders this screen with the returned status. Wallet client callbacks are told about each
 * open, and the WalletClient callback is cleared when the screen is destroyed.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.dialog_coins_red.*
import org.jetbrains.anko.startActivity

class RedCoinsSingleOpenDialogActivity : BaseActivity() {

    /**
     * Every later step skips or returns when this is null, and its statusCode is overwritten when
     * an open does not end in a received status.
     */
    private var redInfo: BeanSingleRedDetail? = null
    private var mListener: PacketRedStatusBack? = null
    override fun getContentViewId(): Int {
        return R.layout.dialog_coins_red
    }

    override fun initUI() {
        redInfo = intent.getExtraData() as? BeanSingleRedDetail
        mListener = intent.getSerializableExtra("listener") as? PacketRedStatusBack
    }

    override fun initEventAndData() {
        redInfo?.let {
            val contactInfo =
                WalletClientV2.getInstance().getContactInfo(redInfo?.senderId!!, 0)
            val avatarUrl = contactInfo?.icon
            ImageLoader.loadAvatar(avatarUrl, findViewById(R.id.iv_head))
            tv_name.text = (contactInfo?.nickName ?: "") + "发出的红包"
            // Status 3 hides the top image and the open button and shows the expired text; every
            // other status keeps both visible and shows the remark.
            when (it.toRedStatus()) {
                3 -> {
                    iv_red_top.gone()
                    tv_open.gone()
                    tv_title.text = "红包已超过 24小时，不可领取"
                }
                else -> {
                    tv_open.visible()
                    iv_red_top.visible()
                    tv_title.text = redInfo?.remark
                }
            }
            // The look link is hidden whatever the status is.
            tv_look.visibility = View.GONE
        }
    }

    override fun initViewClick() {
        tv_open.setOnClickListener {
            // Going 0 to 180 to 360 with repeatCount -1 makes the button spin without end until a
            // response path cancels it.
            val animator = ObjectAnimator.ofFloat(tv_open, "rotationY", 0f, 180f, 360f);
            animator.duration = 500;
            animator.repeatCount = -1;
            animator.start()
            // Disabling the button keeps repeat taps from sending a second open request while one
            // is pending.
            tv_open.isEnabled = false
            openRed(animator)
        }
        iv_close.setOnClickListener {
            finish()
        }
    }

    /**
     * 拆红包请求
     */
    private fun openRed(animator: ObjectAnimator?) {
        if (redInfo == null) return
        RedSocketApi.openMoRed(redInfo!!.orderNo)
            .setOnFail { i, s, jsonElement ->
                animator?.cancel()
                // Re-enabling lets the user retry after a failed request; the server message is
                // shown as a toast.
                tv_open.isEnabled = true
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(s)
            }
            .setOnSuss { it: BeanOpenMoRed?, s: String ->
                it?.let {
                    // Statuses 1 and 2 count as received and go to the detail screen; any other
                    // status is stored and the screen re-rendered, so a returned 3 switches to the
                    // expired view.
                    when (it.toRedStatus()) {
                        1, 2 -> {
                            updatePacketRedHas(animator, 0)
                            ToastUtil.showShort(getString(R.string.red_open_red_receive_suss))
                        }
                        else -> {
                            WalletClientV2.getInstance().getPacketRedBack()?.openCoinsRedSuss(
                                BeanRedStatusInfo()
                            )
                            redInfo?.statusCode = it.toRedStatus()
                            initEventAndData()
                            animator?.cancel()
                            // The spin stops and the button is enabled again, so the open can be
                            // tapped again on the re-rendered screen.
                            tv_open.isEnabled = true
                        }
                    }

                } ?: kotlin.run {
                    // A success with no body is handled as a received packet.
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(getString(R.string.red_open_red_receive_suss))
                    updatePacketRedHas(animator)
                }
            }
    }

    private fun updatePacketRedHas(animator: ObjectAnimator? = null, end: Int = 1) {
        // One new status object is both stored on the client and passed to the open callback
        // before the detail screen opens for this order number.
        val info = BeanRedStatusInfo()
        WalletClientV2.getInstance().setPacketRedStatusBack(info)
        WalletClientV2.getInstance().getPacketRedBack()?.openCoinsRedSuss(info)
        startActivity<NewSingleCoinsRedInfoActivity>(
            "extraId" to redInfo?.orderNo,
            "extraType" to false
        )
        // This screen closes right after starting the detail screen, so only the detail screen
        // remains.
        finish()
        animator?.cancel()
    }


    /*重写finish，关闭时使用淡入淡出动画*/
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is cleared on WalletClient, while the status above is set through
        // WalletClientV2.
        WalletClient.getInstance().setPacketRedStatusBack(null)
    }

    companion object {
        /**
         * Starts the screen with the packet detail and listener as extras; the caller must supply
         * both, since neither parameter is nullable.
         */
        fun go(activity: Context, data: BeanSingleRedDetail, listener: PacketRedStatusBack) {
            activity.startActivity<RedCoinsSingleOpenDialogActivity>(
                "extraData" to data,
                "extraListener" to listener
            )

        }
    }
}
