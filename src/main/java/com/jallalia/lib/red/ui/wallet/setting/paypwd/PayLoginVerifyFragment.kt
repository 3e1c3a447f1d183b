/*
 * Asks the user to confirm their login password before setting or recovering the pay password;
 * args.type picks the title and is passed on. Pressing next sends the typed text to
 * WalletViewModel.payPwdCheck, and the reply comes back on pwdCheck as a code and message pair,
 * which initEventAndData observes. Code 200 moves on to the pay password screen, and the not-set
 * status offers a dialog leading to SetPwdActivity. Any other code shows the message. The next
 * button is enabled from a debounced text flow tied to the view lifecycle.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.red.R
import com.jallalia.lib.red.RedCons
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.setting.ui.pwd.SetPwdActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

import kotlinx.android.synthetic.main.fragment_pay_login_verify.*
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class PayLoginVerifyFragment : BaseFragment() {

    private var mPhone = ""
    /**
     * Accepts 8 to 16 characters with at least one digit and at least one non-digit, so "abcd1234"
     * matches while "12345678" does not.
     */
    private val passwordRegex = "^(?=.*[0-9])(?=.*[^0-9]).{8,16}$"
    private val mViewModel by viewModels<WalletViewModel>()
    val args: PayLoginVerifyFragmentArgs by navArgs()

    override fun getContentViewId(): Int {
        return R.layout.fragment_pay_login_verify
    }

    override fun initEventAndData() {
        // it.first is a status code and it.second a message; the branches below compare only the
        // code.
        observe(mViewModel.pwdCheck) {
            when (it.first) {
                200 -> {
                    // Forwards the same type to the pay password screen and pops the current
                    // destination inclusively, so pressing back does not return to this check; if
                    // there is no current destination, id 0 is passed.
                    findNavController().navigate(
                        PayLoginVerifyFragmentDirections.actionPayLoginVerifyFragmentToPayPwdFragment(
                            args.type
                        ),
                        NavOptions.Builder()
                            .setPopUpTo(findNavController().currentDestination?.id ?: 0, true)
                            .build()
                    )
                }
                RedCons.WalletStatus.LOGIN_PASSWORD_NOT_SET -> {
                    KeyBoardUtils.hideSoftInput(et_pwd)
                    // Confirming opens SetPwdActivity from the host activity; if the fragment is
                    // detached, activity is null and nothing opens.
                    ConfirmCancelDialog()
                        .setTitle("请先设置登录密码")
                        .setContent("您还未设置登录密码，请先设置登录密码")
                        .setCancel(string(R.string.txt_cancel))
                        .setConfirm(string(R.string.setting_go_to_set))
                        .setConfirmListener {
                            activity?.startActivity<SetPwdActivity>()
                        }
                        .show(childFragmentManager)

                }
                else -> {
                    KeyBoardUtils.hideSoftInput(et_pwd)
                    // Empty messages produce no toast, so a failure without text only hides the
                    // keyboard.
                    if (it.second.isNotEmpty()) {
                        ToastUtil.showShort(it.second)
                    }
                }
            }
        }
    }

    @OptIn(FlowPreview::class)
    override fun initUI() {
        super.initUI()
        // Only types 0 and 3 set a title here; any other value leaves the title as it is.
        when (args.type) {
            0 -> {
                cusActionBar.setTitleText("设置支付密码")
            }
            3 -> {
                cusActionBar.setTitleText("找回支付密码")
            }
        }

        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)
        btn_next.setOnClickListener {
            // The typed text goes out as is, together with the fixed argument 1; only the length
            // gate below limits when this can be pressed.
            mViewModel.payPwdCheck(
                et_pwd.text.toString(), 1
            )
        }

        initTips()
        // Button state updates 300 ms after typing pauses and needs at least 8 characters, so 7
        // characters keep it disabled; launchIn on viewLifecycleOwner ends collection when the
        // view is destroyed.
        et_pwd.textChangeFlow().debounce(300).onEach {
            btn_next.isEnabled = it.length >= 8
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Returns false for null or empty text and for text that does not match passwordRegex, and
     * true otherwise.
     */
    private fun checkPwd(): Boolean {
        val text = et_pwd.text?.toString() ?: ""
        if (text.isEmpty()) return false
        if (!RegexUtils.isMatch(passwordRegex, text)) return false
        return true
    }

    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        // Falls back to an empty phone number when no user info or cellphone is stored.
        mPhone = userInfo?.cellphone ?: ""
        userInfo?.regionId
    }


}
