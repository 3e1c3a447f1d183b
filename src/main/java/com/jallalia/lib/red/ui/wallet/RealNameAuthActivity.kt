/*
 * Collects a real name and ID number to create a wallet, or shows already stored identity details
 * read-only. setData runs from both initEventAndData and onStart, so the form reflects
 * WalletInfoUtils whenever the screen comes back. On confirm, checkAuth validates through
 * checkInput, shows progress and hides the keyboard, then subRealNameCard calls
 * WalletClient.createWallet. On success it stores the name and masked ID, refreshes user info,
 * opens UserWalletActivity, and closes both this screen and AuthWalletActivity. On failure the
 * returned message is shown through setErrorTag.
 */
package com.jallalia.lib.red.ui.wallet

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.IDCard
import com.jallalia.utlis.KeyBoardUtils

import kotlinx.android.synthetic.main.activity_real_name_auth.*
import org.jetbrains.anko.startActivity

/**
 * 认证钱包
 */
class RealNameAuthActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_real_name_auth
    }

    override fun initEventAndData() {
        setData()
    }

    private fun setData() {
        val walletData = WalletInfoUtils.getInstance().sXWalletData
        // A non-empty stored userName selects the read-only view; a null walletData makes the
        // check see an empty value, so the editable form is shown.
        if (!TextUtils.isEmpty(walletData?.userName)) {
            tv_tag.visible()
            tv_tag_1.gone()
            tv_tag_2.gone()
            // Both fields are disabled and the button is hidden, so this branch offers no way to
            // submit.
            et_real_name.isEnabled = false
            et_id_card.isEnabled = false
            bt_confirm.gone()
            et_real_name.setText(walletData?.userName)
            et_id_card.setText(walletData?.idCardNo)
            et_real_name.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
            et_id_card.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_sub_text_color))
        } else {
            tv_tag.gone()
            tv_tag_1.visible()
            tv_tag_2.visible()
            bt_confirm.visible()
            et_real_name.gravity = Gravity.LEFT
            et_id_card.gravity = Gravity.LEFT
            // The casts require both views to sit in a LinearLayout; the margins are then written
            // onto the existing params objects.
            val lp: LinearLayout.LayoutParams = bt_confirm.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = DensityUtil.dp2px(mActivity, 47)
            val lp1: LinearLayout.LayoutParams = clt_real_name.layoutParams as LinearLayout.LayoutParams
            lp1.topMargin = DensityUtil.dp2px(mActivity, 50)
            bt_confirm.setEmptyWithEnabled(et_id_card, et_real_name)
        }
    }

    /**
     * Runs setData again each time the screen becomes visible, picking up wallet data saved while
     * another screen was in front.
     */
    override fun onStart() {
        super.onStart()
        setData()
    }

    override fun initViewClick() {
        bt_confirm.setOnClickListener {
            checkAuth()
        }
    }

    private fun checkAuth() {
        val name = et_real_name.text.toString().trim()
        // Normalize masked or lowercase check characters to "X"
        val idCard = et_id_card.text.toString().replace(Regex("\\*|X|x"), "X")
        // checkInput reads and normalizes the fields itself; the name and idCard computed above
        // are used only for submission.
        if (!checkInput()) {
            return
        }
        // Clears any earlier warning before the request starts.
        setErrorTag("")
        ProgressDialog.getInstance().setContent(getString(R.string.red_auth_sub)).show(mActivity)
        KeyBoardUtils.hideSoftInput(et_real_name)
        subRealNameCard(name, idCard)
    }

    private fun subRealNameCard(realName: String, idCard: String) {
        WalletClient.getInstance().createWallet(
            mActivity,
            realName,
            idCard
        ) { isSuccess, msg ->
            ProgressDialog.getInstance().dismiss()
            if (isSuccess) {
                ToastUtil.showLong(getString(R.string.red_auth_suss))
                // The ID number is stored after passing through RedUtils.maskIdCard, not as
                // typed.
                WalletInfoUtils.getInstance().saveAuthRealInfo(realName, RedUtils.maskIdCard(idCard))
                UserInfoUtils.getInstance().refreshHttpUserInfo(null)
                startActivity<UserWalletActivity>()
                // Closes AuthWalletActivity if it is still on the stack, so back from the wallet
                // screen skips both setup screens.
                AppManager.getInstance().finishActivity(AuthWalletActivity::class.java)
                finish()
            } else {
                // The failure message goes to the warning label; an empty message leaves the label
                // hidden.
                setErrorTag(msg)
            }
        }
    }


    /**
     * Checks the name first: for example, "abc" fails ValidateUtils.isChinese and returns false
     * without the ID being checked. The ID uses the same normalization as checkAuth.
     * IDCardValidate signals failure with a non-empty message, but that text is replaced by the
     * generic error string.
     */
    fun checkInput(): Boolean {
        val name = et_real_name.text.toString().trim()
        val idCard = et_id_card.text.toString().replace(Regex("\\*|X|x"), "X")
        if (!ValidateUtils.isChinese(name)) {
            val errTag = getString(R.string.red_auth_error_name)
            setErrorTag(errTag)
            return false
        }
        val msg = IDCard().IDCardValidate(idCard)
        return if (msg.isNotEmpty()) {
            val errTag = getString(R.string.red_auth_error_no)
            setErrorTag(errTag)
            false
        } else {
            true
        }
    }

    /**
     * An empty or null-equivalent tag hides the label, which is how callers clear a previous
     * error.
     */
    fun setErrorTag(tag: String) {
        if (!TextUtils.isEmpty(tag)) {
            tv_warning.text = tag
            tv_warning.visible()
        } else {
            tv_warning.gone()
        }
    }

    companion object {
        /**
         * Passes no extras; the form reads everything it needs from WalletInfoUtils.
         */
        fun go(activity: Activity) {
            with(activity) {
                startActivity<RealNameAuthActivity>()
            }
        }
    }

    override fun onBackPressed() {
        // Hides the soft keyboard before the activity closes.
        KeyBoardUtils.hideSoftInput(mActivity)
        super.onBackPressed()
    }
}
