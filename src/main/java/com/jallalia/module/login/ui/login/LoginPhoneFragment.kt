/*
 * A phone-number login screen hosted by LoginActivity. It keeps a dial region, a maximum digit
 * count derived from that region, and the phone text in fields, and refreshUI pushes all three
 * onto the country label and the phone input. The region is set first by the switch-account path,
 * then by the "extraValue"/"extraData" arguments, and otherwise by a SIM lookup. The country
 * picker, setSwitch, setDate or a service-id change can replace it later. The login button asks
 * the RequestCodeView for a code and sends the result back to the host activity, a toast or a
 * dialog. The render overrides save "login" preferences and open the next screen.
 */
package com.jallalia.module.login.ui.login

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.RegionLimitUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.R
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.login.ui.register.RegisterInfoActivity
import com.jallalia.module.login.ui.widget.RequestCodeView
import com.jallalia.module.login.utils.AppLockLoginUtils
import com.jallalia.module.login.utils.CountryCodeUtils
import com.jallalia.module.login.utils.LoginCountryUtils
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.fragment_login_phone.*

import org.jetbrains.anko.internals.AnkoInternals

class LoginPhoneFragment : BaseLoginFragment() {
    override fun getContentViewId(): Int = R.layout.fragment_login_phone
    private var isGetCodeFirst: Boolean = true
    private var mPhone: String = ""//快速获取验证码手机号
    private var region: String = LoginCountryUtils.getRegion()
    /**
     * Follows region: each place that changes region recomputes this, except setDate when its
     * limit argument is null.
     */
    private var limit: Int = RegionLimitUtils.diaCodeLengthLimit(region)
    /**
     * The callback replaces region and limit and redraws, but leaves mPhone as it is, so callers
     * clear mPhone first when the field should come up empty.
     */
    private fun checkSimDialCode() {
        // 查看SIM卡归属地
        val dialCode = CountryCodeUtils.getCurrentDialCodeWithoutPlus()
        LoginCountryUtils.getCountryInfo(dialCode) {
            region = it.first
            limit = RegionLimitUtils.diaCodeLengthLimit(region)
            refreshUI()
        }
    }

    override fun initUI() {
        // Pans the window instead of resizing it when the keyboard opens.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // A click listener makes the container clickable, so taps on empty space are consumed
        // there.
        cl_container.setOnClickListener { }
        // The value held when observing starts is already handled by initEventAndData, so only
        // its first delivery is skipped; later changes, back to it too, run the lookup.
        var initialServiceId = SassCons.serviceIdLiveData.value
        SassCons.serviceIdLiveData.observe(this) {
            if (it.isNotEmpty() && it != initialServiceId) {
                mPhone = ""
                checkSimDialCode()
            }
            initialServiceId = null
        }
    }

    override fun initEventAndData() {
        // Clears any earlier segments so repeated calls don't append the agreement text twice;
        // display() is called only after all three segments are added.
        btv_protocol.reset()
        btv_protocol.setAutoBabushaText(
                getString(R.string.login_means_consent),
            12,
            R.color.theme_sub_text_color
        )
        btv_protocol.setAutoBabushaText(
                getString(R.string.login_user_agreement),
            12,
            R.color.theme_text_color2,
            R.color.transparent
        ) {
            // The user agreement page is opened with the app language appended as a parameter.
            val url = IntlUtils.appendLanguageParam(HttpCons.webAddr + "/user_proto")
            AroUtils.goWebDefActivity(
                url,
                getString(R.string.login_user_service_agreement)
            )
        }
        btv_protocol.setAutoBabushaText(
                getString(R.string.login_privacy_policy),
            12,
            R.color.theme_text_color2,
            R.color.transparent
        ) {
            AroUtils.goWebDefActivity(
                HttpCons.privacyUrl,
                getString(R.string.login_tacit_title)
            )
        }
        btv_protocol.display()
        // A transparent highlight stops the tapped link spans from flashing a colour.
        btv_protocol.highlightColor = ContextCompat.getColor(mActivity, R.color.transparent)


        // When switching accounts, the arguments are ignored and the region always comes from the
        // SIM lookup.
        if (isSwitch) {
            mPhone = ""
            checkSimDialCode()
        } else {
            val phone = arguments?.getString("extraValue").orEmpty()
            val phoneCode = arguments?.getString("extraData").orEmpty()
            // Both the phone and the region code must be present; if either is missing, the SIM
            // lookup decides the region.
            if (phone.isNotEmpty() && phoneCode.isNotEmpty()) {
                mPhone = phone
                region = phoneCode
                limit = RegionLimitUtils.diaCodeLengthLimit(region)
            } else {
                checkSimDialCode()
            }

        }
        // Draws the current values right away; if the SIM lookup calls back, refreshUI runs a
        // second time.
        refreshUI()
        VersionUtils.getInstance().checkVersion(mActivity, false, isLogin = true)
    }

    /**
     * Safe calls let this run from callbacks after the views are gone.
     */
    private fun refreshUI() {
        Mloger.i("------------refreshUI----mPhone==>$mPhone----")
        tv_country?.text = "+$region"
        et_phone?.limit = limit
        et_phone?.mRegionId = region
        // The filter is set before setText, so it also truncates mPhone. For example, with a limit
        // of 10 an 11-digit mPhone shows only its first 10 digits.
        et_phone?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(limit))
        et_phone?.setText(mPhone)
    }

    override fun onStart() {
        super.onStart()
        // Restores the stored number on every start and puts the caret at its end.
        if (mPhone.isNotEmpty()) et_phone.setText(mPhone)
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        et_phone.requestFocus()
        et_phone.setSelection(et_phone.text?.length ?: 0)

        // After an unfreeze, the host's unfreezePhone replaces the field, or empties it if that
        // value is null.
        if (isUnfreezeSuccess) {
            et_phone?.apply {
                val unfrozenPhone = if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).unfreezePhone ?: ""
                } else {
                    ""
                }
                setText(unfrozenPhone)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showKeyboard()
    }


    override fun showKeyboard() {
        KeyboardUtils.showSoftInput(et_phone)
    }

    override fun initViewClick() {
        // The back arrow is hidden while SassConfigHelper.isUnderReview is true.
        iv_back.visibility = if (SassConfigHelper.isUnderReview) View.GONE else View.VISIBLE
        iv_back.setOnClickListener {
            if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).onChangeFragment(5, isBack = true)
            }
        }
        // A long press goes to the app's debugListener; with no listener it returns false, so the
        // long press is not consumed.
        textView.setOnLongClickListener {
            val app = BaseApp.instance() as? BaseApp
            app?.debugListener?.onDe(mActivity) ?: false
        }


        et_phone.setControlView(bt_login)
        bt_login.setOnClickListener {
            KeyboardUtils.hideSoftInput(et_phone)
            // Nothing is requested until the consent checkbox is ticked.
            if (!checkbox.isChecked) {
                ToastUtil.showShort(R.string.login_privacy_state_tip)
                return@setOnClickListener
            }
            isGetCodeFirst = false
            // The trimmed number is kept so it comes back on the next onStart.
            mPhone = et_phone.text.toString().trim()
            // The region and limit are read from et_phone, which refreshUI keeps equal to region
            // and limit.
            bt_login.requestVerifyCode(
                0,
                et_phone.mRegionId,
                mPhone,
                et_phone.limit,
                object : RequestCodeView.Control {
                    // On success, the host switches to fragment 3 with the phone, region and type
                    // it was given.
                    override fun succ(phone: String, regionId: String, type: Int) {
                        if (mActivity is LoginActivity) {
                            (mActivity as LoginActivity).onChangeFragment(
                                3,
                                phone,
                                regionId,
                                type = type
                            )
                        }
                    }

                    override fun erro(id: Long?, string: String) {
                        // A null id means a plain message toast; any id goes to renderBanned.
                        if (id == null) {
                            ToastUtil.showShort(string)
                        } else {
                            renderBanned(id)
                        }
                    }

                    override fun obtain(code: Int, msg: String) {
                        showErroDialog(code, msg)
                    }
                })
        }
        tv_pwd.setOnClickListener {
            if (mActivity is LoginActivity) {
                KeyboardUtils.hideSoftInput(et_phone)
                // Here the text is passed untrimmed, together with the region and the input's
                // limit, to fragment 1.
                mPhone = et_phone.text.toString()
                (mActivity as LoginActivity).onChangeFragment(1, mPhone, region, limit = et_phone.limit)
            }
        }
        tv_one.setOnDebouncedClickListener() {
            KeyboardUtils.hideSoftInput(et_phone)
            tv_one.ocLogin()
        }

        tv_country.setOnClickListener {
            // Opens the country list for a result, which onActivityResult handles.
            CountryListActivity.goResult(this@LoginPhoneFragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_COUNTRY request that returned RESULT_OK with a BeanCountry payload changes
        // the region; the phone is cleared so old digits don't carry over into the new limit.
        if (requestCode == CountryListActivity.RESULT_COUNTRY && resultCode == Activity.RESULT_OK) {
            val country = data?.getExtraData()
            if (country is BeanCountry) {
                mPhone = ""
                region = country.regionId
                limit = RegionLimitUtils.diaCodeLengthLimit(region)
                refreshUI()
            }
        }
    }

    override fun renderBtnEnable() {
    }

    override fun renderLoginFail(type: Int, code: Int, msg: String) {
        ToastUtil.showShort(msg)
    }

    /**
     * Saves login_type 2, status 1 and the last phone, or "" when it is null, then navigates.
     */
    override fun renderLoginSuss() {
        SPUtils.put("login", "login_type", 2)
        SPUtils.put("login", "status", 1)
        SPUtils.put("login", "second_phone", UserInfoUtils.getInstance().lastPhone ?: "")
        AppLockLoginUtils.goMainOrLockSet(mActivity, url, isAdded)

        // The host is finished one second later on the main thread, and only if the fragment is
        // still attached.
        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) {
                return@mLaunch
            }
            ProgressDialog.getInstance().dismiss()
            mActivity.finish()
        }
    }

    /**
     * Saves status 2, login_type 0 and the given phone, falling back to the last stored phone when
     * it is null or empty. It then opens registration with the url and extraType true and finishes
     * the host after one second.
     */
    override fun renderRegisterInfo(phone: String?) {
        SPUtils.put("login", "status", 2)
        SPUtils.put("login", "phone", phone?.takeIf { it.isNotEmpty() } ?: UserInfoUtils.getInstance().lastPhone.orEmpty())
        SPUtils.put("login", "login_type", 0)
        AnkoInternals.internalStartActivity(
            mActivity,
            RegisterInfoActivity::class.java,
            arrayOf("extraUrl" to this@LoginPhoneFragment.url, "extraType" to true)
        )

        mLaunch(mMain) {
            mDelay(1000)
            if (!isAdded) {
                return@mLaunch
            }
            mActivity.finish()
        }
    }

    /**
     * Opens BindPhoneActivity with the url and login data; the host activity is left open.
     */
    override fun renderFirstLoginByWx(data: BeanLogin?, msg: String) {
        ProgressDialog.getInstance().dismiss()
        AnkoInternals.internalStartActivity(
            mActivity,
            BindPhoneActivity::class.java,
            arrayOf("extraUrl" to this@LoginPhoneFragment.url, "extraData" to data)
        )
    }

    override fun rederLoginCheck(msg: String) {
    }

    val isSwitch: Boolean
        get() {
            // Outside a LoginActivity this is always false.
            return if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).isSwitchAccount
            } else {
                false
            }
        }

    val isUnfreezeSuccess: Boolean
        get() {
            return if (mActivity is LoginActivity) {
                (mActivity as LoginActivity).isUnfreezeSuccess
            } else {
                false
            }
        }


    /**
     * Resets to the stored region rather than the SIM region, and empties the phone.
     */
    fun setSwitch() {
        region = LoginCountryUtils.getRegion()
        mPhone = ""
        limit = RegionLimitUtils.diaCodeLengthLimit(region)
        refreshUI()
    }

    /**
     * Null arguments keep the current values, and type is ignored. The limit value itself is not
     * used: setDate("123", "86", 5, null) sets limit to diaCodeLengthLimit("86"), not 5.
     */
    override fun setDate(phone: String?, regionId: String?, limit: Int?, type: Int?) {
        phone?.let { mPhone = it }
        regionId?.let { region = it }
        limit?.let { this.limit = RegionLimitUtils.diaCodeLengthLimit(region) }
        refreshUI()
    }

    fun setPhone(phone :CharSequence ) {
        et_phone?.setText(phone)
        // Moves the caret to the end of the new text.
        et_phone?.setSelection(phone.length)
    }

    fun showErroDialog(code: Int, erroMsg: String) {
        // An empty message shows nothing. Newlines are removed only for the toast path.
        if (erroMsg.isEmpty()) {
            return
        }
        val resultData = erroMsg.replace("\n", "")
        // Codes 301 and 302 show the same dialog with different content; its confirm button opens
        // ErroReasonActivity.
        if (code == 301 || code == 302) {
            ConfirmCancelDialog()
                .setTitle(getString(R.string.login_verification_code_sent_too_frequently))
                .setContent(
                    when (code) {
                        301 -> {
                            getString(R.string.login_no_received_reson)
                        }
                        302 -> {
                            getString(R.string.login_exceeded_change_login_method)
                        }
                        else -> {
                            ""
                        }
                    }
                )
                .setCancel(getString(R.string.login_close))
                .setConfirm(getString(R.string.login_check_the_reason))
                .setConfirmListener {
                    AnkoInternals.internalStartActivity(
                        mActivity,
                        ErroReasonActivity::class.java,
                        arrayOf()
                    )
                }.show(mActivity)
        } else {
            ToastUtil.showShort(resultData)
        }
    }

    val url: String?
        get() {
            // Null when the host is not a LoginActivity.
            return if (mActivity is LoginActivity) {
                return (mActivity as LoginActivity).mUrl
            } else {
                null
            }
        }

    /**
     * Hides the bottom bar while the keyboard is up and shows it again afterwards; the call is
     * ignored once the fragment is detached.
     */
    fun keyboard(isPopup: Boolean) {
        if(!isAdded){
            return
        }
        if (isPopup) {
            ll_bottom?.gone()
        } else {
            ll_bottom?.visible()
        }
    }
}
