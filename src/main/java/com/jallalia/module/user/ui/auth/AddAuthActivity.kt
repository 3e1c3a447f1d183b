/*
 * Runs the real-name check: the user types a name and ID card number, and both are checked on the
 * device before being sent. A debounced tap on the OK button calls checkAuth, which runs
 * checkInput, shows a progress dialog, hides the keyboard and passes the data to the view model.
 * The observer on viewState dismisses the dialog. On success it calls startRealAuth, which starts
 * face verification through RealAuthHelper. When that passes, the activity refreshes the user info
 * and then closes.
 */
package com.jallalia.module.user.ui.auth

import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.auth.RealAuthHelper
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusItemInput
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.user.R
import com.jallalia.module.user.viewmodel.RealAuthState
import com.jallalia.module.user.viewmodel.RealAuthViewModel
import com.jallalia.utlis.IDCard
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.ValidateUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Registered under this router path so other modules can open it by path instead of by class.
 */
@Route(path = "/user/real_auth")
class AddAuthActivity : BaseActivity() {
    private val viewModel: RealAuthViewModel by viewModels()
    override fun getContentViewId(): Int {
        return R.layout.activity_add_auth
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        findViewById<CusItemInput>(R.id.item_real_name).getValue().filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        findViewById<TextView>(R.id.tv_ok).setEmptyWithEnabled(
            findViewById<CusItemInput>(R.id.item_real_name).getValue() as EditText,
            findViewById<CusItemInput>(R.id.item_card).getValue() as EditText
        )
        // Only digits, X, x and * can be typed; the last three are later turned into a single
        // uppercase X.
        findViewById<CusItemInput>(R.id.item_card).getValue().setKeyListener(
            DigitsKeyListener.getInstance("0123456789Xx*")
        )
    }

    override fun initObserve() {
        // Only the success and failure states are handled; any other state leaves the progress
        // dialog on screen.
        viewModel.viewState.observe(this) {
            when (it) {
                is RealAuthState.RealAuthSuss -> {
                    // 提交成功，开始人脸认证
                    ProgressDialog.getInstance().dismiss()
                    startRealAuth(it.data)
                }

                is RealAuthState.RealAuthFail -> {
                    // 提交失败，显示错误消息
                    ProgressDialog.getInstance().dismiss()
                    ToastUtils.showLong(it.errMsg)
                }

                else -> {

                }
            }
        }
    }

    private fun startRealAuth(data: BeanAuthFaceInfo) {
        // The user id from the stored user info replaces whatever the server put in the response.
        data.userId = UserInfoUtils.getInstance().getUserId().toString()
        RealAuthHelper().init(this, data) { isAuth, errMsg ->
            if (isAuth) {
                ToastUtil.showLong(getString(R.string.user_authentication_successful))
                // The activity closes only after the user info refresh calls back, so later
                // screens see the updated auth status.
                UserInfoUtils.getInstance().refreshHttpUserInfo {
                    finish()
                }
            } else {
                ToastUtils.showLong(errMsg)
            }
        }
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.tv_ok).setOnDebouncedClickListener {
            checkAuth()
        }
    }

    private fun checkAuth() {
        // Normalising the check character makes "11010519491231002x" become "11010519491231002X"
        // before it is sent.
        val real = findViewById<CusItemInput>(R.id.item_real_name).getValue().text.toString().trim()
        val card = findViewById<CusItemInput>(R.id.item_card).getValue().text.toString()
            .replace("[*Xx]".toRegex(), "X")

        // checkInput reads and normalises the fields again on its own, so these local values are
        // used only for submission.
        if (!checkInput()) {
            return
        }
        ProgressDialog.getInstance().show(mActivity)
        KeyBoardUtils.hideSoftInput(findViewById<CusItemInput>(R.id.item_real_name).getValue() as View)
        subRealNameCard(real, card);
    }

    private fun subRealNameCard(realName: String, idCard: String) {
        viewModel.subRealAuthInfo(realName, idCard)
    }


    fun checkInput(): Boolean {
        val real = findViewById<CusItemInput>(R.id.item_real_name).getValue().text.toString().trim()
        val card = findViewById<CusItemInput>(R.id.item_card).getValue().text.toString()
            .replace("\\*|X|x".toRegex(), "X")
        var errTag: String = ""
        // A name that fails the Chinese check returns false without showing a toast.
        if (!ValidateUtils.isChinese(real)) {
            return false
        }
        // 验证身份证
        errTag = IDCard().IDCardValidate(card)
        if (errTag.isNotEmpty()) {
            setErrorTag(errTag)
            return false
        }

        // This runs only after IDCardValidate returns an empty string. Characters 6 to 13 hold the
        // birth date, so "110105194912310021" gives "19491231".
        var s = card.substring(6, 14)
        val date = TimeUtils.string2Date(s, SimpleDateFormat("yyyyMMdd", Locale.getDefault()))
        if (!ValidateUtils.checkAdult(date)) {
            errTag = getString(R.string.user_under_18_years_old)
            setErrorTag(errTag)
            return false
        }
        return true
    }

    /**
     * An empty tag shows nothing.
     */
    fun setErrorTag(tag: String) {
        if (tag.isNotEmpty()) {
            ToastUtils.showLong(tag)
        }
    }
}
