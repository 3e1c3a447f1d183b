/*
 * Gates the wallet, red-packet and transfer features on a cached wallet state, as a single lazily
 * created instance. There are two wallets: the one cached in WalletInfoUtils and the "mo" wallet
 * cached in JrWalletInfoUtils. Public entry points call isInit or isMoWalletInit, which use cached
 * data or fetch it through RedSocketApi. They then branch on walletStatus through isSeqWallet or
 * checkIsChangeWalletInit to show a prompt, open a screen, refetch or go ahead. Shared state is
 * the notice callback set by initWallet, the red-status listener kept while an open dialog runs,
 * and the evoke callback set by sendEvoke; reset clears the first and last along with the cached
 * wallet data.
 */
package com.jallalia.lib.red

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.auth.http.AuthFaceApi
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.interface_.EvokeCallBack
import com.jallalia.lib.red.ui.wallet.AuthWalletActivity
import com.jallalia.lib.red.ui.wallet.UserWalletActivity
import com.jallalia.lib.red.ui.wallet.red.NewCoinsOpenDialogActivity
import com.jallalia.lib.red.ui.wallet.red.NewGroupCoinsRedInfoActivity
import com.jallalia.lib.red.ui.wallet.red.NewSingleCoinsRedInfoActivity
import com.jallalia.lib.red.ui.wallet.red.SingleCoinsRedInfoActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds mutable callbacks and listener state, so every caller shares the fields below through one
 * instance.
 */
class WalletClient {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still build only one
         * WalletClient.
         */
        val instance: WalletClient by lazy {
            WalletClient()
        }
        // Callers also write getInstance(); the JVM name keeps it apart from the getter of instance.
        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): WalletClient = instance
    }

    /**
     * Stores the receiver that sendTransferNotice and sendTransferQRPwyNotice forward to; until
     * this is called, those notices are silently dropped.
     */
    fun initWallet(back: IPacketRedResBack) {
        mPacketRedResBack = back
    }

    /**
     * Also unregisters the same lazily built listenerAdapter that sendEvoke added, so a later
     * sendEvoke registers it again from a clean state.
     */
    fun reset() {
        WalletInfoUtils.getInstance().clearWalletData()
        mPacketRedResBack = null
        WalletPay.clearWalletCache()
        WalletPay.removeOnEvokeResultListener(listenerAdapter)
        mEvokeCallBack = null
    }

    /**
     * Written only by sendEvoke and cleared by reset; other code can read it but cannot replace
     * it.
     */
    var mEvokeCallBack: EvokeCallBack? = null
        private set

    /**
     * With cached wallet data, res runs at once with true's toInt value; otherwise init fetches
     * first. Callers here ignore the Int and read walletStatus instead.
     */
    private fun isInit(context: Context, res: (Int) -> Unit) {
        if (WalletInfoUtils.getInstance().sXWalletData != null) {
            res(true.toInt())
        } else {
            init(context, res)
        }
    }

    /**
     * Same cached-or-fetch rule as isInit, but for the mo wallet held by JrWalletInfoUtils.
     */
    private fun isMoWalletInit(context: Context, res: (Int) -> Unit) {
        if (JrWalletInfoUtils.getInstance().getWalletData() != null) {
            res(true.toInt())
        } else {
            initMoWallet(context, res)
        }
    }

    /**
     * When logged out, res gets false's toInt value and no request is sent; otherwise the result
     * arrives only through the success or failure callbacks.
     */
    fun init(context: Context, res: ((Int) -> Unit)? = null) {
        if (!UserInfoUtils.getInstance().isLogin()) {
            res?.invoke(false.toInt())
            return
        }
        RedSocketApi
                .sxWalletInfo()
                .setOnFail { code, msg, data ->
                    ProgressDialog.getInstance().dismiss()
                    // 201 and 401 are stored for the open-wallet and real-name prompts; any other
                    // failure leaves status 0, which isSeqWallet and checkIsChangeWalletInit treat
                    // as a network error and fetch again.
                    InitWalletFailCallback(res)(code, msg, data)
                }
                // records the wallet and its status (200, or 1 when it needs the upgrade) that isSeqWallet reads
                .setOnSuss(InitWalletSuccessCallback(res))

    }

    fun initMoWallet(context: Context, res: ((Int) -> Unit)? = null) {
        if (!UserInfoUtils.getInstance().isLogin()) {
            res?.invoke(false.toInt())
            return
        }
        //未开通
        JrWalletInfoUtils.getInstance().walletStatus = 201
        RedSocketApi
                .moWalletInfo()
                .setOnFail { code, msg, data ->
                    ProgressDialog.getInstance().dismiss()
                    InitMoWalletFailCallback(res)(code, msg, data)
                }
                .setOnSuss { wallter, _ ->
                    wallter?.let { JrWalletInfoUtils.getInstance().recordWalletData(it) }
                    res?.invoke(true.toInt())
                }

    }

    /**
     * Uses isSeqWallet with isDialog false: 401 or 201 opens AuthWalletActivity, 0 refetches, and
     * 1 passes through. For example, status 1 shows the updating progress, runs updateWallet, and
     * opens the wallet only when that succeeds.
     */
    fun openUserWallet(context: Context) {
        isInit(context) {
            if (isSeqWallet(context, false)) {
                if (WalletInfoUtils.getInstance().walletStatus == 1) {
                    ProgressDialog.getInstance().setContent(context.getString(R.string.red_mo_wallet_updating)).showPro(context)
                    updateWallet { suss: Boolean, msg: String ->
                        ProgressDialog.getInstance().dismiss()
                        if (suss) {
                            // Set locally so later checks treat the wallet as usable without
                            // waiting for another fetch.
                            WalletInfoUtils.getInstance().walletStatus = 200
                            AnkoInternals.internalStartActivity(context, UserWalletActivity::class.java, emptyArray())
                        } else {
                            ToastUtil.showLong(msg)
                        }
                    }
                } else {
                    AnkoInternals.internalStartActivity(context, UserWalletActivity::class.java, emptyArray())
                }
            }
        }
    }

    /**
     * Like the dialog mode of isSeqWallet, but 201 gets its own not-opened dialog. block runs only
     * in the final branch, for example for status 200.
     */
    fun checkIsChangeWalletInit(context: Context, block: (() -> Unit)? = null) {
        isInit(context) {
            val type = WalletInfoUtils.getInstance().walletStatus
            when (type) {
                201 -> { //去开通钱包
                    (ActivityUtils.getTopActivity() as? FragmentActivity)?.run {
                        ConfirmCancelDialog()
                                .setTitle("您还未开通零钱")
                                .setContent("请到【我】的页面，点击【零钱】栏目进行开通")
                                .setConfirm("去开通")
                                .setConfirmListener {}
                                .show(supportFragmentManager)
                    }
                }
                // Only 401 selects the real-name title, content and button; status 1 selects the
                // update texts.
                401, 1 -> { //去认证、升级
                    goUpgradeWallet(context,
                        context.getString(if (type == 401)
                            R.string.red_no_realname_auth_tip
                        else
                            R.string.red_account_update_tip),
                        context.getString(if (type == 401)
                            R.string.red_plz_go_auth_in_me
                        else
                            R.string.red_account_need_update),
                        context.getString(if (type == 401)
                            R.string.red_go_realname
                        else
                            R.string.red_go_update))
                }
                // The refetch passes no callback, so block is not run this time; the caller has to
                // call again after the new status arrives.
                0 -> {

                    ToastUtil.showLong(HttpCons.ERROR_NET)
                    init(context)

                }
                else -> { //钱包可用
                    block?.invoke()
                }
            }
        }
    }

    /**
     * Every status other than 200 returns without any prompt or callback.
     */
    fun checkIsMoWalletInit(context: Context, onInit: (() -> Unit)? = null) {
        isMoWalletInit(context) {

            val walletStatus = JrWalletInfoUtils.getInstance().walletStatus
            if (walletStatus == 200) {
                onInit?.invoke()
            }
        }
    }

    /**
     * A response without a body passes -1 to onNext; on failure MoWalletConfigErrorHandler handles
     * it and onNext is not called.
     */
    fun checkMoWalletConfig(type: Int, onNext: ((Int) -> Unit)? = null) {
        RedSocketApi
            .queryMoWalletConfig(type)
            .setOnSuss { json, _ ->
                onNext?.invoke(json?.dayCount ?: -1)
            }
            .setOnFail(MoWalletConfigErrorHandler)
    }

    /**
     * Limits are stored before onNext runs, so the continuation reads fresh values; missing fields
     * are stored as 0.0.
     */
    fun checkSendMoTransfer(amount: Int, onNext: (() -> Unit)? = null) {
        RedSocketApi.checkSendMoTransfer(amount)
            .setOnSuss { limits, _ ->
                JrWalletInfoUtils.getInstance().setMoLimits(limits?.mDayLimit ?: 0.0, limits?.mUsedLimits ?: 0.0, limits?.mRenLimits ?: 0.0)
                onNext?.invoke()
            }
            .setOnFail(SendMoTransferErrorHandler)
    }

    /**
     * Does nothing when there is no user id. A failure marks the mo face info false and skips
     * block; success stores the face info, marks it true, then runs block.
     */
    fun authFace(fromMoWallet: Boolean = false, block: (() -> Unit)? = null) {
        UserInfoUtils.getInstance().getUserId()?.let { userId ->
            AuthFaceApi.getAuthFaceInfo(userId.toString(), null, null, fromMoWallet)
                .subscribeRes(
                    { _, _, _ ->
                        JrWalletInfoUtils.getInstance().setMoFaceInfo(false)
                    },
                    { faceInfo ->
                        UserInfoUtils.getInstance().setFaceInfo(faceInfo)
                        JrWalletInfoUtils.getInstance().setMoFaceInfo(true)
                        block?.invoke()
                    })
        }
    }

    fun updateWallet(back: (Boolean, String) -> Unit) {
        RedSocketApi
                .sxUpdateWallet()
                .setOnFail { _, msg, _ ->
                    back(false, msg.toString())
                }
                .setOnSuss { bean, _ ->
                    bean?.let { WalletInfoUtils.getInstance().recordSXWalletData(it) }
                    back(true, "")
                }
    }

    /**
     * Returns whether the caller may go on. In dialog mode 401, 201 and 1 all show the upgrade
     * dialog and return false, and 201 gets the update texts. Otherwise 1 returns true so the
     * caller handles the upgrade, while 401 and 201 open AuthWalletActivity. Status 0 toasts,
     * refetches and returns false; any other status, such as 200, returns true.
     */
    private fun isSeqWallet(context: Context, isDialog: Boolean = true): Boolean {
        return when (val type = WalletInfoUtils.getInstance().walletStatus) {
            401, 201, 1 -> { //去认证、升级
                if (isDialog) {
                    goUpgradeWallet(context,
                        context.getString(if (type == 401)
                            R.string.red_no_realname_auth_tip
                        else
                            R.string.red_account_update_tip),
                        context.getString(if (type == 401)
                            R.string.red_plz_go_auth_in_me
                        else
                            R.string.red_account_need_update),
                        context.getString(if (type == 401)
                            R.string.red_go_realname
                        else
                            R.string.red_go_update))
                    false
                } else {
                    if (type == 1) {
                        true
                    } else {
                        AnkoInternals.internalStartActivity(context, AuthWalletActivity::class.java, emptyArray())
                        false
                    }
                }
            }

            0 -> {
                ToastUtil.showLong(HttpCons.ERROR_NET)
                init(context)
                false
            }

            else -> {
                true
            }
        }
    }

    private fun goUpgradeWallet(
            context: Context,
            title: String,
            content: String,
            confirm: String,
    ) {
        // Confirm leads to UpgradeWalletNavigation; this uses the show overload that takes a
        // Context rather than a fragment manager.
        ConfirmCancelDialog()
                .setTitle(title)
                .setContent(content)
                .setConfirm(confirm)
                .setConfirmListener(UpgradeWalletNavigation)
                .show(context)
    }

    /**
     * Set by initWallet, cleared by reset, read through getPacketRedBack.
     */
    private var mPacketRedResBack: IPacketRedResBack? = null

    fun getPacketRedBack(): IPacketRedResBack? {
        return mPacketRedResBack
    }
    /**
     * Holds the listener only while a new red-packet dialog is open; it is set in
     * nextOpenGroupRed.
     */
    private var mPacketRedStatusBack: PacketRedStatusBack? = null

    /**
     * The listener is delivered to at most once: it is cleared after every call, so null data or a
     * second call drops it without notifying.
     */
    fun setPacketRedStatusBack(data: BeanRedStatusInfo?) {
        if (data != null) mPacketRedStatusBack?.suss(data)
        mPacketRedStatusBack = null
    }

    /**
     * An empty redNo stops after the wallet check. A known status of 2 opens the detail screen
     * without a query; otherwise a progress dialog shows while the status is queried. redNo must
     * be numeric because toLong parses it.
     */
    fun openGroupRed(context: Activity, redNo: String, redStatus: Int?, redTitle: String, fixation: Int, senderId: Long, groupId: Long, listener: PacketRedStatusBack, isNew: Boolean) {
        isInit(context) {
            if (isSeqWallet(context)) {
                if (TextUtils.isEmpty(redNo)) return@isInit
                if (redStatus != null && redStatus == 2) {
                    openGroupRedDetail(context, groupId, redNo, fixation, isNew)
                    return@isInit
                }

                ProgressDialog.getInstance().showPro(context)

                if (isNew) {
                    RedSocketApi.sxCoinsRedStatusQuery(redNo.toLong(), groupId, RedUtils.toRedSubType(fixation))
                        .setOnFail { _, msg, _ ->
                            getRedFail(msg.toString())
                        }
                        .setOnSuss { status, _ ->
                            nextOpenGroupRed(status?.status, listener, redNo, context, groupId, fixation, senderId, redTitle, isNew)
                        }
                } else {
                    RedSocketApi
                            .lookRedStatus(redNo.toLong(), 13, groupId)
                            .setOnSuss { status, _ ->
                                nextOpenGroupRed(status, listener, redNo, context, groupId, fixation, senderId, redTitle, isNew)
                            }
                            .setOnFail { _, msg, _ ->
                                getRedFail(msg.toString())
                            }
                }
            }
        }
    }

    /**
     * Dismisses the progress first. A null status ends here, while any other status goes to the
     * listener with only redNo and the status filled in. Example: status 2 opens the detail
     * screen; status 1 with isNew true stores the listener and opens NewCoinsOpenDialogActivity.
     */
    internal fun nextOpenGroupRed(redStatus: Int?, listener: PacketRedStatusBack, redNo: String, context: Activity, groupId: Long, fixation: Int, senderId: Long, redTitle: String, isNew: Boolean) {
        ProgressDialog.getInstance().dismiss()
        if (redStatus != null) {
            listener.suss(BeanRedStatusInfo(redNo, 0, 0, redStatus, false, 0, 0, 0, 0))
            if (redStatus == 2) {
                openGroupRedDetail(context, groupId, redNo, fixation, isNew)
            } else {
                val info = BeanRedDialogInfo(13, senderId, groupId, redNo, redStatus, redTitle, fixation)
                if (isNew) {
                    mPacketRedStatusBack = listener
                    NewCoinsOpenDialogActivity.go(context, info, listener)
                }
            }
        }
    }

    /**
     * The dismissal is launched through mLaunchJob on mMain, while the toast is shown directly.
     */
    internal fun getRedFail(errMsg: String) {
        mLaunchJob(mMain) {
            ProgressDialog.getInstance().dismiss()
        }
        ToastUtil.showLong(errMsg)
    }

    /**
     * The wallet check may show a prompt instead of opening either screen; isNew picks the screen,
     * and the new one gets 0 as its second argument.
     */
    fun openSingleRedDetail(context: Activity, redNo: String, isNew: Boolean = false, tradeRecordId: String?=null) {
        isInit(context) {
            if (isSeqWallet(context)) { //校验钱包状态
                if (isNew) {
                    NewSingleCoinsRedInfoActivity.go(context, redNo, 0)
                } else {
                    SingleCoinsRedInfoActivity.go(context, redNo)
                }
            }
        }
    }

    /**
     * The wallet check runs first, so with isNew false a prompt may still appear but no screen
     * opens.
     */
    fun openGroupRedDetail(context: Activity, groupId: Long, redNo: String, fixation: Int?, isNew: Boolean = false, tradeRecordId: String?=null) {
        isInit(context) {
            if (isSeqWallet(context) && isNew) //校验钱包状态
                NewGroupCoinsRedInfoActivity.go(context, groupId, redNo, fixation, tradeRecordId)
        }
    }

    /**
     * Returns null when the IM cache provider is not available.
     */
    fun getContactName(contactId: Long): String? {
        return AroProviderUtils.getInstance().getIMCache()?.getContactName(contactId)
    }

    fun getContactInfo(contactId: Long, groupId: Long? = null): ContactEntity? {
        return AroProviderUtils.getInstance().getIMCache()?.getContactInfo(contactId, groupId)
    }

    /**
     * Example: name "nick" and realName "real" give "nick（real）". An empty realName gives just
     * "nick", and an unknown name with realName "real" gives "（real）".
     */
    fun getContactNickAndRealName(contactId: Long, realName: String?): String {
        return "${getContactName(contactId) ?: ""}${if (TextUtils.isEmpty(realName)) "" else "（$realName）"}"
    }

    /**
     * Forwards to the receiver from initWallet; it is dropped when none is set.
     */
    fun sendTransferNotice(sId: Long, no: String, status: Int, rName: String, amount: Int, isNew: Boolean = false, isNeedSend: Boolean = true, isMoTransfer: Boolean = false) {
        getPacketRedBack()?.let {
            it.onTransferGetOrRef(sId, no, status, rName, amount, isNew, isNeedSend, isMoTransfer)
        }
    }

    /**
     * Also forwards only when initWallet has set a receiver.
     */
    fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long) {
        getPacketRedBack()?.let {
            it.sendTransferQRPwyNotice(no, rId, rNickName, rRealName, amount, createTime)
        }
    }

    /**
     * On success, a wallet whose upgrade is 0 is upgraded at once and the upgrade's result is
     * reported with an empty message. A null wallet or any other upgrade value reports success
     * with the open-success text.
     */
    fun createWallet(context: Context, realName: String? = null, idCard: String? = null, res: ((Boolean, String) -> Unit)?) {
        RedSocketApi
                .sxWalletCreate(realName, idCard)
                .setOnFail { _, msg, _ -> res?.invoke(false, msg.toString()) }
                .setOnSuss { wallter, msg ->
                    if (wallter != null && wallter.upgrade == 0) {
                        updateWallet { suss, msg ->
                            if (suss) {
                                res?.invoke(true, "")
                            } else {
                                res?.invoke(false, msg)
                            }
                        }
                    } else {
                        res?.invoke(true, context.getString(R.string.red_wallet_open_suss))
                    }
                }
    }

    /**
     * initMoWallet is started but not awaited, so res may run before the mo wallet data is
     * recorded.
     */
    fun createMoWallet(context: Context, res: ((Boolean, String) -> Unit)?) {
        RedSocketApi
                .moWalletCreate()
                .setOnFail { _, msg, _ -> res?.invoke(false, msg.toString()) }
                .setOnSuss { base, msg ->
                    initMoWallet(context)
                    res?.invoke(true, context.getString(R.string.red_wallet_open_suss))
                }
    }

    fun destroy() {

    }

    /**
     * Built lazily once, so sendEvoke adds and reset removes the same instance.
     */
    private val listenerAdapter: OnEvokeResultListenerAdapter by lazy {
        OnEvokeResultListenerAdapter()
    }

    /**
     * The callback is stored before the listener is added and the SDK is evoked. The wallet data
     * must already be loaded, for example through isInit, because walletId!! throws otherwise.
     */
    fun sendEvoke(activity: Activity, name: AuthType, token: String, callBack: ((Boolean, String?) -> Unit)? = null) {
        Mloger.d("sendEvoke sdk name:$name")
        mEvokeCallBack = EvokeCallBack(name, callBack)
        WalletPay.addOnEvokeResultListener(listenerAdapter)
        val walletId: String? = WalletInfoUtils.getInstance().sXWalletData?.walletId
        WalletPay.evoke("MERCHANT_ID_PLACEHOLDER", walletId!!, token, name)
    }

    /**
     * Without wallet data this does nothing. Only a "delResult" entry equal to true counts as
     * deleted; a missing key or any other value shows the failure toast.
     */
    fun deleteCer(context: Context) {
        val sxWalletInfo = WalletInfoUtils.getInstance().sXWalletData
        when (sxWalletInfo) {
            null -> {
            }
            else -> {
                val result = WalletPay.deleteCert("MERCHANT_ID_PLACEHOLDER", sxWalletInfo.walletId)
                if (result["delResult"] == true) {
                    ToastUtil.showLong(context.getString(R.string.txt_del_suss))
                } else {
                    ToastUtil.showLong(context.getString(R.string.txt_del_fail))
                }
            }
        }
    }
}
