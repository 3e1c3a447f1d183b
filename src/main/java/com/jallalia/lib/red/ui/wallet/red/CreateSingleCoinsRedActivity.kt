/*
 * Collects an amount and a greeting for a one-to-one red packet, checks them, asks for a payment
 * password and sends the create request, then hands the result back to the caller. Typed amounts
 * pass through an input filter, a text-size switch and a 200 ms debounce before the total display
 * is updated, while limits from the wallet config replace the 0.01 and 200.0 defaults. Tapping
 * create checks the amount against those limits and the greeting for sensitive words, converts the
 * amount, and asks WalletClientV2 whether sending is allowed before opening the password dialog. A
 * finished password entry calls RedSocketApi, and every failure code from either request goes
 * through one handler that re-enables the create button.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.EventRedSwitch
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.showSoftInput
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.anko.startActivity

@RequiresPresenter(CoinsPresenter::class)
class CreateSingleCoinsRedActivity : BaseMVPActivity<CoinsPresenter>() {

    /**
     * Read from the intent extras in initUI and invoked once on success. It is null when the extra
     * is not a function, and then success only finishes the screen.
     */
    private var listener: ((BeanMsgRedPacket) -> Unit)? = null
    /**
     * Receiver id from the intent, used as the uid for the check and create requests and as the
     * chat id of the message passed to the listener.
     */
    private var chatId: Long = 0
    //输入支付密码
    private var mPwdDialog: BaseNiceDialog? = null
    /**
     * Password field of the most recent dialog, kept so its keyboard can be hidden on dismiss. It
     * is reassigned each time the dialog view is converted.
     */
    var mEtPayPwd: SplitEditTextView? = null
    /**
     * True from the start of a create attempt until a success or a handled failure. onResume uses
     * it to re-enable the create button when the screen comes back during an attempt.
     */
    private var isPayRed = false
    
    // 动态配置的金额限制（从服务器获取）
    private var mMinAmountYuan: Double = 0.01  // 默认1分钱
    /**
     * Both limits are in yuan and are compared with the parsed amount. updateAmountLimits
     * overwrites them once the config arrives.
     */
    private var mMaxAmountYuan: Double = 200.0 // 默认200元
    
    override fun getContentViewId(): Int {
        return R.layout.activity_create_coins_red
    }

    override fun initUI() {
        chatId = intent.getExtraId() as Long
        listener = intent.getExtraData() as? ((BeanMsgRedPacket) -> Unit)

        // 为红包金额输入框添加过滤器
        val amountFilters = arrayOf<android.text.InputFilter>(
            com.jallalia.lib.red.widget.PreciseAmountInputFilter(
                maxIntegerDigits = 7, // 7位整数
                maxDecimalDigits = 2   // 2位小数
            )
        )
        findViewById<EditText>(R.id.et_amount).filters = amountFilters

        // The size switch runs on every change, with no delay. Only the debounced value, taken
        // after typing pauses for 200 ms, updates the total. The flow is tied to lifecycleScope,
        // so it stops with the activity.
        findViewById<EditText>(R.id.et_amount).textChangeFlow().onEach {
            if (it.isEmpty()) {
                findViewById<EditText>(R.id.et_amount).textSize = 16f
            } else {
                findViewById<EditText>(R.id.et_amount).textSize = 24f
            }
        }.debounce(200).onEach {
            handleAmountChange(it.toString())
        }.launchIn(lifecycleScope)

        // 使用统一的红包标题输入框设置工具类
        val etTitle = findViewById<EditText>(R.id.et_title)
        com.jallalia.lib.red.utils.RedTitleInputHelper.setupTitleInput(etTitle)
        loadWalletConfig()
        // Hides the keyboard first, then opens NewWalletRedDetailActivity with extraData 1.
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            hideSoftInput()
            startActivity<NewWalletRedDetailActivity>(
                "extraData" to 1,
            )
        }
        findViewById<EditText>(R.id.et_amount).post {
            //在布局完成后显示软键盘
            findViewById<EditText>(R.id.et_amount).showSoftInput()

            findViewById<EditText>(R.id.et_amount).showSoftInput()
        }
        // 确保创建按钮可点击
        findViewById<TextView>(R.id.tv_create).isEnabled = true
    }

    /**
     * 处理金额输入变化
     */
    private fun handleAmountChange(amountStr: String) {
        // Any limit tip from an earlier create attempt is cleared on every edit. Limits are
        // checked only on create, so typing alone never shows a tip.
        showErrorTip("")
        
        // 如果输入框完全为空，总金额为0
        if (amountStr.isBlank()) {
            // 设置总金额为0
            setTotal(0.0)
            return
        }
        
        // 解析输入金额
        val amount = parseSafeAmount(amountStr)

        // 更新总金额
        setTotal(amount)
    }
    
    /**
     * 验证金额是否符合规则
     * @param amountStr 输入的金额字符串
     * @return 如果验证失败返回错误信息，否则返回空字符串
     */
    private fun validateAmount(amountStr: String): String {
        // 检查是否为空
        if (amountStr.isEmpty() || amountStr == "0" || amountStr == "0.0" || amountStr == "0.00") {
            return "未填写金额"
        }
        
        // Text that is not one of the literal zero spellings can still parse to 0.0, for example
        // "0." or "00". That value then fails the minimum check, and with the default 0.01 the
        // minimum tip is shown.
        val amount = parseSafeAmount(amountStr)
        
        // 检查最小金额
        if (amount < mMinAmountYuan) {
            return generateMinAmountTip(mMinAmountYuan)
        }
        
        // 检查最大金额
        if (amount > mMaxAmountYuan) {
            return generateMaxAmountTip(mMaxAmountYuan)
        }
        
        // An empty string means the amount passed. Callers test isNotEmpty on the result.
        return ""
    }
    
    /**
     * 显示错误提示
     */
    private fun showErrorTip(tip: String) {
        if (tip.isEmpty()) {
            findViewById<TextView>(R.id.tv_amount_tip).gone()
        } else {
            findViewById<TextView>(R.id.tv_amount_tip).text = tip
            findViewById<TextView>(R.id.tv_amount_tip).visible()
        }
    }

    /**
     * 安全解析金额字符串
     */
    private fun parseSafeAmount(amountStr: String): Double {
        // Never throws. Any value under 0.01, negatives included, becomes 0.0, and unparsable text
        // such as "." is caught and also gives 0.0.
        return if (amountStr.isBlank()) {
            0.0
        } else {
            try {
                val amount = amountStr.toDouble()
                if (amount < 0.01) return 0.0 else amount
            } catch (e: NumberFormatException) {
                0.0
            }
        }
    }

    /**
     * 生成最小金额提示文本
     */
    private fun generateMinAmountTip(minAmount: Double): String {
        return "单个红包金额不可低于${com.jallalia.lib.red.utils.RedUtils.formatAmountForTip(minAmount)}元"
    }

    /**
     * 生成最大金额提示文本
     */
    private fun generateMaxAmountTip(maxAmount: Double): String {
        return "单个红包金额不可超过${com.jallalia.lib.red.utils.RedUtils.formatAmountForTip(maxAmount)}元"
    }

    /**
     * Shows the rounded total for display only.
     */
    private fun setTotal(amount: Double) {
        findViewById<TextView>(R.id.tv_total).text = BigDecimalUtils.roundTwo(amount)
    }
    
    /**
     * 加载钱包配置，获取动态金额限制
     */
    private fun loadWalletConfig() {
        // Only a non-null config changes the limits, so on failure the current values stay in
        // place. The update is launched on mMain before the fields are written.
        WalletInfoUtilsV2.getInstance().querySingleChatRedConfig { config, _, _ ->
            if (config != null) {
                mLaunchJob(mMain) {
                    updateAmountLimits(config)
                }
            }
        }
    }
    
    /**
     * 更新金额限制
     */
    fun updateAmountLimits(config: BeanWalletConfigV2) {
        // 更新本地缓存的限制值
        mMinAmountYuan = if (config.singlePacketMiniAmount > 0) config.singlePacketMiniAmount / 100.0 else 0.01
        // Config values are divided by 100, so 20000 gives 200.0 yuan and 1 gives 0.01. Zero or
        // negative values fall back to the defaults.
        mMaxAmountYuan = if (config.singlePacketMaxAmount > 0) config.singlePacketMaxAmount / 100.0 else 200.0
        
        
        Mloger.d("单聊红包金额限制: 最小=${mMinAmountYuan}元, 最大=${mMaxAmountYuan}元")
    }

    private fun subCreateRed() {
        // 验证金额
        val amountStr = findViewById<EditText>(R.id.et_amount).text.toString()
        // Validates the raw field text rather than the debounced total, so edits from the last 200
        // ms are included.
        val errorTip = validateAmount(amountStr)
        
        if (errorTip.isNotEmpty()) {
            showErrorTip(errorTip)
            return
        }
        
        var title = findViewById<EditText>(R.id.et_title).text.toString().trim()

        // A blank greeting is replaced by the default string resource before the sensitive word
        // check, so the default text is checked as well.
        if (TextUtils.isEmpty(title)) title = getString(R.string.txt_red_title)
        val bool = SensitiveWordManager.getInstance().checkWord(title)
        if (bool) {
            ToastUtil.showShort("祝福语不可包含敏感词")
            return
        }
        // The amount sent is parsed from the same et_amount text that was validated above.
        val amount =
            com.jallalia.lib.red.utils.RedUtils.toRealAmount(parseSafeAmount(amountStr))
        // Set before the asynchronous check so that onResume can re-enable the create button while
        // the attempt is still running.
        isPayRed = true
        checkAndPrepareSingleRed(chatId, amount, title)
    }

    override fun onResume() {
        super.onResume()
        // Acts only after an attempt has started. The flag is cleared so that later resumes leave
        // the button alone.
        if (isPayRed) {
            // 如果创建按钮被禁用，重新启用它
            findViewById<TextView>(R.id.tv_create).isEnabled = true
            isPayRed = false
        }
    }

    override fun initEventAndData() {

    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.tv_create).setOnDebouncedClickListener {
            subCreateRed()
        }
    }

    /**
     * 检查并准备单聊红包参数，然后弹出密码输入框
     */
    private fun checkAndPrepareSingleRed(
        uid: Long,
        amount: Int,
        title: String
    ) {

        // Code 200 from the pre-check opens the password dialog. Any other code goes to
        // renderCreateFail with the same receiver, amount and greeting, so its exit and retry
        // paths also apply to pre-check failures.
        WalletClientV2.getInstance().checkSendSingleRed(amount) { code, message ->
            when (code) {
                200 -> {
                    inputPayPwd(uid, amount, title)
                }
                else -> {
                    // 当出现错误提示时，允许再次创建包
                    renderCreateFail(uid, amount, title= title, code  = code,message )
                }
            }
        }
    }
    
    /**
     * 创建单聊红包
     */
    fun createSingleRed(uid: Long, number: Int, title: String, password: String) {
        // A success with a null body does nothing, so the password dialog stays open. Failures
        // reach renderCreateFail with their server code.
        RedSocketApi.createSingleRed(number, title, uid, password).setOnSuss { t, msg ->
            t?.let { renderCreateSuss(it) }
        }.setOnFail { code, msg, _ ->
            renderCreateFail(uid, number, title = title, code  = code, msg )
        }
    }


    /**
     * The button is re-enabled and the attempt flag is cleared for every code, before the branch
     * runs.
     */
    private fun renderCreateFail(uid: Long, amount: Int, title: String, code : Int, msg:String) {
        // 允许再次创建红包
        findViewById<TextView>(R.id.tv_create).isEnabled = true
        isPayRed = false
        when (code) {
            // For 801 and 803, an EventRedSwitch event is posted, the server message is shown, and
            // the screen closes without calling the listener.
            801, 803 ->{
                EventBusUtils.post(EventRedSwitch)
                hidePwdInputDialog()
                hideSoftInput()
                ToastUtil.showShort(msg)
                finish()
            }
            809 -> {
                //余额不足
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showBalanceInsufficientDialog(this)
            }
            811 -> {
                //支付密码错误
                hidePwdInputDialog()
                hideSoftInput()
                // The retry callback builds a new password dialog with the same receiver, amount
                // and greeting, so the amount does not need to be entered again.
                WalletClientV2.getInstance().showPaymentPasswordErrorDialog(this) {
                    inputPayPwd(uid, amount, title)
                }
            }
            812 -> {
                //支付密码输入超限
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showPaymentPasswordExceedLimitDialog(this)
            }
            else -> {
                // Other codes only show the message, and an open password dialog stays open.
                ToastUtil.showShort(msg)
            }
        }
    }
    
    /**
     * 弹出密码输入框
     */
    private fun inputPayPwd(uid: Long, amount: Int, title: String) {

        hideSoftInput()

        // A new dialog is built on each call and stored in mPwdDialog so that hidePwdInputDialog
        // can dismiss it. The dismiss listener hides the keyboard for the last stored password
        // field.
        mPwdDialog = NiceDialog().setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener {
                        hidePwdInputDialog()
                        dialog.dismissAllowingStateLoss()
                    }
                    holder.getView<TextView>(R.id.tv_type).text = "红包"
                    // The Int amount is formatted for display by RedUtils.getRealAmountByTwo.
                    holder.getView<TextView>(R.id.tv_yuan).text = com.jallalia.lib.red.utils.RedUtils.getRealAmountByTwo(amount)
                    val etPassword = holder.getView<SplitEditTextView>(R.id.et_password)
                    mEtPayPwd = etPassword
                    etPassword.setOnInputListener(object : OnInputListener {
                        override fun onInputFinished(content: String?) {
                            // Only a non-empty finished entry sends the create request. The dialog
                            // stays up until a success or a handled failure dismisses it.
                            if (content.isNullOrEmpty()) return
                            createSingleRed(uid, amount, title, content)
                        }
                    })
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // Focus and the keyboard are requested 200 ms after resume, not at once, and
                    // the field is looked up again from the resumed view.
                    view.postDelayed({
                        val etPassword = view.findViewById<SplitEditTextView>(R.id.et_password)
                        etPassword.requestFocus()
                        KeyBoardUtils.showSoftInput(etPassword)
                    }, 200)
                }

                override fun pauseView(view: View?, dialog: BaseNiceDialog?) {
                    // The keyboard is hidden from the password field before the base pause runs.
                    view?.findViewById<SplitEditTextView>(R.id.et_password)?.let { KeyBoardUtils.hideSoftInput(it) }
                    super.pauseView(view, dialog)
                }


            }).setOutCancel(false).setShowBottom(true).setOnDismissListener {
                mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(it) }
            }
        mPwdDialog?.showNow(supportFragmentManager, "InputPayPwd")
    }


    private fun renderCreateSuss(beanRedPacket: BeanCreateRedPacket) {
        hidePwdInputDialog()
        hideSoftInput()
        // The flag is cleared here too, and the button is disabled before finish, so no second
        // create can start from this screen.
        isPayRed = false
        // 禁用创建按钮，但保持输入框可编辑
        findViewById<TextView>(R.id.tv_create).isEnabled = false
        // The message combines chatId with the server's order number, amount, status, remark and
        // receiver fields.
        listener?.invoke(
            BeanMsgRedPacket(
                chatId,
                beanRedPacket.orderNo,
                beanRedPacket.amount,
                beanRedPacket.status,
                beanRedPacket.remark,
                beanRedPacket.receiverId,
                beanRedPacket.receiver
            )
        )
        finish()
    }

    override fun onDestroy() {
        hideSoftInput()
        super.onDestroy()
        
        WalletClientV2.getInstance().destroy()
    }

    override fun finish() {
        super.finish()
    }


    private fun hideSoftInput() {
        // Both editable fields are targeted, because the keyboard may belong to either one.
        KeyBoardUtils.hideSoftInput(findViewById<EditText>(R.id.et_amount))
        KeyBoardUtils.hideSoftInput(findViewById<EditText>(R.id.et_title))
    }



    // 隐藏密码输入框
    fun hidePwdInputDialog() {
        // The null check makes repeated calls harmless, for example the close button followed by a
        // failure handler. Clearing the field means the next inputPayPwd starts fresh, while
        // mEtPayPwd keeps the last field.
        if (mPwdDialog != null) {
            mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(it) }
            mPwdDialog?.dismissAllowingStateLoss()
            mPwdDialog = null
        }
    }
}
