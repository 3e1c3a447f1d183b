/*
 * Shows a dialog-style screen for opening a red packet described by a BeanRedDialogInfo. It draws
 * the sender, title, background and buttons from the packet's redStatus and type. Tapping open
 * spins the open button and calls openRed, which sends isMoRed packets through the wallet init
 * check and openMoRed, and other packets through sxOpenCoinsRed. On a success status,
 * updatePacketRedHas reports status 2 through WalletClient, opens a group or single detail screen
 * and finishes. On any other status, the new status is written into redInfo and initEventAndData
 * redraws the same screen, so redInfo must already be set by initUI before the first draw.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class NewCoinsOpenDialogActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with the packet under the "extraData" key, which initUI reads back
         * through getExtraData.
         */
        fun go(activity: Context, data: BeanRedDialogInfo, listener: PacketRedStatusBack) {
            activity.startActivity<NewCoinsOpenDialogActivity>("extraData" to data)
        }
    }

    /**
     * Null when the extra is missing or of another type, so nothing is drawn and openRed returns
     * at once. Its redStatus is overwritten after an open attempt returns a non-success status.
     */
    private var redInfo: BeanRedDialogInfo? = null
    /**
     * Read from the "listener" extra and null when that extra is absent or not a
     * PacketRedStatusBack.
     */
    private var mListener: PacketRedStatusBack? = null

    override fun getContentViewId(): Int = R.layout.dialog_coins_red
    override fun initUI() {
        // The safe cast yields null instead of throwing when the extra has an unexpected type.
        redInfo = intent.getExtraData() as? BeanRedDialogInfo
        mListener = intent.getSerializableExtra("listener") as? PacketRedStatusBack
    }

    override fun initEventAndData() {
        redInfo?.let {
            // The non-null assertion throws if senderId is null, even though redInfo itself was
            // checked.
            val info = WalletClient.getInstance().getContactInfo(redInfo?.senderId!!, redInfo?.groupId)
            ImageLoader.loadAvatar(info?.icon, findViewById(R.id.iv_head))
            // The nickname falls back to an empty string when no contact info is found.
            findViewById<TextView>(R.id.tv_name).text = if (it.isMoRed) {
                "${info?.nickName ?: ""}的钱包红包"
            } else {
                getString(R.string.red_whose_red, info?.nickName ?: "")
            }
            findViewById<TextView>(R.id.tv_title).text = when (it.redStatus) {
                //领取次数超限
                4 -> getString(R.string.red_open_red_send_limit)
                //发送者领取次数超限
                5 -> getString(R.string.red_open_red_owner_limit)
                //红包超时
                3 -> getString(R.string.red_open_red_outtime)
                else -> it.redTitle
            }
            findViewById<ImageView>(R.id.iv_pin).apply {
                Mloger.d("-it.fixation-------${it.fixation}-------------")
                // The pin image is hidden when fixation is 1 or type is 11, and shown in every
                // other case.
                if (it.fixation == 1 || it.type == 11)
                    gone()
                else
                    visible()
            }

            findViewById<TextView>(R.id.tvGroupRedEnableMember).apply {
                // This link appears only for statuses 4 and 5, the two limit cases.
                visibility = if ((it.redStatus == 4) || (it.redStatus == 5)) View.VISIBLE else View.GONE
            }
            // Without network the user gets a toast and the screen stays open. Otherwise the
            // packet callback is asked to show enabled members, and groupId must be non-null or
            // this throws.
            findViewById<TextView>(R.id.tvGroupRedEnableMember).setOnClickListener { view ->
                if (!NetworkUtil.isNetworkAvailable()) {
                    Toast.makeText(
                        this,
                        getString(R.string.txt_net_error),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val mCallback = WalletClient.getInstance().getPacketRedBack()
                    mCallback?.onLookRedEnableMember(mActivity, redInfo!!.groupId!!, redInfo!!.redId, true)

                    finish()
                }
            }
            // The open button shows only for status 1, so a redraw after a failed open with a new
            // status hides it.
            findViewById<View>(R.id.tv_open).visibility =
                if (it.redStatus == 1) View.VISIBLE else View.GONE

            if (it.isMoRed) {
                findViewById<ImageView>(R.id.tv_open).setImageResource(R.drawable.red_dialog_mo_open)
            }
            // Statuses 1 and 3 get the packet artwork, with the isMoRed variant where it applies;
            // every other status gets the plain gradient. For example, status 4 with isMoRed gives
            // rect_red_gradient.
            findViewById<ImageView>(R.id.iv_red_bg).setBackgroundResource(
                if (it.redStatus == 1 || it.redStatus == 3) {
                    if (it.isMoRed) {
                        R.drawable.red_dialog_mo_bg
                    } else {
                        R.drawable.red_dialog_bg
                    }
                } else R.drawable.rect_red_gradient
            )

            // The link is reset to hidden first so that a redraw after a status change does not
            // keep its old visibility or text.
            findViewById<TextView>(R.id.tv_look).visibility = View.GONE
            val ownerId = it.senderId
            val userId = UserInfoUtils.getInstance().getUserId()
            // The sender always sees the look-at-others link. Anyone else sees the detail link
            // only for type 13 with status 3, 4 or 5.
            if (userId != null  && ownerId == userId) {
                findViewById<TextView>(R.id.tv_look).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_look).text = getString(R.string.red_open_red_look_other)
            }else{
                if (it.type == 13) {
                    when(it.redStatus){
                        4,
                        3,
                        5 -> {
                            findViewById<TextView>(R.id.tv_look).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_look).text = getString(R.string.red_open_red_look_detail)
                        }
                    }
                }
            }
        }
    }

    override fun initViewClick() {
        // The flip animation repeats forever, so each result path has to cancel it. The button is
        // disabled to block repeat taps and is re-enabled only in the fail handlers.
        findViewById<ImageView>(R.id.tv_open).setOnClickListener {
            val anim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.tv_open),
                "rotationY",
                0f, 180f, 360f
            )
            anim.duration = 500
            anim.repeatCount = ValueAnimator.INFINITE
            anim.start()
            findViewById<ImageView>(R.id.tv_open).isEnabled = false
            openRed(anim)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // Type 13 opens the group detail screen and every other type opens the single detail
        // screen. A null from any asserted field throws and is caught here, which also skips
        // finish.
        findViewById<TextView>(R.id.tv_look).setOnClickListener {
            try {
                if (redInfo?.type == 13) {
                    NewGroupCoinsRedInfoActivity.go(
                        mActivity,
                        redInfo?.groupId!!,
                        redInfo?.redId!!,
                        redInfo?.fixation!!
                    )
                } else {
                    startActivity<NewSingleCoinsRedInfoActivity>("extraId" to redInfo?.redId,
                        "extraType" to (redInfo?.isMoRed ?: false))
                }

                finish()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    //开启红包
    private fun openRed(anim: ObjectAnimator?) {
        // With no packet info there is nothing to open.
        if (redInfo == null) return
        //判断开启的是否是政务互联钱包红包
        if (redInfo?.isMoRed == true) {
            // isMoRed packets wait for the wallet init check and then open with pathAuth false.
            WalletClient.getInstance().checkIsMoWalletInit(this) {
                openMoRed(anim)
            }
            return
        }
        // On failure the animation stops, the button becomes tappable again, the progress dialog
        // is dismissed and the server message is shown.
        RedSocketApi.sxOpenCoinsRed(redInfo?.redId!!.toLong())
            .setOnFail { _, errMsg, _ ->
                anim?.cancel()
                findViewById<View>(R.id.tv_open).isEnabled = true
                ProgressDialog.getInstance().dismiss()
                toast(errMsg)
            }.setOnSuss { result, _ ->
                if (result != null) {
                    //以下状态表示领取成功
                    val status = result.status
                    if (status in arrayOf(1, 2, 10)) {
                        // Status 10 passes end 0, while statuses 1 and 2 pass the default of 1.
                        updatePacketRedHas(anim, if (status == 10) 0 else 1)
                        // The wallet client is re-initialised after a successful claim.
                        WalletClient.getInstance().init(this)
                        toast(getString(R.string.red_open_red_receive_suss))
                    } else {
                        // For a non-success status such as 4, the callback gets the status and the
                        // redraw shows the limit title and the enabled-member link and hides the
                        // open button.
                        val info = BeanRedStatusInfo(status = status)
                        WalletClient.getInstance().getPacketRedBack()?.openCoinsRedSuss(info)
                        redInfo?.redStatus = status
                        initEventAndData()
                        anim?.cancel()
                    }
                } else {
                    // A null result is treated as a successful claim.
                    ProgressDialog.getInstance().dismiss()
                    toast(getString(R.string.red_open_red_receive_suss))
                    WalletClient.getInstance().init(this)
                    updatePacketRedHas(anim)
                }
            }
    }

    //开启政务互联钱包红包
    fun openMoRed(anim: ObjectAnimator?, pathAuth:Boolean = false) {
        // pathAuth is false on the first call and true on the retry after face verification.
        RedSocketApi.openMoRed(redInfo?.redId!!, pathAuth)
            .setOnFail { code, errMsg, _ ->
                //需要先进行人脸验证
                if (code == 810) {
                    // This screen is finished and the confirm dialog is hosted by whatever the top
                    // activity is; if that is not a FragmentActivity, no dialog is shown.
                    finish()
                    val act = ActivityUtils.getTopActivity()
                    (act as? FragmentActivity)?.let { it1 ->
                        ConfirmCancelDialog().setTitle("请先进行人脸验证")
                        .setContent("为了您的账户安全，请先进行人脸验证")
                        .setConfirm("去验证")
                        .setConfirmListener {
                            // After face authentication completes, the open is retried with
                            // pathAuth true.
                            WalletClient.getInstance().authFace {
                                openMoRed(anim,true)
                            }
                        }
                        .show(it1.supportFragmentManager)}
                } else {
                    anim?.cancel()
                    findViewById<View>(R.id.tv_open).isEnabled = true
                    ProgressDialog.getInstance().dismiss()
                    toast(errMsg)
                }
            }.setOnSuss { result, _ ->
                if (result != null) {
                    //以下状态表示领取成功
                    val status = result.toRedStatus()
                    if (status in arrayOf(1, 2, 10)) {
                        updatePacketRedHas(anim, if (status == 10) 0 else 1)
                        WalletClient.getInstance().init(this)
                        toast(getString(R.string.red_open_red_receive_suss))
                    } else {
                        val info = BeanRedStatusInfo(status = status)
                        WalletClient.getInstance().getPacketRedBack()?.openCoinsRedSuss(info)
                        redInfo?.redStatus = status
                        initEventAndData()
                        anim?.cancel()
                    }
                } else {
                    ProgressDialog.getInstance().dismiss()
                    toast(getString(R.string.red_open_red_receive_suss))
                    WalletClient.getInstance().init(this)
                    updatePacketRedHas(anim)
                }
            }
    }

    //通知红包已领取并进入红包详情
    private fun updatePacketRedHas(anim: ObjectAnimator?,end: Int = 1) {
        Mloger.d("政务互联红包： ${redInfo?.isMoRed}")
        // Status 2 is reported whatever status the claim returned. It is both stored on
        // WalletClient and passed to the packet callback.
        val info = BeanRedStatusInfo(status = 2)
        WalletClient.getInstance().setPacketRedStatusBack(info)
        WalletClient.getInstance().getPacketRedBack()?.openCoinsRedSuss(info)
        // The detail screen choice matches the tv_look click: type 13 goes to group detail with
        // groupId, redId and fixation, and other types go to single detail.
        if (redInfo?.type == 13) {
            NewGroupCoinsRedInfoActivity.go(mActivity,
                redInfo?.groupId!!,
                redInfo?.redId!!,  redInfo?.fixation!!)
            finish()
        } else {
            startActivity<NewSingleCoinsRedInfoActivity>("extraId" to redInfo?.redId,
                "extraType" to (redInfo?.isMoRed ?: false))
            finish()
        }

        // The animation is cancelled after finish has been requested.
        anim?.cancel()
    }

    override fun finish() {
        super.finish()
        // Every finish, including the ones from the click handlers, uses a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the status that updatePacketRedHas stored on WalletClient.
        WalletClient.getInstance().setPacketRedStatusBack(null)
    }
}
