/*
 * Screen for turning the secret-conversation number password on or off. Tapping the row flips the
 * switch. Switching it on hides the set-password row and, if a password exists, clears it on the
 * server and in the cached user info. Switching it off shows that row so a password can be set.
 * checkSwitch rebuilds the switch and row from the cached password on resume and after a clear
 * attempt.
 */
package com.jallalia.module.im.ui.secret

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import kotlinx.android.synthetic.main.activity_secret_pwd_setting.*

class SecretPwdSettingActivity :  BaseActivity() {
    // Set only when the user switches off while no password exists, so checkSwitch keeps the set
    // row visible instead of forcing the switch back on.
    private var isNoPwdOff: Boolean = false

    override fun getContentViewId(): Int {
        return R.layout.activity_secret_pwd_setting
    }

    override fun initEventAndData() {

    }

    override fun initViewClick() {
        super.initViewClick()
        item_pwd_use.setOnClickListener {
            sh_pwd_use.isChecked = !sh_pwd_use.isChecked
            if (sh_pwd_use.isChecked) {
                isNoPwdOff = false
                gone(item_set_pwd)
                item_set_pwd.field = StringUtils.getString(R.string.im_set_number_pwd)
                if (!isPwdEmpty()) {
                    clearPwd()
                }
            } else {
                sh_pwd_use.isChecked = false
                visible(item_set_pwd)
                item_set_pwd.field = StringUtils.getString(R.string.im_set_number_pwd)
                isNoPwdOff = true
            }
        }
        item_set_pwd.setOnClickListener {
            if (isPwdEmpty()) {
                // With no password the modify screen opens with 8 and request code 10001;
                // otherwise it opens with 9 to change the current one.
                AroUtils.goModifyPassword(this, 8, 10001)
            } else {
                AroUtils.goModifyPassword(this, 9)
            }
        }
    }

    private fun clearPwd() {
        ProgressDialog.getInstance().show(this)
        // Both outcomes dismiss the dialog and call checkSwitch; on failure the cached password
        // stays, so the switch returns to off.
        SecretConversationApi.clearPwd().setOnFail { _, _, _ ->
            ProgressDialog.getInstance().dismiss()
            checkSwitch()
        }.setOnSuss { _, _ ->
            val userInfo = UserInfoUtils.getInstance().userInfo
            userInfo?.let {
                // Emptying and saving the cached copy makes isPwdEmpty true for later checks.
                it.privatePassword = ""
                UserInfoUtils.getInstance().saveInfo(it)
            }
            ProgressDialog.getInstance().dismiss()
            checkSwitch()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return, including from the modify screen, so the UI reflects any newly
        // saved password.
        checkSwitch()
    }

    private fun checkSwitch() {
        if (isPwdEmpty()) { // 无密码
            if (isNoPwdOff) { // 手动关闭
                visible(item_set_pwd)
                item_set_pwd.field = StringUtils.getString(R.string.im_set_number_pwd)
            } else {
                sh_pwd_use.isChecked = true
                gone(item_set_pwd)
                item_set_pwd.field = StringUtils.getString(R.string.im_set_number_pwd)
            }
        } else {
            sh_pwd_use.isChecked = false
            visible(item_set_pwd)
            item_set_pwd.field = StringUtils.getString(R.string.im_change_number_pwd)
        }
    }

    // A missing cached user counts as an empty password.
    private fun isPwdEmpty(): Boolean {
        val userInfo = UserInfoUtils.getInstance().userInfo
        return TextUtils.isEmpty(userInfo?.privatePassword)
    }
}
