/*
 * Fragment that sends text typed into et_input to SecretConversationPresenter for checking. It
 * creates the presenter in initUI, attaches itself as the view and starts it there, and releases
 * it in onDestroy. renderCheckSuccess, the contract's success callback, hides the keyboard and
 * asks a hosting SecretConversationActivity to re-check its view state.
 */
package com.jallalia.module.im.ui.secret

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.fragment_check_kouling.*

class CheckKoulingFragment : BaseFragment(), SecretConversationContract.View {

    // Set in initUI; any use before that throws UninitializedPropertyAccessException.
    private lateinit var mSecretConversationPresenter: SecretConversationPresenter

    override fun initUI() {
        super.initUI()

        mSecretConversationPresenter = SecretConversationPresenter()
        mSecretConversationPresenter.attachView(this)
        mSecretConversationPresenter.onCreated()
    }

    override fun getContentViewId(): Int = R.layout.fragment_check_kouling

    override fun initViewClick() {

    }

    override fun initEventAndData() {
        tv_forgot_kouling.setOnClickListener {
            // Clearing the field fires afterTextChanged with empty text, which the length check
            // ignores, so no check is sent for it.
            et_input.setText("")
            AroUtils.goModifyPassword(activity!!,10)
        }

        et_input.requestFocus()

        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val num = s.toString()
                    // Example: typing 1, 2, 3 sends nothing for "1" or "12", then sends "123";
                    // every later edit that leaves three or more characters sends the whole text
                    // again.
                    if (!TextUtils.isEmpty(num) && num.length >= 3) {
                        mSecretConversationPresenter.checkKouling(num)
                    }
                }
            }
        })
    }

    override fun renderCheckSuccess() {
        KeyBoardUtils.hideSoftInput(activity)
        (activity as? SecretConversationActivity)?.checkViewState()
    }

    override fun onDestroy() {
        super.onDestroy()

        mSecretConversationPresenter.onDestroy()
    }

    companion object {
        fun newInstance(): CheckKoulingFragment = CheckKoulingFragment()
    }
}
