/*
 * Singleton service for the wallet and red-packet features. It loads wallet data once the user is
 * logged in, asks the server whether a single or group red packet may be sent, and opens the
 * create screens. To open a packet, it shows a progress dialog and fetches the packet detail. The
 * matching next* method then reports the status to the listener and chooses between the detail
 * screen and the open dialog. Two callback fields are shared state. mPacketRedResBack is set by
 * initWallet(back) and cleared by reset(). mPacketRedStatusBack is stored by the open flows and
 * used up once by setPacketRedStatusBack. It also builds the pay-password and balance dialogs.
 */
package com.jallalia.lib.red

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.ui.mowallet.WalletActivity
import com.jallalia.lib.red.ui.wallet.red.CreateGroupCoinsRedActivity
import com.jallalia.lib.red.ui.wallet.red.CreateSingleCoinsRedActivity
import com.jallalia.lib.red.ui.wallet.red.RedCoinInfoActivity
import com.jallalia.lib.red.ui.wallet.red.RedCoinOpenDialogActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.Dispatchers

import org.jetbrains.anko.startActivity

/**
 * 描述: 钱包待调服务层
 */
class WalletClientV2 {

    /**
     * 初始化红码
     */
    fun initWallet(back: IPacketRedResBack) {
        // This overload differs from initWallet(res) only by parameter type. It stores the
        // consumer that getPacketRedBack returns until reset() clears it.
        mPacketRedResBack = back
    }

    /**
     * 重置消费者
     */
    fun reset() {
        mPacketRedResBack = null
    }

    fun destroy() {

    }

    /**
     * 获取红码消费者
     */
    fun getPacketRedBack() = mPacketRedResBack

    /**
     * 红码消费
     */
    private var mPacketRedResBack: IPacketRedResBack? = null

    /**
     * 红码状态回调
     */
    private var mPacketRedStatusBack: PacketRedStatusBack? = null

    /**
     * When WalletInfoUtilsV2 already holds wallet data, success is reported at once with no
     * request. Otherwise it falls through to initWallet(res), which fetches and records the data,
     * so a later call takes the fast path.
     */
    private fun isWalletInit(context: Context, res: (code: Int) -> Unit) {
        val mData = WalletInfoUtilsV2.getInstance().walletData
        if (mData != null) {
            res.invoke(true.toInt())
        } else {
            initWallet(res)
        }
    }

    /**
     * 初始化钱包
     */
    fun initWallet(res: ((code: Int) -> Unit)? = null) {
        // When no user is logged in, no request is sent and the callback gets false.toInt().
        if (!UserInfoUtils.getInstance().isLogin) {
            //用户未登录，不执行钱包初始化
            res?.invoke(false.toInt())
            return
        }
        // Failure codes are narrowed before they reach the callback. 804 and 801 pass through
        // unchanged, 802 and 803 both become 802, and every other code becomes 0. For example, a
        // server code 803 gives res(802), and a code 500 gives res(0).
        RedSocketApi.moWalletInfo().setOnFail { code, msg, _ ->
            val resCode = when (code) {
                804 -> 804
                801 -> 801
                802,803 -> 802
                else -> 0
            }
            res?.invoke(resCode)
        }.setOnSuss { data, _ ->
            if (data != null) {
                Mloger.d("recordWalletData $data")
                WalletInfoUtilsV2.getInstance().recordWalletData(data)
                res?.invoke(true.toInt())
            } else {
                res?.invoke(false.toInt())
            }
        }
    }

    /**
     * 检测单聊发红包
     */
    fun checkSendSingleRed(amount: Int, onNext: ((Int, msg: String) -> Unit)? = null) {
        // On success the callback always gets code 200 and an empty message, and the server data
        // and message are dropped. On failure it gets the server code and message, so callers can
        // treat 200 as the only "may send" result.
        RedSocketApi.checkSendSingleRed(amount, )
            .setOnSuss { data, msg -> onNext?.invoke(200, "") }
            .setOnFail { code, msg, data -> onNext?.invoke(code, msg) }
    }

    /**
     * 验证群发发红包
     */
    fun checkSendGroupRed(
        amount: Int, groupId: Long, count: Int, packetType: Int, onNext: ((Int, msg: String) -> Unit)? = null
    ) {
        // Same reporting as checkSendSingleRed. Success is always mapped to (200, ""), and failure
        // passes the server code and message through.
        RedSocketApi.checkSendGroupRed(amount, groupId, count, packetType)
            .setOnSuss { data, msg -> onNext?.invoke(200, "") }
            .setOnFail { code, msg, data -> onNext?.invoke(code, msg) }
    }

    /**
     * 群聊发红包
     */
    fun goCreateGroupRed(context: Activity, groupId: Long, number: Int?, listener: (BeanMsgRedPacket) -> Unit) {
        // The group id, the optional count and the listener travel as intent extras. The keys
        // "extraId", "extraValue" and "extraData" must match what CreateGroupCoinsRedActivity
        // reads.
        context.startActivity<CreateGroupCoinsRedActivity>(
            "extraId" to groupId, "extraValue" to number, "extraData" to listener
        )
    }

    /**
     * 单聊发红包
     */
    fun goCreateSingleRed(context: Activity, friendId: Long, listener: (BeanMsgRedPacket) -> Unit) {
        // Same extras as the group screen but with no "extraValue". The friend id goes under
        // "extraId" and the listener under "extraData".
        context.startActivity<CreateSingleCoinsRedActivity>(
            "extraId" to friendId, "extraData" to listener
        )
    }

    /**
     * 单聊领红包
     */
    fun openSingleRedCoin(
        context: Activity, redNo: String, redStatus: Int, senderId: Long, listener: PacketRedStatusBack
    ) {
        // Shortcut path: when redStatus is 2 and someone else sent the packet, the detail screen
        // opens directly with packetType 0. No request or progress dialog is involved, and the
        // listener is never called. When the current user is the sender, status 2 still goes
        // through the fetch.
        if (redStatus == 2) {
            if (senderId != UserInfoUtils.getInstance().userId) {
                //不需要领取，展示详情
                openRedCoinDetail(context, redNo, 0)
                return
            }
        }
        // The progress dialog is shown from a main-thread coroutine, and the request below starts
        // without waiting for it. Both outcomes dismiss it: nextOpenSingleRedCoin on success and
        // getRedFail on failure.
        mLaunchJob(Dispatchers.Main) {
            ProgressDialog.getInstance().showPro(context)
        }
        RedSocketApi.moSingleRedDetailV2(redNo).setOnFail { code, msg, data ->
            getRedFail(msg)
        }.setOnSuss { data, msg ->
            if (data != null) {
                nextOpenSingleRedCoin(context, data, listener)
            } else {
                getRedFail(msg)
            }
        }
    }

    private fun nextOpenSingleRedCoin(
        context: Activity, data: BeanSingleRedDetail, listener: PacketRedStatusBack
    ) {
        // Dismisses the dialog that openSingleRedCoin showed before the fetch.
        mLaunchJob(Dispatchers.Main) {
            ProgressDialog.getInstance().dismiss()
        }
        // The listener hears the status before any screen opens. hadGrabRp is true only when
        // statusCode is 2 and the current user is the receiver. type 11 marks single chat
        // here, and 13 marks group chat.
        listener.suss(
            BeanRedStatusInfo(
                redNo = data.orderNo,
                senderId = data.senderId,
                receiverId = data.receiverId,
                status = data.statusCode,
                hadGrabRp = if (data.statusCode == 2) data.receiverId == UserInfoUtils.getInstance().userId else false,
                hasLeft = if (data.statusCode == 2) 0 else 1,
                type = 11
            )
        )
        // Status 2, or a packet the current user sent, goes to the detail screen. This return
        // comes before mPacketRedStatusBack is assigned, so this path leaves the stored listener
        // as it was.
        if (data.statusCode == 2 || data.senderId == UserInfoUtils.getInstance().userId) {
            openRedCoinDetail(context, data.orderNo, data.packetType)
            return
        }
        // Stored so that setPacketRedStatusBack can report the result of the open dialog later.
        // The dialog also receives the listener directly.
        mPacketRedStatusBack = listener
        //前端拿到当前红包领取状态，该领取时，领取红包。已经领取过时，展示红包详情。
        val mBeanRedDialogInfo = BeanRedDialogInfo(
            type = 11,
            senderId = data.senderId,
            redId = data.orderNo,
            redStatus = data.statusCode,
            redTitle = data.remark,
            receiverId = data.receiverId,
            receiver = data.receiver,
            receiverHeadImage = data.receiverHeadImage,
            sender = data.sender,
            senderHeadImage = data.senderHeadImage
        )
        RedCoinOpenDialogActivity.go(
            context, mBeanRedDialogInfo, listener
        )
    }

    /**
     * Unlike the single-chat flow, there is no shortcut before the request. Every call shows the
     * progress dialog and fetches the group detail.
     */
    fun openGroupRedCoin(
        context: Activity, redNo: String, redStatus: Int, redTitle: String, senderId: Long,
        receiverStatus: Boolean, groupId: Long, listener: PacketRedStatusBack
    ) {
        mLaunchJob(Dispatchers.Main) {
            ProgressDialog.getInstance().showPro(context)
        }
        RedSocketApi.moGroupRedDetailV2(redNo).setOnFail { code, msg, data ->
            getRedFail(msg)
        }.setOnSuss { data, msg ->
            if (data != null) {
                nextOpenGroupRedCoin(context, groupId, data, listener)
            } else {
                getRedFail(msg)
            }
        }
    }

    private fun nextOpenGroupRedCoin(
        context: Activity, groupId: Long, redDetail: BeanGroupRedDetail, listener: PacketRedStatusBack
    ) {
        mLaunchJob(Dispatchers.Main) {
            ProgressDialog.getInstance().dismiss()
        }
        // The branching below uses this derived status rather than statusCode, while the listener
        // below is still given statusCode.
        val toRedStatus = redDetail.toRedStatus()
        // For a group packet, hadGrabRp is taken straight from receiveStatus. hasLeft is 0 only
        // when receiveCount equals totalCount: with 5 of 5 claimed it is 0, and with 3 of 5
        // claimed it is 1.
        listener.suss(
            BeanRedStatusInfo(
                redNo = redDetail.orderNo,
                senderId = redDetail.senderId,
                receiverId = redDetail.receiverId,
                status = redDetail.statusCode,
                hadGrabRp = redDetail.receiveStatus,
                groupId = groupId,
                hasLeft = if (redDetail.receiveCount == redDetail.totalCount) 0 else 1,
                type = 13,
                packetType = redDetail.packetType
            )
        )
        // Assigned before any branching, so the listener is stored even when the detail screen is
        // opened instead of the dialog.
        mPacketRedStatusBack = listener
        // Packets from other users follow these rules. Types 1 and 2 open the detail screen if
        // already received and the dialog otherwise, whatever toRedStatus is. Type 3 opens the
        // dialog, except at toRedStatus 2 when the current user is receiverId, which opens the
        // detail screen. A toRedStatus or packetType outside these cases opens nothing.
        if (redDetail.senderId != UserInfoUtils.getInstance().userId) {
            when (toRedStatus) {
                1 -> {
                    when (redDetail.packetType) {
                        1, 2 -> {
                            if (redDetail.receiveStatus) {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            } else {
                                //未领取
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            }
                        }

                        3 -> goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                    }
                }

                2 -> {
                    when (redDetail.packetType) {
                        1, 2 -> {
                            if (redDetail.receiveStatus) {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            } else {
                                //未领取
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            }
                        }

                        3 -> {
                            // For example, someone else's type 3 packet at toRedStatus 2 whose
                            // receiverId is the current user opens the detail screen, while any
                            // other receiverId opens the dialog.
                            if (redDetail.receiverId != UserInfoUtils.getInstance().userId) {
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            } else {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            }
                        }
                    }
                }

                3 -> {
                    when (redDetail.packetType) {
                        1, 2 -> {
                            if (redDetail.receiveStatus) {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            } else {
                                //未领取
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            }
                        }

                        3 -> {
                            goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                        }
                    }
                }
            }
        } else {
            //自己发的
            when (toRedStatus) {
                // Packets the current user sent follow these rules. Type 1 always opens the detail
                // screen. Type 2 opens the detail screen if received and the dialog otherwise.
                // Type 3 always opens the dialog. Branches 1 and 2, 3 give the same results.
                1 -> {
                    when (redDetail.packetType) {
                        1 -> openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                        2 -> {
                            if (redDetail.receiveStatus) {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            } else {
                                //未领取
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            }
                        }

                        3 -> goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                    }
                }

                2, 3 -> {
                    when (redDetail.packetType) {
                        1 -> openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                        2 -> {
                            if (redDetail.receiveStatus) {
                                //已领取，展示红包详情
                                openRedCoinDetail(context, redDetail.orderNo, redDetail.packetType)
                            } else {
                                //未领取
                                goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                            }
                        }

                        3 -> goRedCoinGroupOpenDialog(context, groupId, redDetail, listener)
                    }
                }
            }
        }
    }

    /**
     * 红包详情跳转
     */
    fun openRedCoinDetail(context: Activity, redNo: String, packetType: Int, recordEntry: Boolean = true) {
        // recordEntry defaults to true and is passed unchanged to RedCoinInfoActivity. The
        // single-chat shortcut calls this method with packetType 0.
        Mloger.d("openRedCoinDetail redNo:$redNo packetType:$packetType recordEntry:$recordEntry")
        RedCoinInfoActivity.go(context, redNo, packetType, recordEntry)
    }

    /**
     * 群聊领红包弹窗
     */
    fun goRedCoinGroupOpenDialog(
        context: Activity, groupId: Long, redDetail: BeanGroupRedDetail, listener: PacketRedStatusBack
    ) {
        // Unlike the single-chat dialog info, this one uses type 13 and carries the groupId and
        // the packet type as fixation.
        val mBeanRedDialogInfo = BeanRedDialogInfo(
            type = 13,
            senderId = redDetail.senderId,
            groupId = groupId,
            redId = redDetail.orderNo,
            redStatus = redDetail.statusCode,
            redTitle = redDetail.remark,
            fixation = redDetail.packetType,
            receiverId = redDetail.receiverId,
            receiver = redDetail.receiver,
            receiverHeadImage = redDetail.receiverHeadImage,
            sender = redDetail.sender,
            senderHeadImage = redDetail.senderHeadImage
        )
        RedCoinOpenDialogActivity.go(
            context, mBeanRedDialogInfo, listener
        )
    }

    /**
     * 回调拆红包后的状态，回调后清除监听
     */
    fun setPacketRedStatusBack(data: BeanRedStatusInfo?, sendReceiverMsg: Boolean = false) {
        // The stored listener is called at most once. Null data clears it without calling it, and
        // a second call after any first one finds nothing to notify.
        if (data != null) {
            mPacketRedStatusBack?.suss(data, sendReceiverMsg)
        }
        mPacketRedStatusBack = null
    }

    private fun getRedFail(errMsg: String) {
        // The dismiss runs on the main thread after a 100 ms delay. The toast below does not wait
        // for it and is shown immediately.
        mLaunchJob(mMain) {
            mDelay(100)
            ProgressDialog.getInstance().dismiss()
        }
        ToastUtil.showLong(errMsg)
    }

    /**
     * 选择群聊成员
     */
    internal fun goSelectMemberListAct(context: Fragment, groupId: Long, memberId: String) {
        // Does nothing when the IM cache provider is absent, because of the safe call.
        AroProviderUtils.getInstance().imCache?.selectMembers(context, groupId, memberId)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so all callers share one instance. The callback
         * fields above are shared among them too.
         */
        val instance by lazy { WalletClientV2() }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): WalletClientV2 = instance
    }

    /**
     * 获取联系人信息
     * @param contactId 联系人id
     * @param groupId 群id，单聊时不需要
     */
    fun getContactInfo(contactId: Long, groupId: Long? = null): ContactEntity? {
        // Returns null either when the IM cache provider is absent or when the provider itself
        // returns null. groupId stays null for single chat.
        return AroProviderUtils.getInstance().imCache?.getContactInfo(contactId, groupId)
    }

    /**
     * 支付密码错误（不是5次时）
     */
    fun showPaymentPasswordErrorDialog(activity: FragmentActivity, onCancel: (() -> Unit)? = null) {
        // "Retry" runs only the optional onCancel. "Forget password" opens SetPayPwdActivity with
        // retrieve = true and then finishes the host activity.
        ConfirmCancelDialog()
            .setTitle("支付密码错误")
            .setContent("支付密码错误，请重试")
            .setCancel(string(R.string.red_retry))
            .setConfirm(string(R.string.forget_pwd))
            .setCancelListener {
                onCancel?.invoke()
            }
            .setConfirmListener {
                activity.startActivity<SetPayPwdActivity>("retrieve" to true)
                activity.finish()
            }.show(activity.supportFragmentManager)
    }

    /**
     * 支付密码错误（第5次）
     */
    fun showPaymentPasswordExceedLimitDialog(activity: FragmentActivity) {
        // Only the confirm button has a listener, so close just dismisses the dialog. Confirm
        // opens password retrieval and finishes the host activity.
        ConfirmCancelDialog()
            .setTitle("支付密码错误")
            .setContent("已错误5次，请60分钟后重试，或点击忘记密码进行找回")
            .setCancel(string(R.string.setting_close))
            .setConfirm(string(R.string.forget_pwd))
            .setConfirmListener {
                activity.startActivity<SetPayPwdActivity>("retrieve" to true)
                activity.finish()
            }.show(activity.supportFragmentManager)
    }

    /**
     * 设置支付密码
     */
    fun showSettingPayPwdDialog(activity: FragmentActivity) {
        // Confirm opens SetPayPwdActivity without the retrieve extra, and the host activity stays
        // open.
        ConfirmCancelDialog()
            .setTitle("请先设置支付密码")
            .setContent("您还未设置支付密码，请先设置支付密码")
            .setCancel(string(R.string.txt_cancel))
            .setConfirm(string(R.string.setting_go_to_set))
            .setConfirmListener {
                activity.startActivity<SetPayPwdActivity>()
            }.show(activity.supportFragmentManager)
    }

    /**
     * 余额不足
     */
    fun showBalanceInsufficientDialog(activity: FragmentActivity) {
        // Confirm opens WalletActivity and the host activity stays open. Cancel only closes the
        // dialog.
        ConfirmCancelDialog()
            .setTitle("余额不足")
            .setContent("余额不够发红包，先去充值吧")
            .setCancel(string(R.string.txt_cancel))
            .setConfirm("去充值")
            .setConfirmListener {
                activity.startActivity<WalletActivity>()
            }.show(activity.supportFragmentManager)
    }
}
