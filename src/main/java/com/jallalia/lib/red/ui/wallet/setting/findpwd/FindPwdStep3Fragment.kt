/*
 * Collects a new payment password twice through two split input fields, then submits it. initUI
 * marks the step indicators as selected and starts on the first field. When the first entry
 * completes, it is stored in mFirstPwd and the confirm field replaces it. A matching confirmation
 * that RedUtils.isEasyPassword does not reject goes to setOrResetPayPwd. initEventAndData observes
 * setPwdResult, so a true result shows a toast and finishes the host activity.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.KeyBoardUtils

class FindPwdStep3Fragment : BaseFragment() {

    /**
     * Scoped to this fragment; setOrResetPayPwd is the only request sent from here, and its
     * outcome returns through setPwdResult.
     */
    private val mViewModel by viewModels<WalletViewModel>()

    /**
     * Holds the first entry while the confirm field is shown; it stays empty until the first field
     * completes and is overwritten by each later first entry.
     */
    private var mFirstPwd: String = ""

    override fun getContentViewId(): Int {
        return R.layout.fragment_find_pwd_step3
    }

    override fun initEventAndData() {
        // Only a true result acts; any false emission is ignored and leaves the user on the
        // confirm field.
        observe(mViewModel.setPwdResult) { result ->
            if (result) {
                Toast.makeText(requireActivity(), "支付密码设置成功", Toast.LENGTH_SHORT).show()
                // Finishes the whole host activity, not only this fragment.
                mActivity.finish()
            }
        }
    }

    override fun initUI() {
        super.initUI()

        requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请设置新密码"
        // Every indicator inside layout_step3 is set to its selected icon or black text, showing
        // all steps as reached.
        requireView().findViewById<View>(R.id.layout_step3).apply {
            findViewById<AppCompatImageView>(R.id.iv_step1).setImageResource(R.drawable.ic_wallet_line_selected)
            findViewById<AppCompatImageView>(R.id.iv_sms).setImageResource(R.drawable.ic_wallet_sms_select)
            findViewById<AppCompatImageView>(R.id.iv_step2).setImageResource(R.drawable.ic_wallet_line_selected)
            findViewById<AppCompatImageView>(R.id.iv_pwd).setImageResource(R.drawable.ic_wallet_pwd_selected)
            findViewById<AppCompatTextView>(R.id.sms).setTextColor(ContextCompat.getColor(mActivity, R.color.black))
            findViewById<AppCompatTextView>(R.id.tv_pwd).setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        }

        setPwd()
    }

    private fun setPwd() {
        // The keyboard opens on the first field as soon as the UI is built.
        KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_pwd))
        requireView().findViewById<SplitEditTextView>(R.id.et_pwd).setOnInputListener(object :
            OnInputListener {
            override fun onInputFinished(content: String) {
                // An empty completion is ignored, so the field swap happens only with real input.
                if (!content.isNullOrEmpty()) {
                    mFirstPwd = content
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请再次确认新密码"
                    // Cleared before hiding so that, if an easy password sends the user back, this
                    // field starts empty.
                    requireView().findViewById<SplitEditTextView>(R.id.et_pwd).setText("")
                    requireView().findViewById<SplitEditTextView>(R.id.et_pwd).gone()
                    requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).visible()
                    KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_confirm_pwd))
                }
            }
        })

        requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd)
            .setOnInputListener(object : OnInputListener {
                override fun onInputFinished(content: String) {
                    if (!content.isNullOrEmpty()) {
                        // For example, first 1357 and confirm 1358 give the mismatch toast, while
                        // 1357 and 1357 go on to the easy-password check.
                        if (mFirstPwd == content) {
                            // Too simple a password sends the user back to the first input
                            if (RedUtils.isEasyPassword(mFirstPwd)) {
                                requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请设置新密码"
                                requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).setText("")
                                requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).gone()
                                requireView().findViewById<SplitEditTextView>(R.id.et_pwd).visible()
                                KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_pwd))
                                Toast.makeText(requireActivity(), "密码过于简单，不可为连续数字或重复数字", Toast.LENGTH_SHORT).show()
                            } else {
                                // The content equals mFirstPwd here; success is reported
                                // asynchronously through setPwdResult.
                                mViewModel.setOrResetPayPwd(content)
                            }
                        } else {
                            // Only a toast: the confirm field keeps its text and the first field
                            // stays hidden, so the next attempt is compared against the same
                            // mFirstPwd.
                            Toast.makeText(requireActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            })
    }

}
