/*
 * Runs a money-transfer screen that sends funds either to a chat contact or to a payee reached
 * through a QR link. initUI reads the target from the intent, and initEventAndData asks the
 * presenter for payee info. renderTransferSuccess fills the header and stores mUserTransferInfo,
 * which afterTextChanged then uses to check each typed amount. A confirm click creates the
 * transfer, and createTransferSuccess opens the payment SDK, then polls the status after 5
 * seconds. confirmTransferSuccess or renderMoTransferSuccess notifies WalletClient and opens the
 * status screen. isPayRed is shared by the click, onResume and the failure callbacks to track a
 * payment in progress.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.bottomOutTransition
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.loadAvatar
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanTransfer
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.lib.red.presenter.NewTransferContract
import com.jallalia.lib.red.presenter.NewTransferPresenter
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

import kotlinx.android.synthetic.main.activity_transfer.*
import kotlinx.coroutines.delay

import org.jetbrains.anko.internals.AnkoInternals
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @desc  转账
 */
@Route(path = "/wallet/transfer")
@RequiresPresenter(NewTransferPresenter::class)
class NewTransferActivity : BaseMVPActivity<NewTransferPresenter>(), NewTransferContract.View,
    TextWatcher {

    /**
     * Null when the extra is missing or not a Long; it is force-unwrapped in createTransfer, the
     * contact lookup and both success callbacks.
     */
    private var chatId: Long? = null
    /**
     * Becomes TRANSFER_QR only when a QR link is loaded; renderTransferSuccess uses it to choose
     * between the QR header and the contact header.
     */
    private var mType = 0
    /**
     * Set from the field on each confirm click, then reused by every success callback and the
     * status screen.
     */
    private var mAmount = 0
    private var qrUrl: String? = null
    /**
     * Keeps its default of false when the extra is absent or not a Boolean.
     */
    private var mIsMoTransfer = false
    /**
     * Stays null until renderTransferSuccess; while it is null the confirm click does nothing and
     * afterTextChanged leaves the button disabled.
     */
    private var mUserTransferInfo: BeanUserTransferInfo? = null
    private var loadViewHelper: LoadViewHelper? = null
    private var userNickname: String? = null
    /**
     * True from the confirm click until the payment is resolved or abandoned; onResume uses it to
     * restore the button when the user returns.
     */
    private var isPayRed: Boolean = false


    override fun initUI() {
        // The safe cast gives null for a wrongly typed extra instead of throwing.
        chatId = intent.getExtraId() as? Long
        qrUrl = intent.getExtraUrl() as? String
        mIsMoTransfer = intent.getExtraStatus() as? Boolean ?: mIsMoTransfer
    }

    override fun getContentViewId(): Int = R.layout.activity_transfer

    override fun initEventAndData() {
        setEmptyWithEnabled(bt_confirm, et_amount)
        // Android calls text watchers in the order they were added, so the price watcher runs
        // before this activity's own check.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)
        // With neither a link nor a chat id, no payee info is requested, so the amount check and
        // the confirm action can never proceed.
        if (TextUtils.isEmpty(qrUrl) && chatId == null) return
        loadViewHelper = LoadViewHelper(clt)
        loadViewHelper?.setEmptyVewRes(R.layout.view_transfer_qr_invalid)
        loadViewHelper?.showLoading()
        // A non-empty QR link wins over chatId when both are present.
        if (!TextUtils.isEmpty(qrUrl)) {
            presenter.getQRTransferInfo(qrUrl!!)
            mType = TRANSFER_QR
        } else {
            presenter.getUserInfo(chatId!!)
        }
    }

    override fun initViewClick() {
        super.initViewClick()
        bt_confirm.setOnClickListener {
            // Text that does not parse, such as an empty field, silently ignores the click.
            val amount = et_amount.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            //以“分”为单位
            mAmount = RedUtils.toRealAmount(amount)
            // Skipped entirely while the payee info has not loaded.
            mUserTransferInfo?.run {
                //转账账户不能是自已
                if (userId == UserInfoUtils.getInstance().userId) {
                    ConfirmDialog()
                        .setTitle(getString(R.string.red_cant_pay_to_self))
                        .setConfirmListener {
                            finish()
                        }
                        .show(getMActivity())
                    return@setOnClickListener
                }

                // Set before the request so that onResume and the failure callbacks can reset the
                // button and the progress dialog.
                isPayRed = true
                presenter.createTransfer(chatId!!, mAmount)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the payment app with a payment in progress re-enables the button and
        // drops the dialog; later callbacks drive the rest.
        if (isPayRed) {
            bt_confirm.isEnabled = true
            ProgressDialog.getInstance().dismiss()
            isPayRed = false
        }
    }

    override fun renderTransferSuccess(obj: BeanUserTransferInfo) {
        loadViewHelper?.restore()
        if (mType == TRANSFER_QR) {
            loadAvatar(obj.userIcon, iv_avatar)
            tv_name.text = obj.nickName
            tv_tag.text = getString(R.string.red_pay_amount)
        } else {
            // This branch uses the local contact cache; a null result leaves the avatar and name
            // unset.
            WalletClient.getInstance().getContactInfo(chatId!!)?.run {
                loadAvatar(icon, iv_avatar)
                userNickname = nickName
                tv_name.text = nickName
            }
            cusActionBar.setTitleText(getString(R.string.red_transfer))
            bt_confirm.text = getString(R.string.red_transfer)
            tv_tag.text = getString(R.string.red_transfer_amount)
        }

        // Adds the real name in parentheses, e.g. nickname "A" and real name "B" give "A(B)"; this
        // label is later passed to the status screen.
        tv_name.append(if (TextUtils.isEmpty(obj.realName)) "" else "(${obj.realName})")
        // Stored last, and an amount typed before this point is only checked again on the next
        // edit.
        mUserTransferInfo = obj
    }

    override fun renderQrTransferInvalid() {
        cusActionBar.setTitleText("")
        // Swaps the content for the invalid-QR layout set in initEventAndData.
        loadViewHelper?.showEmpty()
    }

    override fun renderTransferFail(s: String) {
        ToastUtil.showShort(s)
        // Failing to load the payee closes the screen, since nothing can be paid.
        finish()
    }

    override fun createTransferFail(s: String) {
        ProgressDialog.getInstance().dismiss()
        isPayRed = false
        // The error is shown inline and the screen stays open for another try.
        setWarning(s)
    }

    override fun createQRTransferSuccess(data: Long?, time: Long?) {
        ProgressDialog.getInstance().dismiss()
        // A null id dismisses the dialog but leaves the screen open, without notifying anyone.
        if (data != null) {
            mUserTransferInfo?.let {
                WalletClient.getInstance().sendTransferQRPwyNotice(
                    data.toString(),
                    it.userId,
                    it.nickName,
                    it.realName,
                    mAmount,
                    time ?: 0L
                )
            }
            finish()
            val name = RedUtils.showName(mUserTransferInfo?.nickName, mUserTransferInfo?.realName)
            //转账成功
            TransferStatusActivity.go(
                getMActivity(),
                0,
                name,
                mAmount,
                mUserTransferInfo?.userIcon
            )
        }
    }

    override fun createTransferSuccess(data: BeanSX?) {
        // requestId inside the lambda comes from the BeanSX receiver of apply; a null result does
        // nothing.
        data?.apply {
            //调起支付
            WalletClient.getInstance()
                .sendEvoke(getMActivity(), AuthType.TRANSFER, data.token) { success, msg ->
                    if (success) {
                        mLaunchJob(mMain) {
                            //5秒后查询支付状态
                            delay(5 * 1000)
                            // The check runs on the main dispatcher 5 seconds after the SDK
                            // reports success.
                            presenter.confirmPayStatus(requestId)
                        }
                    } else {
                        // A failed or cancelled SDK call ends the payment state and shows the SDK
                        // message, or a default text.
                        isPayRed = false
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showLong(msg ?: string(R.string.red_pay_fail))
                    }
                }
        }
    }

    override fun queryTransferFail(requestId: String, errMsg: String) {
        ProgressDialog.getInstance().dismiss()
        // Cannot be dismissed by tapping outside; retry queries again with the same requestId,
        // while cancel gives up and shows the error inline.
        ConfirmCancelDialog()
            .setTitle(errMsg)
            .setConfirm(getString(R.string.red_retry))
            .setCancelListener {
                isPayRed = false
                setWarning(errMsg)
            }
            .setConfirmListener {
                //再次查询支付状态
                ProgressDialog.getInstance().showPro(getMActivity())
                presenter.confirmPayStatus(requestId)
            }
            .setOutCancel(false)
            .show(getMActivity())

    }

    override fun confirmTransferSuccess(data: BeanSxTransferInfo) {
        ProgressDialog.getInstance().dismiss()
        // The callback receives the request id, the chat id, the payee's real name and the amount;
        // the chatId and mUserTransferInfo unwraps assume both are loaded.
        WalletClient.getInstance().getPacketRedBack()?.createTransferSuccess(
            BeanTransfer(data.requestId, 0, chatId!!, mUserTransferInfo!!.realName, mAmount, true)
        )

        finish()
        //转账成功
        TransferStatusActivity.go(
            getMActivity(),
            0,
            tv_name.text.toString(),
            mAmount
        )
    }

    /**
     * Always makes the view visible, even for an empty string, so afterTextChanged's reset keeps a
     * blank warning visible.
     */
    private fun setWarning(str: String) {
        tv_warning.text = str
        tv_warning.visible()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Returns before the button is touched when the text is null or does not parse, leaving
        // its previous state.
        s ?: return
        val amount = s.toString().toDoubleOrNull() ?: return
        val realAmount = RedUtils.toRealAmount(amount)
        // Disabled first, so every later return or failed check leaves the button off.
        bt_confirm.isEnabled = false
        val leftAmount = mUserTransferInfo ?: return
        val max = leftAmount.height
        val min = leftAmount.low
        val usableAm = leftAmount.usableAm
        setWarning("")
        // Checked in order of upper bound, lower bound, then usableAm, and only the first failing
        // limit is shown; e.g. max 50000, min 1, usableAm 20000 and an amount of 30000 passes the
        // first two but fails the third.
        if (realAmount > max) {
            setWarning("${getString(R.string.red_pay_cant_over, RedUtils.getRealAmountByTwo(max))}")
        } else if (realAmount < min) {
            setWarning("${getString(R.string.red_pay_cant_small_than, RedUtils.getRealAmountByTwo(min))}")
        } else if (realAmount > usableAm) {
            setWarning("${getString(R.string.red_today_only_pay_how, RedUtils.getRealAmountByTwo(usableAm))}")
        } else {
            bt_confirm.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs whenever this screen is destroyed, including after a successful transfer.
        WalletClient.getInstance().destroy()
    }

    override fun finish() {
        super.finish()
        // Applied after every finish, including the ones inside the success callbacks.
        bottomOutTransition()
    }

    //MO转账成功
    override fun renderMoTransferSuccess(orderNo: String) {
        // The keyboard is hidden before leaving so it does not stay up over the status screen.
        KeyBoardUtils.hideSoftInput(this)
        ProgressDialog.getInstance().dismiss()
        WalletClient.getInstance().getPacketRedBack()?.createTransferSuccess(
            BeanTransfer(
                orderNo,
                0,
                chatId!!,
                mUserTransferInfo!!.realName,
                mAmount,
                true,
                isMoTransfer = true
            )
        )

        // The last argument marks this as the MO variant on the status screen.
        finish()
        //转账成功
        TransferStatusActivity.go(
            getMActivity(),
            0,
            tv_name.text.toString(),
            mAmount,
            null,
            true
        )
    }

    override fun renderMoTransferFail(
        receiverId: Long,
        amount: Int,
        code: Int,
        errMsg: String,
    ) {
        // Codes 811 and 812 share a dialog whose confirm opens FindPwdActivity; any other code
        // only shows a toast.
        if (code == 811 || code == 812) {
            val instance = ConfirmCancelDialog()
                .setTitle("支付密码错误")
                .setContent(errMsg)
                .setConfirm("忘记密码")
                .setConfirmListener {
                    AnkoInternals.internalStartActivity(
                        this,
                        FindPwdActivity::class.java,
                        arrayOf()
                    )
                }
            if (code == 811) {
                instance.setCancel("重试")
                    .setCancelListener {
                        // Reopens the password input with the same receiver and amount.
                        inputMoRedPwd(receiverId, amount)
                    }
            } else if (code == 812) {
                instance.setCancel("关闭")
            }
            // Tapping outside cannot dismiss the dialog, so the user must pick one of its buttons.
            instance.setOutCancel(false)
                .show(supportFragmentManager)
        } else {
            ToastUtil.showLong(errMsg)
        }
    }

    override fun inputMoRedPwd(receiverId: Long, amount: Int) {
        // A bottom sheet for the password; its content is bound in convertView, and the keyboard
        // follows resume and pause.
        NiceDialog().setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener {
                        dialog.dismissAllowingStateLoss()
                    }
                    holder.getView<TextView>(R.id.tv_type).text = "转账"
                    val yuan = RedUtils.getRealAmountByTwo(amount)
                    holder.getView<TextView>(R.id.tv_yuan).text = yuan
                    val tvHint = holder.getView<View>(R.id.tv_hint)
                    tvHint.gone()
                    holder.getView<SplitEditTextView>(R.id.et_password)
                        .setOnInputListener(object : OnInputListener {
                            override fun onInputFinished(content: String?) {
                                // An empty result is ignored so the sheet stays open.
                                if (content.isNullOrEmpty()) {
                                    return
                                }
                                // The sheet closes before the request, so a wrong password comes
                                // back through renderMoTransferFail.
                                dialog.dismissAllowingStateLoss()
                                presenter.createMoTransfer(receiverId, amount, content)
                            }
                        })
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // Requests the keyboard 100 ms after resume rather than at once.
                    view.postDelayed({
                        KeyBoardUtils.showSoftInput(view.findViewById<SplitEditTextView>(R.id.et_password))
                    }, 100)
                }

                override fun pauseView(view: View?, dialog: BaseNiceDialog?) {
                    super.pauseView(view, dialog)
                    KeyBoardUtils.hideSoftInput(view?.findViewById<SplitEditTextView>(R.id.et_password))
                }
            })
            .setOutCancel(true)
            .setShowBottom(true)
            .setOnDismissListener {
                // Hides the activity's keyboard however the sheet is closed.
                KeyBoardUtils.hideSoftInput(this)
            }
            .showNow(supportFragmentManager, "InputPayPwd")
    }

    override fun showLoading() {
        // Shows the dialog on the main dispatcher, so the presenter may call this from any thread.
        mLaunch(mMain) {
            ProgressDialog.getInstance()
                .show(getMActivity())
        }
    }

    companion object {
        /**
         * Values for mType; TRANSFER_NORMAL is the starting state and is never assigned
         * explicitly.
         */
        const val TRANSFER_NORMAL = 0//普通转账
        const val TRANSFER_QR = 1//二维码转账
    }
}
