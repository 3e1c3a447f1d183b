/*
 * Runs a six-cell password entry that either checks the pay password or unbinds a bank card,
 * depending on `args.type`. Type 0 sends the finished input to `WalletViewModel.payPwdCheck`, and
 * a 200 result navigates to the add-card screen. Type 1 sends `args.bankId` and the input to
 * `BankViewModel.unbindBank`. A true result posts a refresh to the activity-scoped
 * `BankShareViewModel`, shows a toast and pops back. The soft keyboard opens in `initUI` and
 * closes when input finishes and in `onDestroyView`.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

class BindOrUnbindBankFragment : BaseFragment(){

    private val mViewModel: BankViewModel by viewModels()
    private val mWalletViewModel: WalletViewModel by viewModels()
    /**
     * Scoped to the host activity rather than this fragment, so other bank screens in the same
     * activity can observe the refresh posted after an unbind.
     */
    private val mBankShareViewModel: BankShareViewModel by activityViewModels()
    val args: BindOrUnbindBankFragmentArgs  by navArgs()

    override fun getContentViewId(): Int {
        return R.layout.activity_unbind_bank
    }

    override fun initEventAndData() {

        // Only a true value acts; a false result leaves the user here with no message.
        observe(mViewModel.unbindBankCard){
            if(it){
                //通知刷新银行卡信息
                mBankShareViewModel.postRefresh(true)
                Toast.makeText(requireActivity(), "解绑成功",Toast.LENGTH_SHORT).show()
                findNavController().popBackStack()
            }
        }

        observe(mWalletViewModel.pwdCheck){
            // Only code 200 moves on; any other result leaves the user on this screen with the
            // server's message.
            if(it.first == 200  ){

                // 密码校验成功，就跳转到添加银行卡界面
                findNavController().navigate(BindOrUnbindBankFragmentDirections.actionBindOrUnbindBankFragmentToAddBankCardFragment(),
                    navOptions {
                        // Removing this fragment too means pressing back on the add-card screen
                        // skips the password screen.
                        popUpTo(R.id.bindOrUnbindBankFragment)   {
                            inclusive= true
                        }
                    })
            } else if (it.second.isNotEmpty()) {
                // An empty server message shows no toast.
                ToastUtil.showShort(it.second)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the keyboard so it does not stay open after this screen's view is torn down.
        KeyBoardUtils.hideSoftInput(requireView().findViewById<SplitEditTextView>(R.id.et_pwd))
    }
    override fun initUI() {
        super.initUI()
        // Any type other than 0 or 1 sets no title, and finished input then triggers no request.
        when(args.type){
            0 -> {
                // The following cast requires the host to be `MyBankActivity`; any other host
                // throws `ClassCastException`.
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = "添加银行卡"
                (getMActivity() as MyBankActivity).setTitle("", R.color.white)
            }
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = "解绑银行卡"
                (getMActivity() as MyBankActivity).setTitle("", R.color.white)
            }
        }

        KeyBoardUtils.showSoftInput(requireView().findViewById<SplitEditTextView>(R.id.et_pwd))

        requireView().findViewById<SplitEditTextView>(R.id.et_pwd).setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String?) {
                // Null or empty input is ignored, so no request is sent until content is present.
                if (!content.isNullOrEmpty()) {
                    KeyBoardUtils.hideSoftInput(requireView().findViewById<SplitEditTextView>(R.id.et_pwd))
                    // 密码输入完，按类型校验密码或解绑银行卡
                    when(args.type){
                        0 -> {//验证密码
                            mWalletViewModel.payPwdCheck(content)
                        }
                        1 -> {//解绑银行卡
                            // The card to unbind comes from the navigation arguments, not from
                            // this screen.
                            mViewModel.unbindBank(args.bankId,content)
                        }
                    }

                }
            }
        })
    }
}
