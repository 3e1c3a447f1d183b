/*
 * Edits the nickname. The field starts with the cached nickname, and the action bar button is
 * enabled only while the trimmed text is non-empty. A tap sends the text to PersonalPresenter
 * after a sensitive-word check. On success the screen closes; on failure the presenter's message
 * is shown and the screen stays open.
 */
package com.jallalia.module.user.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setRightTheme
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.user.R
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_nick_name.*

@RequiresPresenter(PersonalPresenter::class)
class NickNameActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View,
    TextWatcher {

    override fun renderUserSuss() {
        ToastUtil.showShort(R.string.user_modification_success)
        finish()
    }

    override fun renderUserFail(s: String) {
        com.jallalia.lib.utlis.ToastUtil.showShort(s)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_nick_name
    }

    override fun initUI() {
        et_nick.addTextChangedListener(this)
        cusActionBar.setRightTheme()
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            // Guards the click on its own, in addition to afterTextChanged disabling the button
            // for blank text.
            if (TextUtils.isEmpty(et_nick.text?.trim())) return@setOnClickListener
            // When this check returns true the request is not sent.
            if (SensitiveWordManager.getInstance()
                    .checkWordAndToast(et_nick.text.toString())
            ) {
                return@setOnClickListener
            }
            // The untrimmed text is sent, so leading and trailing spaces are kept.
            presenter.modifyPersonal(nickname = et_nick.text.toString())
        }
    }

    override fun initEventAndData() {
        et_nick.setText(UserInfoUtils.getInstance().userInfo?.nickname)
    }


    override fun afterTextChanged(s: Editable?) {
        // A null s counts as empty and disables the button.
        cusActionBar.more.isEnabled = !s?.trim().isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
