/*
 * Second step of the find-password flow: shows the stored phone number masked, lets the user
 * request an SMS code through verifyCodeBtn, and sends that phone with the typed code to
 * setOrResetPayPwdCheck. initUI runs initTips first, which fills mPhone and sets up verifyCodeBtn,
 * then registers the handlers that read mPhone. When setPwdCheck emits true, the fragment moves to
 * step 3. Failed code requests open a rate-limit dialog, a plain message dialog, a toast or a
 * banned-account dialog, depending on what the button reports.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.login.R as LoginR
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.R as SettingR
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils

import kotlinx.android.synthetic.main.fragment_find_pwd_step2.*

import org.jetbrains.anko.startActivity

class FindPwdStep2Fragment : BaseFragment() {
    /**
     * Scoped to this fragment by viewModels(), so the check started by btn_next and the
     * setPwdCheck observer use the same instance.
     */
    private val mViewModel: WalletViewModel by viewModels()

    /**
     * Stays empty when there is no stored user or no cellphone, and that empty value is then sent
     * with code requests and the check.
     */
    private var mPhone: String = ""

    override fun getContentViewId(): Int {
        return R.layout.fragment_find_pwd_step2
    }

    override fun initEventAndData() {
        observe(mViewModel.setPwdCheck) {
            // Only true navigates; false leaves the user on this step to retry.
            if (it) {
                findNavController().navigate(
                    FindPwdStep2FragmentDirections.actionFindPwdStep2FragmentToFindPwdStep3Fragment()
                )
            }
        }
    }

    override fun initUI() {
        super.initUI()

        // Highlights the first connector and the SMS icon of the step header inside layout_step2.
        layout_step2.findViewById<AppCompatImageView>(R.id.iv_step1).setImageResource(R.drawable.ic_wallet_line_selected)
        layout_step2.findViewById<AppCompatImageView>(R.id.iv_sms).setImageResource(R.drawable.ic_wallet_sms_select)
        layout_step2.findViewById<AppCompatTextView>(R.id.sms).setTextColor(ContextCompat.getColor(mActivity, R.color.black))

        setEmptyWithEnabled(btn_next, et_code)

        // Fills mPhone, which the click handlers below read each time they fire.
        initTips()

        initVerify()

        btn_next.setOnDebouncedClickListener {
            mViewModel.setOrResetPayPwdCheck(mPhone, et_code.text.toString())
        }
    }

    private fun initVerify() {

        verifyCodeBtn.setOnClickListener {
            verifyCodeBtn.setPhone(mPhone)
            verifyCodeBtn.requestPhoneCode(11)
        }
        verifyCodeBtn.setObtainErroListener { erroCode, erroMsg ->
            showErroDialog(erroCode, erroMsg)
        }
        // A null payload shows msg as a toast; otherwise the Long payload is passed to
        // renderBanned for the appeal screen.
        verifyCodeBtn.setBannedErrorListener { payload, msg ->
            if (payload == null) {
                ToastUtil.showShort(msg)
            } else {
                renderBanned(payload)
            }
        }
        // After a code is sent, focuses et_code and opens the keyboard so the code can be typed
        // right away.
        verifyCodeBtn.setCodeSussListener {
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
    }

    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().getUserInfo()
        mPhone = userInfo?.cellphone ?: ""
        val regionId = userInfo?.regionId

        // For region "86" a phone of at least 7 characters is masked, e.g. "13812345678" shows as
        // "138****5678". Other regions mask the first three of at least 3. A shorter or empty
        // phone is shown as stored.
        tv_tips.text = if (regionId == "86") {
            //内地手机号
            "验证码将发到${if (mPhone.length >= 7) mPhone.replaceRange(3, 7, "****") else mPhone}"
        } else {
            //国际手机号
            "验证码将发到${if (mPhone.length >= 3) mPhone.replaceRange(0, 3, "***") else mPhone}"
        }

        // A null regionId leaves the button's region unchanged.
        regionId?.let {
            verifyCodeBtn.setRegionId(it)
        }
        // The limit is the stored phone's length, 0 when no phone is stored.
        verifyCodeBtn.setLimit(mPhone.length)
        verifyCodeBtn.setVerifyPhone(mPhone)
    }

    /**
     * Confirm opens the banned-account detail with l; cancel only closes the dialog.
     */
    private fun renderBanned(l: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(SettingR.string.base_login_account_banned))
            .setContent(getString(SettingR.string.base_account_all_banned_login))
            .setCancel(getString(SettingR.string.setting_confrim))
            .setConfirm(getString(SettingR.string.bar_title_appeal_list))
            .setConfirmListener {
                AccountBannedDetailActivity.go(mActivity, l, true)
            }
            .show(mActivity)
    }

    private fun showErroDialog(erroCode: Int = 0, erroMsg: String) {
        // An empty erroMsg shows nothing, even for codes 301 or 302.
        if (erroMsg.isNotEmpty()) {
            val msg = erroMsg.replace("\n", "")
            // Codes 301 and 302 show a rate-limit dialog whose body is the reason for that code;
            // confirm opens ErroReasonActivity. The server message is not shown in this dialog.
            if (erroCode == 301 || erroCode == 302) {
                val reason = when (erroCode) {
                    301 -> {
                        getString(LoginR.string.login_no_received_reson)
                    }
                    302 -> {
                        getString(LoginR.string.login_exceeded_change_login_method)
                    }
                    else -> ""
                }

                ConfirmCancelDialog()
                    .setTitle(getString(LoginR.string.login_verification_code_sent_too_frequently))
                    .setContent(reason)
                    .setCancel(getString(LoginR.string.login_close))
                    .setConfirm(getString(LoginR.string.login_check_the_reason))
                    .setConfirmListener {
                        mActivity.startActivity<ErroReasonActivity>()
                    }
                    .show(mActivity)
            } else {
                // Any other code shows the server message, with newlines removed, as the title of
                // a single-button dialog.
                ConfirmDialog()
                    .setTitle(msg)
                    .setConfirm(getString(LoginR.string.txt_ok))
                    .setOutCancel(false)
                    .show(fragmentManager)
            }
        }
    }
}
