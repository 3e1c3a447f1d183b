/*
 * Base screen for creating a group red packet: it reads the group id, member count and a result
 * callback from the fragment arguments, limits the amount, count and title inputs, and starts
 * creation when the create button is tapped. The create path runs subCreateRed, then a server
 * pre-check in checkAndPrepareGroupRed, then the password dialog from inputPayPwd, then
 * createGroupRed, and ends in renderCreateSuss or renderCreateFail. Limits pushed by the wallet
 * config LiveData replace the defaults used by validateAmount and validateRedPacketCount. The
 * isPayRed flag is shared by subCreateRed, onResume and both render methods, while the dialog
 * fields are set by inputPayPwd and cleared by hidePwdInputDialog. Subclasses supply the packet
 * type, their own UI and an extra validation step.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.EventRedSwitch
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.lib.red.utils.RedTitleInputHelper
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.red.widget.NoLeadingZeroInputFilter
import com.jallalia.lib.red.widget.PreciseAmountInputFilter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * 群红包基类，包含群红包的通用功能
 */
@RequiresPresenter(CoinsPresenter::class)
abstract class BaseGroupRedFragment : BaseMVPFragment<CoinsPresenter>() {

    /**
     * Read from "extraId" in onAttach, with 0 as the default, and sent unchanged to both the
     * pre-check and the creation request.
     */
    protected var groupId: Long = 0
    /**
     * Read from "extraValue"; it is the first upper bound checked in validateRedPacketCount, so
     * with the default 0 every positive count is rejected as exceeding the group size.
     */
    protected var memberCount: Int = 0
    /**
     * Converted with toLongOrNull in subCreateRed, so an empty or non-numeric value sends a null
     * receiver id; subclasses can assign it.
     */
    protected var receiverIds: String? = ""
    /**
     * Taken from "extraData" with a safe cast; if that argument is missing or is some other type
     * it stays null, and success then only finishes the activity.
     */
    protected var listener: ((BeanMsgRedPacket) -> Unit)? = null

    /**
     * Password field of the most recent dialog, kept so that the dismiss listener and
     * hidePwdInputDialog can hide the keyboard from it.
     */
    private var mEtPayPwd: SplitEditTextView? = null
    /**
     * Non-null from inputPayPwd until hidePwdInputDialog dismisses and clears it.
     */
    private var mPwdDialog: BaseNiceDialog? = null
    /**
     * Set just before the pre-check starts; if it is still true when the fragment resumes,
     * onResume re-enables the button and dismisses the progress dialog.
     */
    private var isPayRed = false
    
    // 动态获取的红包配置
    private var mGroupPacketMiniCount: Int = 1
    /**
     * Defaults used until the first config arrives; amounts are in yuan and counts are plain
     * numbers of packets.
     */
    private var mGroupPacketMaxCount: Int = 9999
    private var mMinAmountYuan: Double = 0.01
    private var mMaxAmountYuan: Double = 200.00

    /**
     * The base class looks up et_amount, et_number, et_title, tv_create, tv_total and tv_tip by
     * id, so this layout must contain all of them.
     */
    override fun getContentViewId(): Int = R.layout.fragment_create_coins_red_random

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The arguments are dereferenced with !!, so the fragment must be created with a Bundle;
        // keys that are missing fall back to 0.
        groupId = arguments!!.getLong("extraId", 0)
        memberCount = arguments!!.getInt("extraValue", 0)
        listener = arguments!!.get("extraData") as? ((BeanMsgRedPacket) -> Unit)
    }

    override fun onResume() {
        super.onResume()
        // Resets the state a flow left in progress; the button goes back to enabled and the flag
        // is cleared so this runs only once per flow.
        if (isPayRed) {
            requireView().findViewById<TextView>(R.id.tv_create).isEnabled = true
            ProgressDialog.getInstance().dismiss()
            isPayRed = false
        }
    }

    override fun initUI() {
        // 设置金额输入框过滤器
        val amountFilters: Array<InputFilter> = arrayOf(PreciseAmountInputFilter(7, 2))
        requireView().findViewById<EditText>(R.id.et_amount).filters = amountFilters
        
        // 设置红包个数输入框过滤器
        val filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(4),
            NoLeadingZeroInputFilter(false)
        )
        // LengthFilter(4) caps the count text at four digits, so at most 9999, the same as the
        // default maximum count.
        requireView().findViewById<EditText>(R.id.et_number).filters = filters

        // 设置标题输入
        RedTitleInputHelper.setupTitleInput(requireView().findViewById<EditText>(R.id.et_title))

        // Runs after the base filters are installed so that subclasses can add to them or replace
        // them; the button is then enabled.
        setupCustomUI()
        requireView().findViewById<TextView>(R.id.tv_create).isEnabled = true
    }

    override fun initViewClick() {
        // Every create attempt goes through subCreateRed; subclasses add their own handlers in
        // setupCustomClickEvents.
        requireView().findViewById<TextView>(R.id.tv_create).setOnDebouncedClickListener {
            subCreateRed()
        }
        
        setupCustomClickEvents()
    }

    override fun initEventAndData() {
        // 从钱包配置接口获取真实的红包配置信息
        loadGroupWalletConfig()
    }
    
    /**
     * 加载群红包配置信息
     */
    private fun loadGroupWalletConfig() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; each new value
        // overwrites the limits, and validation that runs before the first value uses the
        // defaults.
        WalletInfoUtilsV2.getInstance().walletConfigV2LiveData.observe(viewLifecycleOwner) { beanWalletConfigV2 ->
            if (beanWalletConfigV2 != null) {
                updateGroupAmountLimits(beanWalletConfigV2)
            } else {
                Mloger.e("加载群红包配置信息失败")
            }
        }
    }
    
    /**
     * 更新群红包金额和个数限制配置
     */
    private fun updateGroupAmountLimits(beanWalletConfigV2: BeanWalletConfigV2) {
        // 从配置中获取金额限制 - API返回的是分单位，需要转换为元
        mMinAmountYuan = if (beanWalletConfigV2.groupPacketMiniAmount > 0) {
            // The config holds amounts in fen; for example 50 becomes 0.5 yuan, while 0 or a
            // negative value keeps the default 0.01.
            beanWalletConfigV2.groupPacketMiniAmount / 100.0
        } else 0.01
        
        mMaxAmountYuan = if (beanWalletConfigV2.groupPacketMaxAmount > 0) {
            // Same rule for the maximum: for example 20000 becomes 200.0 yuan, and a non-positive
            // value keeps the 200.00 default.
            beanWalletConfigV2.groupPacketMaxAmount / 100.0
        } else 200.00
        
        // 获取个数限制
        mGroupPacketMiniCount = beanWalletConfigV2.groupPacketMiniCount
        // Unlike the amounts, the counts are copied as received, with no fallback.
        mGroupPacketMaxCount = beanWalletConfigV2.groupPacketMaxCount
        
        Mloger.d("群红包金额限制: 最小=${mMinAmountYuan}元, 最大=${mMaxAmountYuan}元")
        Mloger.d("群红包人数限制: 最小=$mGroupPacketMiniCount 最大=$mGroupPacketMaxCount")
    }

    /**
     * 检查并准备群红包
     */
    private fun checkAndPrepareGroupRed(
        groupId: Long, 
        amount: Int, 
        redNumber: Int, 
        lastRedTitle: String, 
        packetType: Int, 
        receiverId: Long? = null
    ) {
        // Server pre-check. Code 200 opens the password dialog, and any other code goes through
        // the same renderCreateFail handling as a failed creation.
        WalletClientV2.getInstance().checkSendGroupRed(
            amount, groupId, redNumber, packetType
        ) { errorCode, msg ->
            if (errorCode == 200) {
                inputPayPwd(groupId, amount, lastRedTitle, redNumber, packetType, receiverId)
            } else {
                renderCreateFail(groupId, amount, lastRedTitle, redNumber, packetType, receiverId, errorCode, msg)
            }
        }
    }

    /**
     * 创建群红包
     */
    fun createGroupRed(
        groupId: Long, 
        amount: Int, 
        lastRedTitle: String, 
        payPwd: String, 
        redNumber: Int, 
        packetType: Int, 
        receiverId: Long? = null
    ) {
        // Only a non-null success body reaches renderCreateSuss; failures share renderCreateFail
        // with the pre-check, along with all of the parameters needed to retry.
        RedSocketApi.createMoGroupRed(
            amount, lastRedTitle, receiverId, payPwd, groupId, redNumber, packetType
        )
            .setOnSuss { t, msg -> if (t != null) renderCreateSuss(t) }
            .setOnFail { errorCode, msg, _ ->
                renderCreateFail(groupId, amount, lastRedTitle, redNumber, packetType, receiverId, errorCode, msg)
            }
    }

    private fun subCreateRed() {
        // 执行子类自定义验证
        if (!performCustomValidation()) {
            return
        }
        
        val title = requireView().findViewById<EditText>(R.id.et_title).text.toString().trim()
        // A blank title is replaced by the default string resource before the sensitive-word
        // check, so the default text is checked too.
        val lastRedTitle = if (TextUtils.isEmpty(title)) getString(R.string.txt_red_title) else title
        
        if (SensitiveWordManager.getInstance().checkWord(lastRedTitle)) {
            ToastUtil.showShort("祝福语不可包含敏感词")
            return
        }

        val amountStr = requireView().findViewById<EditText>(R.id.et_amount).text.toString()
        // The "¥" sign is stripped, and RedUtils.toRealAmount turns the yuan value into the Int
        // amount that the API calls take.
        val amount = RedUtils.toRealAmount(amountStr.replace("¥", "").toDouble())
        
        val receiverId: Long? = receiverIds?.toLongOrNull()
        
        // Packet type 3 always sends one packet; for other types, count text that cannot be parsed
        // becomes 0.
        val redNumber = if (getRedPacketType() == 3) {
            1 // 类型 3 的红包个数固定为1
        } else {
            requireView().findViewById<EditText>(R.id.et_number).text.toString().toIntOrNull() ?: 0
        }
        
        // Set before the asynchronous check so that onResume or the render methods can restore the
        // button.
        isPayRed = true
        Mloger.d("准备创建红包: groupId=$groupId, amount=$amount, redNumber=$redNumber, lastRedTitle=$lastRedTitle, packetType=${getRedPacketType()}, receiverId=$receiverId")
        
        // 创建红包
        checkAndPrepareGroupRed(groupId, amount, redNumber, lastRedTitle, getRedPacketType(), receiverId)
    }

    /**
     * 输入支付密码
     */
    private fun inputPayPwd(
        groupId: Long, 
        amount: Int, 
        lastRedTitle: String, 
        redNumber: Int, 
        packetType: Int, 
        receiverId: Long?
    ) {
        // Each call builds a new dialog and replaces the stored reference; the retry offered for
        // code 811 calls this again with the same parameters.
        mPwdDialog = NiceDialog()
            .setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener {
                        hidePwdInputDialog()
                        dialog.dismissAllowingStateLoss()
                    }
                    
                    holder.getView<TextView>(R.id.tv_type).text = "红包"
                    // The amount shown is read from tv_total, not from the amount parameter, and
                    // is formatted with two decimals by getRealAmountByTwo.
                    val moneyYuan = RedUtils.toRealAmount(
                        requireView().findViewById<TextView>(R.id.tv_total).text.toString().replace("¥", "").toDouble()
                    )
                    holder.getView<TextView>(R.id.tv_yuan).text = RedUtils.getRealAmountByTwo(moneyYuan)
                    
                    val mEtPassword = holder.getView<SplitEditTextView>(R.id.et_password)
                    mEtPayPwd = mEtPassword
                    mEtPassword.setOnInputListener(object : OnInputListener {
                        override fun onInputFinished(content: String?) {
                            // Each completed non-empty entry sends one creation request with the
                            // password that was typed.
                            if (!TextUtils.isEmpty(content)) {
                                createGroupRed(groupId, amount, lastRedTitle, content!!, redNumber, packetType, receiverId)
                            }
                        }
                    })
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // Focus and the keyboard are requested 200 ms later through the view's message
                    // queue, not at once on resume.
                    view.postDelayed({
                        val mEtPassword = view.findViewById<SplitEditTextView>(R.id.et_password)
                        mEtPassword.requestFocus()
                        KeyBoardUtils.showSoftInput(mEtPassword)
                    }, 200)
                }

                override fun pauseView(view: View?, dialog: BaseNiceDialog) {
                    // The keyboard is hidden before the base pause handling runs.
                    view?.findViewById<SplitEditTextView>(R.id.et_password)?.let { KeyBoardUtils.hideSoftInput(it) }
                    super.pauseView(view, dialog)
                }
            })
            .setOutCancel(false)
            .setShowBottom(true)
            .setOnDismissListener {
                // Hides the keyboard whichever way the dialog is dismissed.
                mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(it) }
            }
        
        // showNow adds the dialog synchronously to childFragmentManager under the tag
        // "InputPayPwd".
        mPwdDialog?.showNow(childFragmentManager, "InputPayPwd")
    }

    /**
     * 渲染创建失败的状态
     */
    private fun renderCreateFail(
        groupId: Long, 
        amount: Int, 
        lastRedTitle: String, 
        redNumber: Int, 
        packetType: Int, 
        receiverId: Long?, 
        errorCode: Int, 
        msg: String
    ) {
        // The button and the flag are reset before the error code is handled, so every failure
        // leaves the screen ready to retry.
        requireView().findViewById<TextView>(R.id.tv_create)?.let {
            it.isEnabled = true
        }
        isPayRed = false
        
        // If the fragment has no activity, no feedback is shown.
        activity?.let { activity ->
            when (errorCode) {
                // Codes 801 and 803 also post EventRedSwitch before showing the server message and
                // closing the screen.
                801, 803 -> {
                    EventBusUtils.post(EventRedSwitch)
                    hidePwdInputDialog()
                    hideSoftInput()
                    ToastUtil.showShort(msg)
                    activity.finish()
                }

                // Balance-insufficient dialog; the screen stays open.
                809 -> { // 余额不足
                    hidePwdInputDialog()
                    hideSoftInput()
                    WalletClientV2.getInstance().showBalanceInsufficientDialog(activity)
                }

                811 -> { // 支付密码错误
                    hidePwdInputDialog()
                    hideSoftInput()
                    // The dialog callback reopens the password entry with the same amount, title,
                    // count, type and receiver.
                    WalletClientV2.getInstance().showPaymentPasswordErrorDialog(activity) {
                        inputPayPwd(groupId, amount, lastRedTitle, redNumber, packetType, receiverId)
                    }
                }

                812 -> { // 支付密码超限
                    hidePwdInputDialog()
                    hideSoftInput()
                    WalletClientV2.getInstance().showPaymentPasswordExceedLimitDialog(activity)
                }

                // Codes 810 and 813 are handled the same way: hide the dialog and keyboard, show
                // the server message, then finish.
                810 -> {
                    hidePwdInputDialog()
                    hideSoftInput()
                    ToastUtil.showShort(msg)
                    activity.finish()
                }

                813 -> {
                    hidePwdInputDialog()
                    hideSoftInput()
                    ToastUtil.showShort(msg)
                    activity.finish()
                }

                else -> { // 其他错误
                    // Only a long toast; unlike the other branches, it does not hide the password
                    // dialog if one is open.
                    ToastUtil.showLong(msg)
                }
            }
        }
    }

    private fun renderCreateSuss(beanRedPacket: BeanCreateRedPacket) {
        // The dialog and keyboard are hidden at once; the rest runs on the button's message queue.
        hidePwdInputDialog()
        hideSoftInput()

        requireView().findViewById<TextView>(R.id.tv_create).post {
            requireView().findViewById<TextView>(R.id.tv_create).isEnabled = true
            isPayRed = false

            Mloger.d("红包创建成功: ${beanRedPacket.orderNo}, 金额: ${beanRedPacket.amount}, 群 id: ${beanRedPacket.groupId} ，当前群 id：$groupId}")

            // The server response is mapped field by field into the message bean passed to the
            // caller's callback.
            listener?.invoke(
                BeanMsgRedPacket(
                    beanRedPacket.groupId,
                    beanRedPacket.orderNo,
                    beanRedPacket.amount,
                    beanRedPacket.status,
                    beanRedPacket.remark,
                    beanRedPacket.receiverId,
                    beanRedPacket.receiver,
                    beanRedPacket.packetType
                )
            )
            
            // The activity is closed after the callback, so the callback runs while the activity
            // still exists.
            activity?.finish()
        }
    }

    /**
     * 隐藏支付密码输入对话框
     */
    fun hidePwdInputDialog() {
        // Does nothing when no dialog is stored, so calling it again is harmless; the stored
        // password field is not cleared.
        mPwdDialog?.let {
            mEtPayPwd?.let { editText ->
                KeyBoardUtils.hideSoftInput(editText)
            }
            it.dismissAllowingStateLoss()
            mPwdDialog = null
        }
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput() {
        // Hides the keyboard through each of the three form fields in turn.
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_amount))
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_title))
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_number))
    }

    // ============= 公共工具方法 =============
    
    /**
     * 处理金额输入变化的通用方法
     */
    protected fun handleAmountChange(amountText: String) {
        // Clears any earlier tip before updating the total shown from the parsed amount.
        showErrorTip("")
        val amount = parseSafeAmount(amountText)
        setTotal(amount)
    }

    /**
     * 设置总金额显示
     */
    protected fun setTotal(value: Double) {
        // The value is formatted by BigDecimalUtils.roundTwo, the same text that inputPayPwd later
        // reads back.
        requireView().findViewById<TextView>(R.id.tv_total).text = BigDecimalUtils.roundTwo(value)
    }

    /**
     * 验证金额是否有效
     */
    protected fun validateAmount(amountText: String): String {
        // Only these literal zero forms get the "not filled" message; for example "0.000" goes on
        // to parsing and is caught by the minimum check.
        if (amountText.isEmpty() || amountText == "0" || amountText == "0.0" || amountText == "0.00") {
            return "未填写金额"
        }
        
        // parseSafeAmount maps anything below 0.01 to 0.0; for example "0.005" becomes 0.0, which
        // is below the default minimum of 0.01, so the minimum tip is returned.
        val amount = parseSafeAmount(amountText)
        
        return when {
            // The minimum is checked before the maximum; an empty result means the amount is
            // valid.
            amount < mMinAmountYuan -> generateMinAmountTip(mMinAmountYuan)
            amount > mMaxAmountYuan -> generateMaxAmountTip(mMaxAmountYuan)
            else -> ""
        }
    }

    /**
     * 显示验证错误提示
     */
    protected fun showErrorTip(errorMessage: String) {
        // An empty message hides the tip view, and any other text is shown in it.
        if (errorMessage.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_tip).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tv_tip).text = errorMessage
            requireView().findViewById<TextView>(R.id.tv_tip).visible()
        }
    }

    /**
     * 验证逻辑 - 群红包个数的最小值和最大值
     * @param countText 红包个数字符串
     * @return 错误信息，如果验证通过则返回空字符串
     */
    fun validateRedPacketCount(countText: String): String {
        // Checks run in order: empty or "0", not an integer, the group size, then the configured
        // minimum and maximum. For example, with memberCount 5 and text "6", the group-size
        // message is returned.
        if (countText.isEmpty() || countText == "0") {
            return "未填写红包个数"
        }

        if (countText.toIntOrNull() == null) {
            return "红包个数格式不正确"
        }
        
        val count = countText.toIntOrNull() ?: 0
        return when {
            count > memberCount -> "红包个数不可超过当前群聊人数"
            count < mGroupPacketMiniCount -> "红包个数不可低于${mGroupPacketMiniCount}个"
            count > mGroupPacketMaxCount -> "红包个数不可超过${mGroupPacketMaxCount}个"
            else -> ""
        }
    }

    private fun generateMinAmountTip(minAmount: Double): String {
        return "单个红包金额不可低于${RedUtils.formatAmountForTip(minAmount)}元"
    }

    private fun generateMaxAmountTip(maxAmount: Double): String {
        return "单个红包金额不可超过${RedUtils.formatAmountForTip(maxAmount)}元"
    }

    /**
     * 安全解析金额
     */
    protected fun parseSafeAmount(amountText: String): Double {
        // Blank text, text that fails to parse (for example "abc") and values under 0.01 all give
        // 0.0.
        return if (amountText.isBlank()) 0.0 else try {
            val value = amountText.toDouble()
            if (value < 0.01) 0.0 else value
        } catch (e: NumberFormatException) {
            0.0
        }
    }

    /**
     * 安全解析数量
     */
    protected fun parseSafeCount(numberText: String): Int {
        // Blank text, text that fails to parse and values that are not positive all give 0; for
        // example "-3" becomes 0.
        return if (numberText.isBlank()) 0 else try {
            val value = numberText.toInt()
            if (value > 0) value else 0
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * 执行子类自定义验证
     */
    protected abstract fun performCustomValidation(): Boolean

    /**
     * 设置自定义UI
     */
    protected abstract fun setupCustomUI()

    /**
     * 设置自定义点击事件
     */
    protected open fun setupCustomClickEvents() {
        // 子类可以重写此方法来添加自定义点击事件
    }

    /**
     * 创建红包
     */
    protected abstract fun createRedPacket()

    /**
     * 获取红包类型
     */
    protected abstract fun getRedPacketType(): Int

    /**
     * 处理Activity结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base handling runs first, then the subclass hook.
        handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * 处理自定义的Activity结果（供子类重写）
     */
    protected open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 子类可以重写此方法来处理特定的Activity结果
    }
}
