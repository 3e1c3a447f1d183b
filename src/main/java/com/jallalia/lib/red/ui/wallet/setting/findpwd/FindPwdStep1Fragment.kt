/*
 * Runs the first step of retrieving the pay password: it sends the entered identification text to
 * the server and moves on to step two if it passes. The button calls payPwdCheck on a view model
 * scoped to this fragment. The observer registered in initEventAndData then navigates or toasts on
 * each posted result. Because the view model belongs to this fragment, a new view model starts
 * pwdCheck again at (-1, "").
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.utlis.ToastUtil

class FindPwdStep1Fragment : BaseFragment() {

    private val mViewModel by viewModels<WalletViewModel>()


    override fun getContentViewId(): Int = R.layout.fragment_find_pwd_step1

    override fun initEventAndData() {
        observe(mViewModel.pwdCheck){
            // 200 is the success marker from payPwdCheck. A failure shows the server's message;
            // the initial (-1, "") has none, so it shows nothing.
            if (it.first == 200){
                val action = FindPwdStep1FragmentDirections
                    .actionFindPwdStep1FragmentToFindPwdStep2Fragment()
                findNavController().navigate(action)
            } else if (it.second.isNotEmpty()) {
                ToastUtil.showShort(it.second)
            }
        }
    }

    override fun initUI() {
        super.initUI()
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setEmptyWithEnabled(
            requireView().findViewById<AppCompatEditText>(R.id.et_identify))

        // The debounced listener limits how often repeated taps can send duplicate checks.
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnDebouncedClickListener {
            // Relies on the default checkType of 0, sending the field text as a string even when
            // it is empty.
            mViewModel.payPwdCheck(requireView().findViewById<AppCompatEditText>(R.id.et_identify).text.toString())
        }

    }
}
