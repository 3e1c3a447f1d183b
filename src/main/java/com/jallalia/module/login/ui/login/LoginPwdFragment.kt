/*
 * Implements password login by phone number. The fields region, limit and mPhone hold the current
 * state, and refreshUI pushes them into the views. The fragment registers itself as the
 * TextWatcher on both inputs, so each edit re-decides whether the login button is enabled. A login
 * tap checks consent and phone length, disables the button and passes phone, password and region
 * to the presenter's subLoginByPwd. The presenter replies through the render callbacks, which
 * re-enable the button, count wrong passwords, open registration or finish the activity. Results
 * from the forgot-password and country screens come back through onActivityResult and overwrite
 * the phone or the region.
 */
package com.jallalia.module.login.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.RegionLimitUtils
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.login.utils.LoginCountryUtils
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.module.setting.ui.pwd.ForgetPwdActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.fragment_login_pwd.*
import org.jetbrains.anko.internals.AnkoInternals

class LoginPwdFragment : BaseLoginFragment(), TextWatcher {
    override fun getContentViewId(): Int {
        return R.layout.fragment_login_pwd
    }
    override fun initUI() {
        IMOfflineManager.getInstance().hasLoginStep = true
        // With ADJUST_PAN the window shifts to keep the focused field visible instead of being
        // resized when the keyboard opens.
        mActivity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        // An empty listener makes the container clickable, so it consumes taps instead of passing
        // them to views underneath.
        cl_container.setOnClickListener{}
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the phone text is restored from mPhone and focus goes back
        // to the phone field with the cursor at the end.
        if (!TextUtils.isEmpty(mPhone)) {
            et_phone.setText(mPhone)
        }
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        et_phone.setSelection(et_phone.text?.length ?: 0)
        if (isUnfreezeSuccess()) {
            // isSecondLogin always returns false, so inside the unfreeze branch this condition is
            // always true.
            if (isSwitch() || !isSecondLogin()) {
                et_phone?.apply {
                    // This local mPhone shadows the field, so the unfreeze phone is shown but the
                    // mPhone field is not changed.
                    val mPhone = if (mActivity is LoginActivity) {
                        (mActivity as LoginActivity).getUnfreezePhone()
                    } else {
                        ""
                    }
                    setText(mPhone ?: "")
                }
                et_pwd?.apply { setText("") }
            }
        } else if (isSwitch()) {
            setSwitch()
        }
    }

    override fun initEventAndData() {
        btv_protocol.reset()
        //同意
        btv_protocol.setAutoBabushaText(
            getString(R.string.login_means_consent), 12, R.color.theme_sub_text_color
        )

        //用户服务协议
        btv_protocol.setAutoBabushaText(
            getString(R.string.login_user_agreement), 12, R.color.theme_text_color2, R.color.transparent
        ) {
            AroUtils.goWebDefActivity(IntlUtils.appendLanguageParam("${HttpCons.webAddr}/user_proto"), getString(R.string.login_user_service_agreement))
        }

        //隐私政策
        btv_protocol.setAutoBabushaText(
            getString(R.string.login_privacy_policy), 12, R.color.theme_text_color2, R.color.transparent
        ) {
            AroUtils.goWebDefActivity(HttpCons.privacyUrl,getString(R.string.login_tacit_title))
        }
        // Segments appear in the order they were added above, and display() renders them; a
        // transparent highlight stops a tapped link from staying coloured.
        btv_protocol.display()
        btv_protocol.highlightColor = ContextCompat.getColor(mActivity, R.color.transparent)

        // A phone passed under "extraValue" replaces mPhone only when it is present.
        arguments?.apply {
            val mPhoneValue = getString("extraValue")
            if (mPhoneValue != null) {
                mPhone = mPhoneValue
            }
        }

        // The region comes from "extraData", or else from the stored user region; if both are
        // null, the field defaults set at construction stay.
        val regionId = arguments?.getString("extraData") ?: UserInfoUtils.getInstance().getRegionId()
        if (regionId != null) {
            region = regionId
            limit = RegionLimitUtils.diaCodeLengthLimit(region)
        }
        refreshUI()
        // The listeners are added after refreshUI, so its initial setText does not run
        // afterTextChanged.
        et_phone.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)
    }

    private fun refreshUI() {
        // If the views are not inflated yet, the method returns early, and the values stay in the
        // fields until a later refreshUI.
        if(tv_country == null)return
        tv_country?.text = "+$region"
        et_phone?.limit = limit
        et_phone?.mRegionId = region
        // The length filter caps typed digits at the region's limit; the text is then replaced
        // with mPhone, so any unsaved typing is lost.
        et_phone?.filters = arrayOf(InputFilter.LengthFilter(limit))
        et_phone?.setText(mPhone)
    }

    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        // A null phone or regionId keeps the current value; a new region recomputes limit through
        // RegionLimitUtils.
        phone?.apply { mPhone = this }
        regionId?.apply {
            region = regionId
            this@LoginPwdFragment.limit = RegionLimitUtils.diaCodeLengthLimit(region)
        }
        refreshUI()
    }

    override fun initViewClick() {
        bt_login.setOnClickListener {
            KeyBoardUtils.hideSoftInput(et_phone)

            // Consent is checked first, so the analytics event is not logged while the box is
            // unchecked.
            if (!checkbox.isChecked) {
                ToastUtil.showShort(R.string.login_privacy_state_tip)
                return@setOnClickListener
            }
            UMengUtils.onEventLoginPwdLogin()
            val pContent = et_phone.text.toString()
            // Unlike afterTextChanged, the length here is measured without trimming.
            if (pContent.length < RegionLimitUtils.phoneEnableLimit(region)) {
                showErrodialog(getString(R.string.login_phone_number_format_erro))
                return@setOnClickListener
            }
            // The button stays disabled until the presenter calls renderBtnEnable.
            bt_login.isEnabled = false
            UserInfoUtils.getInstance().saveOther(countryName = countryName, regionId = region)
            getPresenter().subLoginByPwd(et_phone.text.toString(), et_pwd.text.toString(), region, null, null)
        }
        iv_back.setOnClickListener {
            UMengUtils.onEventLoginCodeEntrance(1)
            KeyBoardUtils.hideSoftInput(et_phone)
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(
                    0,
                    isBack = true,
                )
            }
        }

        tv_forget.setOnClickListener {
            UMengUtils.onEventForgetPwdEntrance(0)
            // Request code 100 is also used by showPwdErroDialog; onActivityResult reads the
            // returned phone for both.
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    ForgetPwdActivity::class.java,
                    arrayOf(
                        "extraType" to ForgetPwdActivity.TYPE_FORGET,
                        "extraValue" to et_phone.text.toString(),
                        "extraId" to region,
                        "extraStatus" to limit
                    )
                ), 100
            )
        }
        tv_country.setOnClickListener {
            CountryListActivity.goResult(this)
        }
        iv_pwd.setOnClickListener {
            // Only the exact visible-password combination switches to hidden; any other inputType
            // takes the else branch and becomes visible.
            if (et_pwd.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iv_pwd.setImageResource(R.drawable.setting_pwd_invisble)
            } else {
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iv_pwd.setImageResource(R.drawable.setting_pwd_visible)
            }
            // This puts the cursor back at the end of the password after the type change.
            et_pwd.setSelection(et_pwd.text.toString().length)
        }
    }

    override fun renderBtnEnable() {
        bt_login.isEnabled = true
    }

    /**
     * erroCount and erroPhone track consecutive type-2, code-400 failures for the same trimmed
     * phone.
     */
    private var erroCount = 0
    private var erroPhone = ""
    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        // Example: failures on A, A, A, A give counts 1, 2, 3, 4, and the fourth shows the dialog;
        // a fifth gives 5 and only a toast; a failure on B resets the count to 1. Nothing shown
        // here resets the count after a success.
        if (type == 2 && code == 400) {
            val phoneStr = et_phone.text.toString().trim()
            if (erroPhone == phoneStr) {
                erroCount++
            } else {
                erroCount = 1
                erroPhone = phoneStr
            }
            if (erroCount == 4) {
                showPwdErroDialog()
            } else {
                ToastUtil.showShort(msg)
            }
        } else {
            showErrodialog(msg)
        }
    }


    /**
     * Stores status 2, login_type 0 and the phone in the "login" prefs, using the server phone if
     * it is non-empty and the typed phone otherwise. It then opens RegisterInfoActivity with the
     * host URL.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        if (phone.isNullOrEmpty()) {
            SPUtils.put("login", "phone", et_phone.text.toString())
        } else {
            SPUtils.put("login", "phone", phone ?: "")
        }
        SPUtils.put("login", "login_type", 0)
        AnkoInternals.internalStartActivity(mActivity, RegisterInfoActivity::class.java, arrayOf("extraUrl" to getUrl(),"extraType" to true))
        mMain.mLaunch {
            // After the one-second wait, the isAdded check skips finish if the fragment was
            // removed in the meantime.
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    /**
     * Shows the message and finishes the host at once, with no delay.
     */
    override fun rederLoginCheck(msg: String) {
        com.jallalia.lib.utlis.ToastUtil.showShort(msg)
        mActivity.finish()
    }

    override fun renderLoginSuss() {
        ProgressDialog.getInstance().dismiss()
        com.jallalia.lib.utlis.ToastUtil.showSendSucceseShort(getString(R.string.login_succese))
        KeyBoardUtils.hideSoftInput(bt_login)
        // Success stores login_type 1, status 1 and the last phone. AppLockLoginUtils then picks
        // the next screen before the delayed finish.
        SPUtils.put("login", "login_type", 1)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone",UserInfoUtils.getInstance().getLastPhone() ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, getUrl(), isAdded)
        mMain.mLaunch {
            mDelay(1000)
            if (isAdded) {
                mActivity.finish()
            }
        }
    }

    /**
     * Returns null unless the host is LoginActivity.
     */
    fun getUrl(): String?{
        var url: String? = null
        if (mActivity is LoginActivity) {
            url = (mActivity as LoginActivity).getMUrl()
        }
        return url
    }


    fun isSwitch(): Boolean{
        var isSwitch = false
        if (mActivity is LoginActivity) {
            isSwitch = (mActivity as LoginActivity).isSwitchAccount()
        }
        return  isSwitch
    }

    fun isUnfreezeSuccess(): Boolean{
        // The local is named isSwitch but holds the unfreeze result.
        var isSwitch = false
        if (mActivity is LoginActivity) {
            isSwitch = (mActivity as LoginActivity).isUnfreezeSuccess()
        }
        return  isSwitch
    }

    fun isSecondLogin(): Boolean{
        return false
    }

    fun setSwitch(){
        et_phone?.apply { setText("") }
        et_pwd?.apply { setText("") }
    }

    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
    }

    /**
     * 密码错误提示
     */
    @SuppressLint("CheckResult")
    private fun showPwdErroDialog() {
        // Confirm opens ForgetPwdActivity with the same extras and request code as tv_forget;
        // cancel only closes the dialog.
        ConfirmCancelDialog().setTitle(StringUtils.getString(R.string.login_wrong_account_or_password)).setContent(getString(R.string.login_reinput_please)).setCancel(getString(R.string.login_reinput)).setConfirm(getString(R.string.login_dialog_forget_pwd))
            .setConfirmListener {
                startActivityForResult(
                    AnkoInternals.createIntent(requireActivity(), ForgetPwdActivity::class.java, arrayOf("extraType" to ForgetPwdActivity.TYPE_FORGET,"extraValue" to et_phone.text.toString(),"extraId" to region,"extraStatus" to limit)),100)
        }.show(mActivity)
    }

    /**
     * Does nothing when the host is not LoginActivity.
     */
    fun showErrodialog(msg: String) {
        if (mActivity is LoginActivity) {
            (mActivity as LoginActivity).showErroDialog(msg)
        }
    }

    /*
    始终区号、号码监听,操作按钮可用
     */
    override fun afterTextChanged(s: Editable) {
        val pContent = et_phone.text.toString().trim()
        val pwdContent = et_pwd.text.toString().trim()
        // Both fields are trimmed. The button is disabled while the phone is shorter than
        // phoneEnableLimit or the password is blank.
        if (pContent.length < RegionLimitUtils.phoneEnableLimit(region) || TextUtils.isEmpty(pwdContent)) {
            bt_login?.isEnabled = false
            return
        }
        // For region "86", an 11-character phone that fails isMobileNum shows a toast. Because
        // this runs on edits to either field, the toast repeats with each password keystroke while
        // the phone stays invalid.
        if(region == "86") {
            if (pContent.length == 11 && !ValidateUtils.isMobileNum(pContent)) {
                val msg = getString(R.string.login_phone_number_format_erro)
                ToastUtil.showShort(msg)
                bt_login?.isEnabled = false
                return
            }
        }
        bt_login?.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Only a non-empty String extra replaces the phone; a missing, empty or non-String
            // extra is ignored.
            val extraValue = if (data != null) getExtraValue(data) else null
            val strExtraValue = (if (extraValue is String) extraValue else null) ?: ""
            if (!TextUtils.isEmpty(strExtraValue)) {
                mPhone = strExtraValue
                et_phone.setText(strExtraValue)
            }
        }
        // A chosen country updates the name, region and limit and clears mPhone, so refreshUI
        // empties the phone field for the new length rule.
        if (requestCode == CountryListActivity.RESULT_COUNTRY && resultCode == Activity.RESULT_OK) {
            val extraData = if (data != null) getExtraData(data) else null
            val countryData = if (extraData is BeanCountry) extraData else null
            if(countryData != null) {
                countryName = countryData.country
                region = countryData.regionId
                limit = RegionLimitUtils.diaCodeLengthLimit(region)
                mPhone = ""
                refreshUI()
            }

        }
    }

    /**
     * Property initializers run in textual order, so limit is derived from region's initial value.
     */
    private var region: String = LoginCountryUtils.getRegion()
    private var countryName: String = StringUtils.getString(R.string.login_china)
    private var limit = RegionLimitUtils.diaCodeLengthLimit(region)
    private var mPhone: String = ""
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // Page start and end follow visibility changes; the view and isAdded check skips calls before
    // the view exists or after detach.
    if (view!=null && isAdded) {
        if (!isHidden) {
            UMengUtils.pageStart(1)
        } else {
            UMengUtils.pageEnd(1)
        }
    }
}

    override fun onResume() {
        super.onResume()
        // Only a visible fragment reports, so a hidden one sharing the activity does not start a
        // page.
        if (!isHidden) {
            UMengUtils.pageStart(1)
        }
    }

    override fun onPause() {
        // This mirrors onResume, so pageEnd pairs only with a pageStart made while the fragment
        // was visible.
        if (!isHidden) {
            UMengUtils.pageEnd(1)
        }
        super.onPause()
    }

    /**
     * Changes only the view, not mPhone, so a later refreshUI puts the old mPhone back.
     */
    fun setPhone(phone:CharSequence){
        et_phone?.apply {
            setText(phone)
        }
        et_phone?.apply {
            setSelection(phone.length)
        }
    }

    fun keyboard(isPopup: Boolean) {
        // While the keyboard is up, the protocol row is hidden; calls are ignored while the
        // fragment is hidden.
        if (!isHidden) {
        if (isPopup) {
            ll_protocol?.gone()
        } else {
            ll_protocol?.visible()
        }
        }
    }
}
