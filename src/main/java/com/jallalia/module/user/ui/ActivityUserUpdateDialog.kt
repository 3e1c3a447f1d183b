/*
 * Shows a full-screen popup where the current user edits one profile field: mail, login account or
 * cellphone. Which field is edited depends on the shared static currentCode, which go stores just
 * before launching. initUI sets the title, hint and prefilled value for that field and wires a
 * text watcher plus cancel and complete handlers. On complete, the trimmed input is checked and
 * written into the user info held by UserInfoUtils. The activity then finishes with RESULT_OK and
 * the value under the extra "content".
 */
package com.jallalia.module.user.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.module.user.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.startActivityForResult

class ActivityUserUpdateDialog : BasePopupActivity() {
    companion object {
        /**
         * Process-wide state read by initUI and by every listener; an unknown value leaves the
         * screen with its layout defaults, and complete then just finishes.
         */
        var currentCode = 0
        const val MAIL_REQUEST_CODE = 1003
        const val LOGIN_ACCOUNT_REQUEST_CODE = 1004
        const val CELLPHONE_REQUEST_CODE = 1005

        /**
         * The same code is stored for this screen and used as the request code, so the caller's
         * onActivityResult can tell which field came back.
         */
        fun go(activity: Activity, requestCode: Int) {
            currentCode = requestCode
            activity.startActivityForResult<ActivityUserUpdateDialog>(requestCode)
        }
    }


    override fun getContentViewId(): Int = R.layout.dialog_modify_mail

    override var isPopStyle = false

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.tv_cancel))
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
        val tvTitle = findViewById<TextView>(R.id.tv_dialog_title)
        val tvHint = findViewById<TextView>(R.id.tv_hint)
        val edit = findViewById<ClearEditText>(R.id.tv_edit)
        // Selects the title, hint and prefill for the requested field; the hint view is made
        // visible only for the three known codes.
        when (currentCode) {
            MAIL_REQUEST_CODE -> {
                tvTitle.text = getString(R.string.user_mail)
                edit?.hint = getString(R.string.user_mail)
                edit?.setText(UserInfoUtils.getInstance().userInfo?.mail)
                tvHint.visible()
            }
            LOGIN_ACCOUNT_REQUEST_CODE -> {
                tvTitle.text = getString(R.string.user_login_account)
                edit?.hint = getString(R.string.user_login_account)
                edit?.setText(UserInfoUtils.getInstance().userInfo?.loginAccount)
                // Any inserted chunk with a character outside ASCII letters, digits and underscore
                // is dropped whole, because returning "" discards it and null keeps it; pasting
                // "ab-c" inserts nothing, while "ab_1" is kept.
                edit.filters = arrayOf(InputFilter{ source, start, end, dest, dstart, dend ->
                    source?.subSequence(start,end)?.let {charSequence->
                        val specialCharacters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_"
                        charSequence.find { !specialCharacters.contains(it) }?.let {
                            return@InputFilter ""
                        }
                    }
                   null
                })
                tvHint.visible()
            }
            CELLPHONE_REQUEST_CODE -> {
                tvTitle.text = getString(R.string.user_cell_pone)
                edit?.hint = getString(R.string.user_cell_pone)
                edit?.setText(UserInfoUtils.getInstance().userInfo?.cellphone)
                tvHint.visible()
            }
            else -> { }
        }
        val tvComplete = findViewById<TextView>(R.id.tv_complete)
        // Puts the caret after the prefilled text.
        edit?.setSelection(edit.text.toString().length)
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only in mail mode does typing toggle the complete button: "  " trims to empty
                // and disables it, "a" enables it; other modes leave the button as it is.
                if (currentCode == MAIL_REQUEST_CODE) {
                    tvComplete?.isEnabled = !s?.trim().isNullOrEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<View>(R.id.tv_cancel).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(edit)
            finish()
        }
        findViewById<View>(R.id.tv_complete).setOnDebouncedClickListener {
            // Blank input is ignored, and a true result from the sensitive word check stops the
            // save before any field-specific handling.
            val content = edit?.text?.toString()?.trim() ?: ""
            if (content.isEmpty()) return@setOnDebouncedClickListener
            if (SensitiveWordManager.getInstance().checkWordAndToast(content))  return@setOnDebouncedClickListener
            when(currentCode) {
                MAIL_REQUEST_CODE -> {
                    if (RegexUtils.isMatch("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$", content).not()) {
                        ToastUtil.showShort(R.string.user_mail_format_error)
                        return@setOnDebouncedClickListener
                    }
                    // The in-memory user info is updated before the result is set, so screens
                    // reading UserInfoUtils see the new value even before any server update.
                    UserInfoUtils.getInstance().userInfo?.mail = content
                    setResult(Activity.RESULT_OK, Intent().apply { putExtra("content", content) })
                    KeyBoardUtils.hideSoftInput(edit)
                    finish()
                }
                // The login account gets no format check here; the input filter above is its only
                // character restriction.
                LOGIN_ACCOUNT_REQUEST_CODE -> {
                    UserInfoUtils.getInstance().userInfo?.loginAccount = content
                    setResult(Activity.RESULT_OK, Intent().apply { putExtra("content", content) })
                    KeyBoardUtils.hideSoftInput(edit)
                    finish()
                }
                CELLPHONE_REQUEST_CODE -> {
                    // Accepts exactly eleven digits starting with 1: "12345678901" passes, while
                    // "02345678901" or a ten-digit number shows the format error.
                    if (RegexUtils.isMatch("^1[0-9]{10}$", content).not()) {
                        ToastUtil.showShort(R.string.user_cell_pone_format_error)
                        return@setOnDebouncedClickListener
                    }
                    UserInfoUtils.getInstance().userInfo?.cellphone = content
                    setResult(Activity.RESULT_OK, Intent().apply { putExtra("content", content) })
                    KeyBoardUtils.hideSoftInput(edit)
                    finish()
                }
                else -> finish()
            }
        }

        // Deferred with post so that focusing and opening the keyboard run after the current UI
        // pass, when the field can take focus.
        edit.post {
            edit.isFocusable = true
            edit.isFocusableInTouchMode = true
            edit.requestFocus()
            edit.setSelection(edit.text?.length ?: 0)
            KeyboardUtils.showSoftInput(edit)
        }
    }
}
