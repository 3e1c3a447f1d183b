/*
 * Lets the user enter a new password twice, validates both entries and enables the submit button
 * only when both pass. Text changes in each field become a flow that clears that field's error and
 * disables the button on every entry under 8 characters, waits for 300 ms without typing, drops
 * short entries through NewPwdLengthFilterFlow, and then runs checkNewPwd and checkRepeatPwd.
 * Focus changes call the same two checks, which share the error labels, backgrounds and button
 * with the flows. Submitting sends the first field's text with the stored cellphone and finishes
 * the activity from the request's second callback.
 */
package com.jallalia.module.setting.ui.pwd

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.module.setting.http.SafeApi

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SetPwdActivity : BaseActivity() {
    /**
     * Accepts 8 to 16 characters other than line terminators, so "abcd1234" matches and "abc123"
     * does not.
     */
    private val passwordRegex = "^.{8,16}\$"

    /**
     * Turns the field's afterTextChanged events into a flow; the watcher is attached when
     * collection starts and removed in awaitClose once the collecting scope is cancelled, and a
     * null Editable is skipped rather than sent.
     */
    fun EditText.textChangeFlow(): Flow<Editable> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                this@callbackFlow.trySend(s ?: return)
            }
        }
        addTextChangedListener(watcher)
        awaitClose { removeTextChangedListener(watcher) }
    }

    override fun getContentViewId(): Int {
        return com.jallalia.module.setting.R.layout.activity_set_pwd
    }

    /**
     * Applied in order: the length filter caps the text at 16 characters, then the second filter
     * strips whitespace from each inserted chunk.
     */
    private val passwordFilters = arrayOf(
        InputFilter.LengthFilter(16),
        InputFilter { source, start, end, dest, dstart, dend ->
            // 去除输入中的换行、回车、空格和制表符
            val filtered = buildString {
                for (i in source.indices) {
                    val char = source[i]
                    when (char) {
                        '\n', '\r', ' ', '\t' -> continue
                        else -> append(char)
                    }
                }
            }
            // Returning null keeps the inserted text as typed; otherwise the stripped copy
            // replaces it, so pasting "ab c\n" inserts "abc".
            if (filtered.length == source.length) null else filtered
        }
    )

    override fun initUI() {
        super.initUI()

        findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).filters = passwordFilters
        findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd3).filters = passwordFilters

        findViewById<ImageView>(com.jallalia.module.setting.R.id.iv_pwd2).setOnClickListener {
            togglePwd(findViewById(com.jallalia.module.setting.R.id.et_pwd2), findViewById(com.jallalia.module.setting.R.id.iv_pwd2))
        }
        findViewById<ImageView>(com.jallalia.module.setting.R.id.iv_pwd3).setOnClickListener {
            togglePwd(findViewById(com.jallalia.module.setting.R.id.et_pwd3), findViewById(com.jallalia.module.setting.R.id.iv_pwd3))
        }

        // The first field is validated with errors shown both when it gains focus and when it
        // loses focus.
        findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).setOnFocusChangeListener { _, _ ->
            checkNewPwd()
        }

        // Entering the repeat field re-checks the first field, so its errors appear as soon as the
        // user moves on; leaving the repeat field checks the repeat entry.
        findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd3).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkNewPwd()
            } else {
                checkRepeatPwd()
            }
        }

        // The onEach before debounce runs on every change, so while the first field is under 8
        // characters its error is cleared and the button disabled at once; only entries of 8 or
        // more that last 300 ms without further typing reach the final onEach.
        NewPwdLengthFilterFlow(
            findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).textChangeFlow()
                .onEach {
                    if (it.length < 8) {
                        findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error2).text = ""
                        findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd2).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_bg)
                        findViewById<TextView>(com.jallalia.module.setting.R.id.bt_login).isEnabled = false
                    }
                }
                .debounce(300)
        ).onEach {
            // Errors are shown for the first field but not for the repeat field, though a passing
            // repeat check still clears its error display. Example: typing "abcd1234" here with
            // "abcd1234" already in the second field enables the button.
            findViewById<TextView>(com.jallalia.module.setting.R.id.bt_login).isEnabled =
                (checkNewPwd() && checkRepeatPwd(false))
        }.launchIn(this.lifecycleScope)

        // Mirrors the first pipeline for the repeat field, with the first field checked silently
        // and the repeat field's errors shown.
        NewPwdLengthFilterFlow(
            (findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd3).textChangeFlow().onEach {
                if (it.length < 8) {
                    findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error3).text = ""
                    findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd3).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_bg)
                    findViewById<TextView>(com.jallalia.module.setting.R.id.bt_login).isEnabled = false
                }
            }.debounce(300))
        ).onEach {
            findViewById<TextView>(com.jallalia.module.setting.R.id.bt_login).isEnabled = checkNewPwd(false) && checkRepeatPwd(true)
        }.launchIn(this.lifecycleScope)


        // Sends the first field's text with the stored cellphone, or an empty string when no user
        // info is loaded; the first callback ignores its three arguments and the second finishes
        // the activity.
        findViewById<TextView>(com.jallalia.module.setting.R.id.bt_login).setOnDebouncedClickListener {
            val pwd2 = findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).text.toString()
            val phone = UserInfoUtils.getInstance().userInfo?.cellphone.orEmpty()
            SafeApi.getInstance().userSetPwd(phone, "", pwd2, "86")
                .subscribeBase(
                    { _, _, _ -> },
                    { finish() }
                )
        }

    }

    override fun initEventAndData() {
    }

    /**
     * Empty input and input outside 8 to 16 characters each return false, showing their message
     * and error background only when showError is true; a pass always resets the label and
     * background, even when showError is false.
     */
    private fun checkNewPwd(showError: Boolean = true): Boolean {
        val pwd = findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).text?.toString().orEmpty()
        if (pwd.isEmpty()) {
            if (showError) {
                findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error2).text = getString(com.jallalia.module.setting.R.string.setting_pwd_cant_empty)
                findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd2).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        if (!RegexUtils.isMatch(passwordRegex, pwd)) {
            if (showError) {
                findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error2).text = getString(com.jallalia.module.setting.R.string.setting_pwd_format_error)
                findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd2).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error2).text = ""
        findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd2).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_bg)
        return true
    }

    /**
     * Checks in order: empty, then different from the first field, then outside 8 to 16
     * characters, so "abc" in both fields reports the format error while "abc" against "abcd"
     * reports the mismatch. The reset on success ignores showError.
     */
    private fun checkRepeatPwd(showError: Boolean = true): Boolean {
        val firstPwd = findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd2).text?.toString().orEmpty()
        val secondPwd = findViewById<ClearEditText>(com.jallalia.module.setting.R.id.et_pwd3).text?.toString().orEmpty()
        if (secondPwd.isEmpty()) {
            if (showError) {
                findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error3).text = getString(com.jallalia.module.setting.R.string.setting_pwd_cant_empty)
                findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd3).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (firstPwd != secondPwd) {
            if (showError) {
                findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error3).text = getString(com.jallalia.module.setting.R.string.setting_two_pwd_diff)
                findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd3).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_error_bg)
            }
            return false
        }

        if (!RegexUtils.isMatch(passwordRegex, secondPwd)) {
            if (showError) {
                findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error3).text = getString(com.jallalia.module.setting.R.string.setting_pwd_format_error)
                findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd3).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_error_bg)
            }
            return false
        }
        findViewById<TextView>(com.jallalia.module.setting.R.id.tv_pwd_error3).text = ""
        findViewById<LinearLayout>(com.jallalia.module.setting.R.id.ll_pwd3).setBackgroundResource(com.jallalia.module.setting.R.drawable.rect_common_edit_bg)
        return true
    }

    /**
     * Alternates the field's inputType between the two values tested here and swaps the icon to
     * match.
     */
    private fun togglePwd(etPwd: EditText, ivPwd: ImageView) {
        if (etPwd.inputType == 145) {//visible
            etPwd.inputType = 129
            ivPwd.setImageResource(com.jallalia.module.setting.R.drawable.setting_pwd_invisble)
        } else {
            etPwd.inputType = 145
            ivPwd.setImageResource(com.jallalia.module.setting.R.drawable.setting_pwd_visible)
        }
        // Puts the cursor back after the last character once the input type has changed.
        etPwd.setSelection(etPwd.text.toString().length)
    }
}
