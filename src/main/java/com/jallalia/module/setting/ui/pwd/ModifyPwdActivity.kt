/*
 * Drives a change-password screen with three password fields: the current one, a new one and its
 * repeat. Each field gets the shared input filters, a visibility toggle and focus listeners. Its
 * text changes become a coroutine flow that clears that field's error at once when it is under 8
 * characters and, after a 300 ms pause, re-runs all three checks to decide whether bt_login is
 * enabled. The check methods both return validity and draw or clear each field's error text and
 * background, with showError choosing whether failures are shown. Tapping bt_login sends the
 * current and new passwords through SafeApi.updatePwd and finishes the screen in the second
 * callback.
 */
package com.jallalia.module.setting.ui.pwd

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.module.setting.R
import com.jallalia.module.setting.http.SafeApi
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ModifyPwdActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_modify_pwd
    }

    /**
     * Any 8 to 16 characters match, so "abc12345" passes and the 7-character "abc1234" fails; no
     * character classes are required.
     */
    private val passwordRegex = "^.{8,16}$"

    /**
     * One array is shared by all three fields: a 16-character cap, then a filter that drops
     * newlines, carriage returns, spaces and tabs.
     */
    private val passwordFilters = arrayOf(
        InputFilter.LengthFilter(16),
        InputFilter { source, _, _, _, _, _ ->
            val sb = StringBuilder()
            // Copies every inserted character except those four whitespace kinds, so pasting "ab
            // c\td" inserts "abcd".
            for (i in source.indices) {
                val char = source[i]
                if (char != '\n' && char != '\r' && char != ' ' && char != '\t') {
                    sb.append(char)
                }
            }

            // 没有过滤掉空白字符就为 null（保留原输入），过滤掉了就为 sb
            if (sb.length == source.length) null else sb
        }
    )

    /**
     * 输入内容变化的 Flow
     */
    fun EditText.textChangeFlow(): Flow<Editable> = callbackFlow {
        // Only afterTextChanged emits; trySend returns without suspending, so a value is dropped
        // if the channel cannot take it.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let { trySend(it) }
            }
        }
        addTextChangedListener(watcher)
        // Keeps the flow open until its collector is cancelled, then detaches the watcher from the
        // EditText.
        awaitClose { removeTextChangedListener(watcher) }
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        // Makes the status bar transparent with dark icons and moves tv_cancel down by the status
        // bar height so it is not drawn under the bar.
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.addMarginTopEqualStatusBarHeight(tv_cancel)
        tv_cancel.setOnDebouncedClickListener {
            finish()
        }

        et_pwd.filters = passwordFilters
        et_pwd2.filters = passwordFilters
        et_pwd3.filters = passwordFilters

        // 明文 or 密文
        iv_pwd.setOnClickListener {
            togglePwd(et_pwd, iv_pwd)
        }
        iv_pwd2.setOnClickListener {
            togglePwd(et_pwd2, iv_pwd2)
        }
        iv_pwd3.setOnClickListener {
            togglePwd(et_pwd3, iv_pwd3)
        }

        // Leaving the current-password field validates it with errors shown.
        et_pwd.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                checkPwd()
            }
        }
        // Entering the new-password field shows errors for the current one; leaving it validates
        // the new one.
        et_pwd2.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkPwd()
            } else {
                checkNewPwd()
            }
        }
        // Entering the repeat field re-checks both earlier fields; leaving it checks that the
        // repeat matches.
        et_pwd3.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkPwd()
                checkNewPwd()
            } else {
                checkRepeatPwd()
            }
        }

        // The first onEach runs on every change before debounce, so dropping under 8 characters
        // clears this field's error and disables bt_login at once. Only texts of 8 or more
        // characters that stay unchanged for 300 ms reach the full check, which shows errors for
        // this field alone. The collection ends with lifecycleScope.
        et_pwd.textChangeFlow()
            .onEach {
                // 密码已输入的字符小于 8 需要做即时修正
                if (it.length < 8) {
                    tv_pwd_error.text = ""
                    ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .debounce(300)
            .filter { it.length >= 8 }
            .onEach {
                // All three checks must pass; && stops at the first failure, so later checks do
                // not run and their fields keep their current styling.
                bt_login.isEnabled = checkPwd(true) && // 密码
                        checkNewPwd(false) && // 新密码
                        checkRepeatPwd(false) // 两次密码
            }.launchIn(lifecycleScope)

        // Same pipeline for the new password, showing errors only for it.
        et_pwd2.textChangeFlow()
            .onEach {
                // 密码已输入的字符小于 8 需要做即时修正
                if (it.length < 8) {
                    tv_pwd_error2.text = ""
                    ll_pwd2.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .debounce(300)
            .filter { it.length >= 8 }
            .onEach {
                bt_login.isEnabled = checkPwd(false) && // 密码
                        checkNewPwd(true) && // 新密码
                        checkRepeatPwd(false) // 两次密码
            }.launchIn(lifecycleScope)

        // Same pipeline for the repeat field, showing errors only for it.
        et_pwd3.textChangeFlow()
            .onEach {
                // 密码已输入的字符小于 8 需要做即时修正
                if (it.length < 8) {
                    tv_pwd_error3.text = ""
                    ll_pwd3.setBackgroundResource(R.drawable.rect_common_edit_bg)
                    bt_login.isEnabled = false
                }
            }
            .debounce(300)
            .filter { it.length >= 8 }
            .onEach {
                bt_login.isEnabled = checkPwd(false) && // 密码
                        checkNewPwd(false) && // 新密码
                        checkRepeatPwd(true) // 两次密码
            }.launchIn(lifecycleScope)

        bt_login.setOnDebouncedClickListener {
            // Only the current and new passwords are sent; et_pwd3 affects the request only
            // through the checks that enable the button.
            val pwd = et_pwd.text.toString()
            val pwd2 = et_pwd2.text.toString()

            SafeApi.getInstance().updatePwd(
                pwd,
                pwd2
            ).subscribeBase({ _, _, _ -> }, {
                finish()
            })

        }

    }

    /**
     * 开关
     */
    private fun togglePwd(etPwd: EditText, ivPwd: ImageView) {
        // Compares the raw inputType with 145: when equal, the field switches to the hidden
        // password type with the invisible icon, otherwise to the visible password type with the
        // visible icon.
        if (etPwd.inputType == 145) {
            etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ivPwd.setImageResource(R.drawable.setting_pwd_invisble)
        } else {
            etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            ivPwd.setImageResource(R.drawable.setting_pwd_visible)
        }
        // Moves the cursor to the end of the text after the type change.
        etPwd.setSelection(etPwd.text.toString().length)
    }


    /**
     * 检查密码
     */
    private fun checkPwd(showError: Boolean = true): Boolean {
        // Only emptiness is checked for the current password; a non-empty value always clears its
        // error styling, even when showError is false.
        val p = et_pwd.text?.toString() ?: ""
        if (p.isEmpty()) {
            if (showError) {
                tv_pwd_error.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else {
            tv_pwd_error.text = ""
            ll_pwd.setBackgroundResource(R.drawable.rect_common_edit_bg)
        }
        return true
    }

    /**
     * 新密码
     */
    private fun checkNewPwd(showError: Boolean = true): Boolean {
        // Checks emptiness first, then the 8 to 16 length rule; success clears the error styling
        // whatever showError is.
        val p = et_pwd2.text?.toString() ?: ""
        if (p.isEmpty()) {
            if (showError) {
                tv_pwd_error2.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd2.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else if (!RegexUtils.isMatch(passwordRegex, p)) {
            if (showError) {
                tv_pwd_error2.text = getString(R.string.setting_pwd_format_error)
                ll_pwd2.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else {
            tv_pwd_error2.text = ""
            ll_pwd2.setBackgroundResource(R.drawable.rect_common_edit_bg)
        }
        return true
    }

    /**
     * 两次密码
     */
    private fun checkRepeatPwd(showError: Boolean = true): Boolean {
        // The repeat is compared with et_pwd2. The order of checks sets the message: empty first,
        // then mismatch before format, so "abcd1234" against "abcd123" reports the differ message.
        val firstPwd = et_pwd2.text?.toString() ?: ""
        val secondPwd = et_pwd3.text?.toString() ?: ""
        if (secondPwd.isEmpty()) {
            if (showError) {
                tv_pwd_error3.text = getString(R.string.setting_pwd_cant_empty)
                ll_pwd3.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else if (firstPwd != secondPwd) {
            if (showError) {
                tv_pwd_error3.text = getString(R.string.setting_two_pwd_diff)
                ll_pwd3.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else if (!RegexUtils.isMatch(passwordRegex, secondPwd)) {
            if (showError) {
                tv_pwd_error3.text = getString(R.string.setting_pwd_format_error)
                ll_pwd3.setBackgroundResource(R.drawable.rect_common_edit_error_bg)
            }
            return false
        } else {
            tv_pwd_error3.text = ""
            ll_pwd3.setBackgroundResource(R.drawable.rect_common_edit_bg)
        }
        return true
    }
}
