/*
 * Edits the account id through the same presenter flow as the nickname screen. The field is
 * prefilled from the cached account, afterTextChanged enables the action bar button only for a
 * value that passes matchValue, and a tap sends the trimmed text as qaccount. Success closes the
 * screen, while failure shows the message and keeps it open. initViewClick also restyles the
 * button with a 32dp height, 14dp side padding, a 16dp right margin, 14sp white text and a rounded
 * background.
 */
package com.jallalia.module.user.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.user.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_q_account.*

@RequiresPresenter(PersonalPresenter::class)
class QAccountActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View,
    TextWatcher {

    override fun renderUserSuss() {
        ToastUtil.showShort(R.string.user_modification_success)
        finish()
    }

    override fun renderUserFail(s: String) {
        ToastUtil.showShort(s)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_q_account
    }

    override fun initUI() {
        et_nick.addTextChangedListener(this)
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            if (TextUtils.isEmpty(et_nick.text?.trim())) return@setOnClickListener
            // Sends the trimmed value, the same string that afterTextChanged validated.
            presenter.modifyPersonal(qaccount = et_nick.text.toString().trim())
        }

        cusActionBar.more.layoutParams.apply {
            // The cast assumes the button's parent is a ConstraintLayout; with any other parent it
            // throws ClassCastException here.
            this as ConstraintLayout.LayoutParams
            height = DensityUtil.dp2px(mActivity, 32)
            val p = DensityUtil.dp2px(mActivity, 14)
            val margin = DensityUtil.dp2px(mActivity, 16)
            constrainedHeight = true
            rightMargin = margin
            cusActionBar.more.setPadding(p, 0, p, 0)
        }
        cusActionBar.more.apply {
            marqueeRepeatLimit
            textSize = 14f
            setTextColor(ContextCompat.getColor(mActivity, R.color.white))
            setBackgroundResource(R.drawable.app_rect_btn_radius_16)
        }
    }

    override fun initEventAndData() {
        et_nick.setText(UserInfoUtils.getInstance().userInfo?.account)
    }

    override fun afterTextChanged(s: Editable) {
        // Example: "  abc12345 " trims to 8 characters starting with a letter, so matchValue
        // returns false and the button is enabled, while "1abcdefg" starts with a digit and
        // disables it.
        if (matchValue(s.toString().trim())) {
            cusActionBar.more.isEnabled = false
        } else {
            cusActionBar.more.isEnabled = true
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Returns true when the value is not a valid account: empty, shorter than 8
     * characters, or not starting with a letter.
     */
    fun matchValue(value: String): Boolean {
        if (TextUtils.isEmpty(value)) return true
        if (value.length < 8) return true
        // Only the first character is checked, so later characters may be anything, and isLetter
        // also accepts non-Latin letters.
        return !value[0].isLetter()
    }
}
