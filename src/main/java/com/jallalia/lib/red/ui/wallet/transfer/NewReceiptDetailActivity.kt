/*
 * Shows the detail of one transfer sent to or from the current user, in one of two modes picked by
 * a Boolean extra; the mode changes colours, icons, some texts, the presenter calls and the wallet
 * route. go packs the order number, the status the caller last knew and the mode into the intent;
 * initUI reads them, then initEventAndData shows a loading view and asks the presenter for the
 * detail. The presenter answers through renderReceiptDetail, which stores the bean in mData and
 * draws it with setTransferDetail. The confirm button and return link call the presenter, and the
 * success callbacks update mData, send a transfer notice and redraw.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.app.Activity
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.presenter.NewReceiptDetailContract
import com.jallalia.lib.red.presenter.NewReceiptDetailPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SpanUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_receipt_detail.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(NewReceiptDetailPresenter::class)
class NewReceiptDetailActivity : BaseMVPActivity<NewReceiptDetailPresenter>(),
    NewReceiptDetailContract.View {
    companion object {
        /**
         * The three extra keys must match what getExtraValue, getExtraStatus and getExtraType read
         * back in initUI, and status is later compared with the loaded status to decide whether a
         * notice is sent.
         */
        fun go(context: Activity, no: String, status: Int, isMoTransfer: Boolean = false) {
            context.startActivity<NewReceiptDetailActivity>(
                "extraValue" to no,
                "extraStatus" to status,
                "extraType" to isMoTransfer
            )
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_receipt_detail
    /**
     * Null until the first detail arrives; the return dialog title and both success callbacks read
     * it.
     */
    private var mData: BeanSxTransferInfo? = null
    private lateinit var loadViewHelper: LoadViewHelper
    var orderNo: String = ""
    /**
     * Compared with the loaded status in renderReceiptDetail.
     */
    private var mStatus: Int = 0 //订单状态
    var mIsMoTransfer = false

    override fun initUI() {
        // orderNo is read here and used by initEventAndData and every click, so initUI has to run
        // before them.
        orderNo = intent.getExtraValue() as? String ?: ""
        mStatus = intent.getExtraStatus() as? Int ?: 0
        // Unlike the two lines above, this cast has no fallback, so the extra must be present as a
        // Boolean, which go always supplies.
        mIsMoTransfer = intent.getExtraType() as Boolean
        if (mIsMoTransfer) {
            tv_return.setTextColor(ColorUtils.getColor(R.color.blue_547DFF))
            bt_confirm.setBackgroundResource(R.drawable.app_btn_blue_bg)
        }
    }

    override fun initEventAndData() {
        // The loading view covers clt until renderReceiptDetail or renderReceiptFail calls
        // restore.
        loadViewHelper = LoadViewHelper(clt)
        loadViewHelper.showLoading()
        if (mIsMoTransfer) {
            presenter.getMoTransferDetail(orderNo)
        } else {
            presenter.getNewReceiptDetail(orderNo)
        }
    }

    override fun initViewClick() {
        // throttleFirst drops further clicks within one second of the first, so a double tap
        // submits only once.
        RxView.clicks(bt_confirm).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (mIsMoTransfer) {
                presenter.receiveMoTransfer(orderNo)
            } else {
                // Only this mode shows the progress dialog; renderReceiptSuss and renderSubFail
                // dismiss it.
                ProgressDialog.getInstance().setContent(getString(R.string.red_confirm_receiving))
                    .show(mActivity)
                presenter.subNewReceipt(orderNo)
            }
        }

        RxView.clicks(tv_return).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            ConfirmCancelDialog().setTitle(
                getString(
                    R.string.red_if_back_who_transfer,
                    if (mIsMoTransfer) {
                        // If the detail has not loaded yet, mData is null and this yields the text
                        // "null"; the other branch passes a null id, which getName turns into 0.
                        mData?.sender.toString()
                    } else {
                        getName(mData?.senderId, mData?.senderRealName)
                    }
                )
            )
                .setConfirm(
                    getString(R.string.red_back_him)
                ).setConfirmListener {
                    // The progress dialog opens only after the user confirms, and renderReturnSuss
                    // or renderSubFail closes it.
                    ProgressDialog.getInstance().setContent(getString(R.string.red_bacing_him))
                        .show(mActivity)
                    if (mIsMoTransfer) {
                        presenter.returnMoTransfer(orderNo)
                    } else {
                        presenter.subNewReturn(orderNo)
                    }
                }.show(mActivity)
        }
    }

    /**
     * Called for the first draw and again after a successful receive or return, so it rebuilds the
     * whole status area each time.
     */
    private fun setTransferDetail(data: BeanSxTransferInfo) {
        // Every optional view is hidden first so that views shown for an earlier status do not
        // remain; each branch shows only what it needs.
        btv_look.gone()
        bt_confirm.gone()
        tv_tag.gone()
        tv_return.gone()
        val status = SpanUtils.with(tv_status)
        // Collects the text for tv_time, starting with the creation time.
        val distance = StringBuffer()
        distance.append(getString(R.string.red_transfer_time) + data.createTime)
        // The creation time ends with a line break in every language, so the completion or refund
        // date added by a branch goes on its own line. For status 0 nothing follows the break.
        distance.append("\n")

        // A status other than 0, 1, 6 or 7 sets no icon or status text, leaving only the amount
        // and the creation time.
        when (data.status) {
            0 -> {
                //0:待领取,1:已领取,6:已退款,7:已过期
                if (mIsMoTransfer)
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_wait_blue,
                        0,
                        0
                    )
                else
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_wait,
                        0,
                        0
                    )
                val senderId = data.senderId
                val myUserId = UserInfoUtils.getInstance().userId
                // A missing user id or a sender other than the current user is treated as the
                // receiver's view: confirm button, tag and return link are shown.
                if (myUserId == null || senderId != myUserId) {
                    status.append(getString(R.string.red_wait_confirm_receive)).setFontSize(14, true)
                    bt_confirm.visible()
                    tv_tag.visible()
                    if (mIsMoTransfer)
                        // The tag text is set only in this mode; otherwise tv_tag keeps whatever
                        // text it already has.
                        tv_tag.text = "24小时内未确认，将退还到对方钱包余额中"
                    tv_return.visible()
                } else {
                    // The sender's view names the receiver and shows a note about the return after
                    // one day instead of action buttons.
                    status.append(
                        getString(
                            R.string.red_wait_him_receive,
                            getName(data.receiverId, data.receiverRealName)
                        )
                    ).setFontSize(14, true)
                    btv_look.visible()
                    // In every branch that shows btv_look, reset comes before the segments are
                    // added and display after them.
                    btv_look.reset()
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) {
                            "24小时内朋友未确认，将退还到您钱包余额中"
                        } else {
                            getString(R.string.red_one_day_friend_no_open_back)
                        }, 14, R.color.theme_sub_text_color
                    )

                    btv_look.display()
                }
            }
            1 -> {//已领取
                if (mIsMoTransfer)
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_success_blue,
                        0,
                        0
                    )
                else
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_success,
                        0,
                        0
                    )
                val senderId = data.senderId
                val myUserId = UserInfoUtils.getInstance().userId
                // The if expression both sets up the wallet link for the receiver and yields the
                // status text; the sender only sees who received it.
                val endStr = if (myUserId == null || senderId != myUserId) {
                    btv_look.visible()
                    btv_look.reset()
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "已收款到钱包，" else getString(R.string.red_received_wallet),
                        14,
                        R.color.theme_sub_text_color
                    )
                    // This second segment carries the click handler that opens the wallet matching
                    // the mode.
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet),
                        14,
                        if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394
                    ) {
                        goWallet()
                    }
                    btv_look.display()
                    getString(R.string.red_received)
                } else {
                    // For example, with sender id 5 and current user 5 this branch runs and the
                    // text names the receiver from receiverId and receiverRealName.
                    getString(R.string.red_who_received, getName(data.receiverId, data.receiverRealName))
                }
                status.append(endStr).setFontSize(14, true)
                distance.append(getString(R.string.red_receive_money_date) + data.completeDatetime)
            }
            6 -> {//已退款
                if (mIsMoTransfer)
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_back_blue,
                        0,
                        0
                    )
                else
                    tv_status.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.transfer_detail_icon_back,
                        0,
                        0
                    )
                status.append(getString(R.string.red_refunded))
                    .setFontSize(14, true)
                val senderId = data.senderId
                val myUserId = UserInfoUtils.getInstance().userId
                // For a refund the check is reversed: only a known current user who is the sender
                // sees the returned to wallet line and link.
                if (myUserId != null && senderId == myUserId) {
                    btv_look.visible()
                    btv_look.reset()
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "已退还到钱包, " else getString(R.string.red_backed_to_wallet),
                        14,
                        R.color.theme_sub_text_color
                    )
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet),
                        14,
                        if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394
                    ) {
                        goWallet()
                    }
                    btv_look.display()
                }
                distance.append(getString(R.string.red_return_money_date) + data.completeDatetime)
            }
            7 -> {//过期
                // The expired icon is the same in both modes.
                tv_status.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_expire,
                    0,
                    0
                )
                status.append(getString(R.string.red_expired))
                    .setFontSize(14, true)
                val senderId = data.senderId
                val myUserId = UserInfoUtils.getInstance().userId
                // As with status 6, only the sender sees the returned to wallet line.
                if (myUserId != null && senderId == myUserId) {
                    btv_look.visible()
                    btv_look.reset()
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "已退还到钱包" else getString(R.string.red_backed_to_wallet),
                        14,
                        R.color.theme_sub_text_color
                    )
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet),
                        14,
                        if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394
                    ) {
                        goWallet()
                    }
                    btv_look.display()
                }
                distance.append(getString(R.string.red_return_money_date) + data.completeDatetime)
            }
        }
        // The amount goes on a new line after the status text: the currency sign at size 16 and
        // the two-decimal amount at size 40, both bold, and create finishes the spans begun on
        // tv_status.
        status.append("\n¥ ").setFontSize(16, true).setBold()
            .append(RedUtils.getRealAmountByTwo(data.amount))
            .setFontSize(40, true).setBold().create()
        tv_time.text = distance
        tv_time.visible()
    }

    /**
     * A null id is passed as 0, so the lookup then depends only on the real name.
     */
    private fun getName(senderId: Long?, senderRealName: String?) =
        WalletClient.getInstance()
            .getContactNickAndRealName(senderId ?: 0, senderRealName)

    private fun goWallet() {
        if (mIsMoTransfer)
            // The route follows the mode, matching the wallet link set up in setTransferDetail.
            AroUtils.goActivity("/mo/wallet/")
        else
            AroUtils.goActivity("/wallet/main")
    }

    override fun renderReceiptDetail(data: BeanSxTransferInfo) {
        loadViewHelper.restore()
        mData = data
        setTransferDetail(data)
        Mloger.d("-0---------------------------------${data.status}               $mStatus")
        // When the server status differs from the one passed to go, a notice goes to the other
        // party: to the sender if the current user is not the sender, else to the receiver. For
        // example, launched with 0 and loaded with 1 as the sender, receiverId is notified.
        if (data.status != mStatus) {
            val senderId = data.senderId
            val myUserId = UserInfoUtils.getInstance().userId
            val userId =
                if (myUserId == null || senderId != myUserId) data.senderId else data.receiverId
            WalletClient.getInstance().sendTransferNotice(
                userId,
                data.requestId,
                data.status,
                "",
                0,
                true,
                false,
                mIsMoTransfer
            )
        }
    }

    /**
     * A failed detail load closes the screen after showing the message.
     */
    override fun renderReceiptFail(msg: String) {
        loadViewHelper.restore()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
        finish()
    }

    //退款成功
    override fun renderReturnSuss() {
        ProgressDialog.getInstance().dismiss()
        // Only orderStatus and completeDatetime change here; the redraw below still branches on
        // status.
        mData?.orderStatus = "REJECT"
        mData?.completeDatetime = TimeUtils.getNowString()
        mData?.let {
            WalletClient.getInstance().sendTransferNotice(
                it.senderId,
                it.requestId,
                it.status,
                it.senderRealName,
                it.amount,
                true,
                isMoTransfer = mIsMoTransfer
            )
        }
        // With no data loaded there is nothing to redraw, so the method returns.
        setTransferDetail(mData ?: return)
    }

    //领取成功
    override fun renderReceiptSuss() {
        ProgressDialog.getInstance().dismiss()
        WalletClient.getInstance().init(this) //更新钱包
        mData?.orderStatus = "SUCCESS"
        mData?.completeDatetime = TimeUtils.getNowString()
        mData?.let {
            WalletClient.getInstance()
                .sendTransferNotice(
                    it.senderId,
                    it.requestId,
                    it.status,
                    it.receiverRealName,
                    it.amount,
                    true,
                    isMoTransfer = mIsMoTransfer
                )
        }
        // Same as in renderReturnSuss: the redraw is skipped when mData is null.
        setTransferDetail(mData ?: return)
    }

    //提交失败
    override fun renderSubFail(msg: String) {
        // The screen stays open after a failed receive or return, so the user can try again.
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

}
