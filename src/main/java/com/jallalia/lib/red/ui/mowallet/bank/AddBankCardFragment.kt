/*
 * Collects a bank name, card number, phone number and SMS code, and submits them to bind a bank
 * card. On a non-null result it tells the activity-scoped BankShareViewModel to refresh, shows a
 * toast and leaves the screen. The bank field is not typed into: tapping it opens a chooser, and
 * the chosen name comes back through the shared bankName, which is cleared when the view is
 * destroyed. The verify-code button is enabled only when the phone field holds a number
 * ValidateUtils accepts, and its error callbacks lead to either a banned-account dialog or a
 * rate-limit dialog. A progress dialog opens before the bind call and closes when the result
 * arrives or the view is destroyed.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ValidateUtils
import kotlinx.android.synthetic.main.fragment_add_bank_card.*
import org.jetbrains.anko.startActivity

//添加银行卡
class AddBankCardFragment : BaseFragment() {
    private val mViewModel: BankViewModel by viewModels()
    /**
     * Activity-scoped, so other fragments of the same activity share it; the chosen bank name
     * arrives through it, and the refresh flag is sent out through it.
     */
    private val mBankShareViewModel: BankShareViewModel by activityViewModels()
    override fun getContentViewId(): Int {
        return R.layout.fragment_add_bank_card
    }

    override fun initEventAndData() {
        // A null result only closes the progress dialog, which leaves the filled form in place for
        // another try.
        observe(mViewModel.bindBankCard) {
            ProgressDialog.getInstance().dismiss()
            if (it != null) {
                mBankShareViewModel.postRefresh(true)
                Toast.makeText(requireActivity(), "银行卡绑定成功", Toast.LENGTH_SHORT).show()
                // popBackStack returns false when nothing is left on the back stack to pop, and
                // finishing the activity then takes the place of going back.
                if (!findNavController().popBackStack()) {
                    mActivity.finish()
                }
            }
        }
        // This holds the name picked on the chooser screen, or an empty string after onDestroyView
        // resets it.
        observe(mBankShareViewModel.bankName) {
            et_bank.setText(it)
        }
    }

    override fun initUI() {
        super.initUI()
        (mActivity as MyBankActivity).setTitle("", R.color.white)
        // Shows the chooser, whose selection returns through the bankName observer above.
        et_bank.setOnDebouncedClickListener {
            findNavController().navigate(AddBankCardFragmentDirections.actionAddBankCardFragmentToChooseBankCardFragment())
        }
        setEmptyWithEnabled(btn_bind, et_bank, et_code, et_phone_number, et_bank_number)
        btn_bind.setOnDebouncedClickListener {
            // The bindBankCard observer or onDestroyView dismisses this shared dialog instance.
            ProgressDialog.getInstance().showPro(mActivity)
            mViewModel.bindBank(
                et_bank.text.toString(),
                et_bank_number.text.toString(),
                et_phone_number.text.toString(),
                et_code.text.toString()
            )
        }
        initNickname()
        initVerify()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the shared progress dialog could stay open after leaving the screen if no
        // bind result had arrived.
        ProgressDialog.getInstance().dismiss()
        KeyboardUtils.hideSoftInput(mActivity)
        // The activity-scoped model outlives this view, so clearing the name makes the next visit
        // start with an empty bank field.
        mBankShareViewModel.postBankName("")
    }


    private fun initNickname() {
    }

    private fun initVerify() {
        // The button starts disabled and is enabled only by the watcher below.
        verifyCodeBtn.setEnabled(false)
        verifyCodeBtn.setTextColor(R.color.gray_b6b7ba)
        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (ValidateUtils.isMobileNum(s.toString())) {
                    verifyCodeBtn.setEnabled(true)
                    verifyCodeBtn.setTextColor(R.color.blue_547DFF)
                    // Limit and verify phone are set again on every edit that still passes
                    // validation.
                    verifyCodeBtn.setLimit(s.toString().length)
                    verifyCodeBtn.setVerifyPhone(s.toString())
                } else {
                    verifyCodeBtn.setTextColor(R.color.gray_b6b7ba)
                    verifyCodeBtn.setEnabled(false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        verifyCodeBtn.setOnClickListener {
            // The phone is read again at click time, so the code is requested for whatever the
            // field holds at that moment.
            verifyCodeBtn.setPhone(et_phone_number.text.toString())
            verifyCodeBtn.requestPhoneCode(12)
        }

        verifyCodeBtn.setObtainErroListener { code, msg ->
            showErroDialog(code = code, erroMsg = msg)
        }
        // A null id means there is no account to appeal, so only the message is shown. Otherwise
        // the dialog offers a way to the ban details.
        verifyCodeBtn.setBannedErrorListener { id, s ->
            if (id == null) {
                ToastUtil.showShort(s)
            } else {
                renderBanned(id)
            }

        }
        // Once a code is sent, focus moves to the code field and the keyboard opens so the user
        // can type the code.
        verifyCodeBtn.setCodeSussListener {
            et_code.setFocusable(true)
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }
    }

    private fun renderBanned(id: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
              // The id from the banned callback is passed to the detail screen.
              AccountBannedDetailActivity.go(mActivity, id, true)
            }.show(mActivity)
    }

    /**
     * An empty message shows nothing at all, even for 301 or 302. Newlines are stripped, and the
     * stripped text is used only as the title of the generic dialog. For example, code 301 shows
     * the rate-limit dialog with the not-received text, while code 500 with the message "a\nb"
     * shows a plain dialog titled "ab".
     */
    private fun showErroDialog(code: Int = 0, erroMsg: String) {
        if (erroMsg.isNotEmpty()) {
            val s = erroMsg.replace("\n", "")
            when (code) {
                301, 302 -> {
                    ConfirmCancelDialog()
                        .setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                        .setContent(
                            when (code) {
                                301 -> {
                                    getString(com.jallalia.module.login.R.string.login_no_received_reson)
                                }
                                302 -> {
                                    getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method)
                                }
                                else -> {
                                    ""
                                }
                            }
                        )
                        .setCancel(getString(com.jallalia.module.login.R.string.login_close))
                        .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }.show(mActivity)
                }
                else -> {
                    // Touching outside does not close it. This dialog goes to the parent fragment
                    // manager, while the other dialogs are shown on the activity.
                    ConfirmDialog().setTitle(s)
                        .setConfirm(getString(com.jallalia.module.login.R.string.txt_ok))
                        .setOutCancel(false)
                        .show(parentFragmentManager)
                }
            }

        }
    }

}
