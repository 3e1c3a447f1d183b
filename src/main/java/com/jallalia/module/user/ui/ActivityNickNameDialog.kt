/*
 * Shows a full-screen editor for either the nickname or the account, picked by the static
 * currentCode that go stores before starting the activity for a result. initUI fills the field
 * from the stored user info and enables the complete button only while the text is usable. On
 * completion it returns the trimmed text under the "content" extra with RESULT_OK. Every branch
 * reads currentCode rather than the launching intent, so the mode must be set before the activity
 * starts.
 */
package com.jallalia.module.user.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.module.user.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.internals.AnkoInternals

class ActivityNickNameDialog : BasePopupActivity() {

    override fun getContentViewId(): Int {
        return R.layout.dialog_modify_nickname
    }

    override var isPopStyle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes the cancel button below the status bar, because the bar is made transparent next
        // and content would otherwise sit under it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<TextView>(R.id.tv_cancel))
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
    }


    override fun initEventAndData() {}


    override fun initUI() {
        super.initUI()
        val tv = findViewById<TextView>(R.id.tv_dialog_title)
        val tv_hint = findViewById<TextView>(R.id.tv_hint)
        val et = findViewById<ClearEditText>(R.id.tv_edit)
        // Any code other than NICK_NAME_REQUEST_CODE takes the account branch, including
        // ID_REQUEST_CODE and the default 0.
        if (currentCode == NICK_NAME_REQUEST_CODE) {
            tv.text = getString(R.string.user_nickname)
            val userInfo = UserInfoUtils.getInstance().userInfo
            et?.setText(userInfo?.nickname)
        } else {
            // Limits typed and pasted input to ASCII letters and digits, so spaces and symbols
            // cannot enter the account.
            et.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")

            tv.text = getString(R.string.user_dialog_change_silent_sign) + "（仅可修改3次）"
            val userInfo = UserInfoUtils.getInstance().userInfo
            et?.setText(userInfo?.account)
            visible(tv_hint)
        }
        val tvComplete = findViewById<TextView>(R.id.tv_complete)
        // Places the cursor after the prefilled text.
        et?.setSelection(et.text.toString().length)
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (currentCode == NICK_NAME_REQUEST_CODE) {
                    tvComplete?.isEnabled = s?.trim().isNullOrEmpty().not()
                } else {
                    val idStr = UserInfoUtils.getInstance().userInfo?.account

                    // Keeps the button disabled while the text equals the stored account, so an
                    // unchanged value cannot be submitted; whitespace-only text also stays
                    // disabled.
                    if (idStr == s.toString()) {
                        tvComplete?.isEnabled = false
                    } else {
                        tvComplete?.isEnabled = s?.trim().isNullOrEmpty().not()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<View>(R.id.tv_cancel).setOnDebouncedClickListener {
            KeyBoardUtils.hideSoftInput(et)
            finish()
        }

        findViewById<View>(R.id.tv_complete).setOnDebouncedClickListener {
            // Trims again here, so a nickname typed as "  Bob " is returned as "Bob".
            val s = et?.text?.trim()?.toString() ?: ""
            if (s.isEmpty()) {
                return@setOnDebouncedClickListener
            }
            if (currentCode == NICK_NAME_REQUEST_CODE) {
                // A true result from the sensitive-word check stops completion and leaves the
                // screen open with nothing returned.
                if (SensitiveWordManager.getInstance().checkWordAndToast(s)) {
                    return@setOnDebouncedClickListener
                }
                setResult(Activity.RESULT_OK, Intent().apply { putExtra("content", s) })
                KeyBoardUtils.hideSoftInput(et)
                finish()
            } else {
                // For example, "abc12345" (8 characters, starting with a letter) is returned,
                // while "1abcdefg" and "abc123" show the format-error toast.
                if (!matchValue(s) && s.isNotEmpty()) {
                    setResult(Activity.RESULT_OK, Intent().apply { putExtra("content", s) })
                    KeyBoardUtils.hideSoftInput(et)
                    finish()
                } else if (s.isEmpty()) {
                    return@setOnDebouncedClickListener
                } else {
                    val string = StringUtils.getString(com.jallalia.module.user.R.string.user_account_format_error)
                    ToastUtil.showShort(string)
                }
            }

        }
        // Posted so that focus and the soft keyboard are requested after the view is attached and
        // laid out, rather than during initUI.
        et.post {
            et.isFocusable = true
            et.isFocusableInTouchMode = true
            et.requestFocus()
            et.setSelection(et.text?.length ?: 0)
            KeyboardUtils.showSoftInput(et)
        }
    }


    // Returns false when the value is an acceptable account: at least 8 characters starting with a letter.
    fun matchValue(mValue: String): Boolean {
        // mValue[0] is read only after the empty and length checks pass, so an empty string
        // returns true without indexing.
        return if (!TextUtils.isEmpty(mValue) && mValue.length >= 8 && mValue[0].isLetter()) {
            false
        } else {
            true
        }
    }

    companion object {
        const val ID_REQUEST_CODE = 1002
        const val NICK_NAME_REQUEST_CODE = 1001
        /**
         * Static, so it keeps the last mode across launches and is shared by every instance; the
         * shown code does not save it with instance state.
         */
        private var currentCode = 0

        fun getCurrentCode(): Int {
            return currentCode
        }

        fun setCurrentCode(currentCode: Int) {
            Companion.currentCode = currentCode
        }

        /**
         * Sets the mode before launching so that initUI, which runs later in the new activity,
         * sees it; the request code doubles as the mode.
         */
        fun go(activity: Activity, requestCode: Int) {
            setCurrentCode(requestCode)
            AnkoInternals.internalStartActivityForResult(activity, ActivityNickNameDialog::class.java, requestCode, arrayOf())
        }
    }


}
