/*
 * Lets a logged-in user reset teenager mode with an SMS code sent to their own phone. initUI first
 * calls close() on the activity-scoped TeenagerNavViewModel. It then limits the code field, masks
 * the phone number in the subtitle and wires the verify button. Confirm passes the phone and the
 * typed code to resetTeenager. initEventAndData watches closeTeenager and, once it is true, hides
 * the keyboard and leaves this screen.
 */
package com.jallalia.module.im.ui.teenager.fragment

import android.text.InputFilter
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.hideSoftKeyBoard
import com.jallalia.module.im.ui.teenager.fragment.viewmodel.TeenagerNavViewModel
import com.jallalia.module.im.utils.NumberInputFilter
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.fragment_teenager_forget.*
import org.jetbrains.anko.startActivity

class TeenagerForgetFragment : BaseFragment() {
    /**
     * Scoped to the activity, so closeTeenager and the reset call are shared with the other
     * fragments hosted by that activity.
     */
    private val mViewModel by activityViewModels<TeenagerNavViewModel>()
    /**
     * Set in initTips from the stored user info, falling back to an empty string when there is no
     * user or no cellphone; the same value is masked for display and sent with the code.
     */
    private var mPhone=""
    override fun getContentViewId(): Int = R.layout.fragment_teenager_forget

    override fun initEventAndData() {
        observe(mViewModel.closeTeenager) {
            // The value may be null, so only an explicit true triggers navigation; false and null
            // are ignored.
            if (it==true){
                et_code.hideSoftKeyBoard()
                // Returns to the teenager settings screen and keeps it, since inclusive is false.
                // Opened as the start screen (the forget type), settings is not below it: the page closes.
                if (!findNavController().popBackStack(R.id.home_teenagersettingfragment,false)) {
                    mActivity.finish()
                }
            }
        }
    }

    override fun initUI() {
        super.initUI()
        //重置状态
        mViewModel.close()
        // Pairs NumberInputFilter with a four-character length limit, so at most four characters
        // can be entered.
        val filters = arrayOf(NumberInputFilter(),
            InputFilter.LengthFilter(4))
        et_code.filters = filters
        tvConfirm.setEmptyWithEnabled(et_code)
        initTips()
        initVerify()
        tvConfirm.setOnDebouncedClickListener {
            // Sends the full phone from mPhone, not the masked subtitle text.
            mViewModel.resetTeenager(mPhone,et_code.text.toString())
        }

    }

    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().getUserInfo()
        mPhone = userInfo?.cellphone ?: ""
        val  regionId=userInfo?.regionId
        // Region 86 hides four middle digits, so 12345678901 shows as 123****8901. Other regions
        // hide the first three, so 5551234 shows as ***1234. Numbers too short for the range are
        // shown unmasked.
        homeTvSubtitle.text = if (regionId == "86") {
            getString(R.string.im_very_code_will_send_to_phone, if (mPhone.length >= 7) mPhone.replaceRange(3, 7, "****") else mPhone)
        } else {
            getString(R.string.im_very_code_will_send_to_phone, if (mPhone.length >= 3) mPhone.replaceRange(0, 3, "***") else mPhone)
        }
        // Without a region the button keeps whatever region it already holds.
        if (regionId != null)
            verifyCodeBtn.regionId = regionId
        verifyCodeBtn.limit = mPhone.length
        verifyCodeBtn.setVerifyPhone(mPhone)
    }

    private fun initVerify() {
        verifyCodeBtn.setOnClickListener {
            verifyCodeBtn.setPhone(mPhone)
            verifyCodeBtn.requestPhoneCode(13)
        }

        verifyCodeBtn.setObtainErroListener { code, erroMsg ->
            showErroDialog(code, erroMsg)
        }
        // A null log id means a plain toast. Otherwise a dialog lets the user open the ban detail
        // and appeal.
        verifyCodeBtn.setBannedErrorListener { bannedLogId: Long?, tips: String ->
            if (bannedLogId == null) {
                ToastUtil.showShort(tips)
            } else {
                renderBanned(bannedLogId)
            }
        }
        // After a code is sent, the field is focused and the keyboard is raised so the user can
        // type straight away.
        verifyCodeBtn.setCodeSussListener {
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
    }

    private fun renderBanned(bannedLogId: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
                // Opens the ban detail for this specific log id.
                AccountBannedDetailActivity.go(mActivity, bannedLogId, true)
            }.show(mActivity)
    }


    /**
     * Nothing is shown when erroMsg is empty, even for codes 301 and 302. Those two codes ignore
     * the message and use fixed texts: 302 gives the too-frequent title with the
     * change-login-method text, and confirm leads to ErroReasonActivity.
     */
    private fun showErroDialog(code: Int = 0, erroMsg: String) {
        if (erroMsg.isNotEmpty()) {
            val erroMsg = erroMsg.replace("\n", "")
            when (code) {
                301, 302 -> {
                    var tips = ""
                    when (code) {
                        301 -> tips = getString(com.jallalia.module.login.R.string.login_no_received_reson)
                        302 -> tips = getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method)
                    }

                    ConfirmCancelDialog()
                        .setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                        .setContent(tips)
                        .setCancel(getString(com.jallalia.module.login.R.string.login_close))
                        .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }.show(mActivity)
                }
                else -> {
                    // Any other code shows the message, with newlines removed, as the title of a
                    // one-button dialog that touching outside does not dismiss.
                    ConfirmDialog().setTitle(erroMsg)
                        .setConfirm(getString(com.jallalia.module.login.R.string.txt_ok))
                        .setOutCancel(false).show(fragmentManager)
                }
            }
        }

    }
}
