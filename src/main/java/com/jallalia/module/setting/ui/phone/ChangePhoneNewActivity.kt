/*
 * Lets the user replace their phone number by showing the current one, picking a dialing region,
 * requesting a verification code and sending the new number and code to the presenter. The chosen
 * region lives in verifyCodeBtn.regionId and verifyCodeBtn.limit. It is set from the stored user
 * info at start or from the country-list result, and it drives both the length filter on et_phone
 * and the submitted request. mCountryName follows the same choice so that renderPhoneSuss can save
 * it together with the region. The progress dialog opened by bt_next is dismissed in both render
 * callbacks.
 */
package com.jallalia.module.setting.ui.phone

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.RegionLimitUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.ChangePhoneContract
import com.jallalia.module.setting.http.ChangePhonePresenter
import com.jallalia.module.setting.ui.CountryListActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_change_phone_new.*

@RequiresPresenter(ChangePhonePresenter::class)
class ChangePhoneNewActivity : BaseMVPPopupActivity<ChangePhonePresenter>(),
    ChangePhoneContract.View {
    // Default country name, replaced when the stored user has a non-empty regionId or when a
    // country is picked from the list.
    private var mCountryName: String = Utils.getContext().resources.getString(R.string.string_china)
    override fun getContentViewId(): Int {
        return R.layout.activity_change_phone_new
    }

    override fun initEventAndData() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        val phone = userInfo?.cellphone.orEmpty()
        tv_phone_tag.text = getString(R.string.setting_current_phone_with, phone)
        setEmptyWithEnabled(bt_next,et_phone,et_code)
        val countryName = UserInfoUtils.getInstance().getCountryName()
        val regionId =UserInfoUtils.getInstance().getUserInfo()?.regionId
        // With no stored regionId, tv_country, the button's region and limit, and the phone length
        // filter all keep their layout and widget defaults.
        if(regionId?.isNotEmpty() == true){
            tv_country.text="+$regionId"
            verifyCodeBtn.regionId=regionId
            verifyCodeBtn.limit=RegionLimitUtils.diaCodeLengthLimit(regionId)
            et_phone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    RegionLimitUtils.diaCodeLengthLimit(regionId)
                )
            )
            // The stored country name may be null, in which case it falls back to the same
            // localized default as the field initializer.
            mCountryName=countryName ?: Utils.getContext().resources.getString(R.string.string_china)
        }
        verifyCodeBtn.setVerifyPhone(et_phone)
        et_phone.postDelayed({
            KeyBoardUtils.showSoftInput(et_phone)
        },300)
    }

    override fun initViewClick() {

        verifyCodeBtn.setOnClickListener{
            // The number is read at click time, so the code request uses whatever is typed now
            // rather than a value captured earlier.
            verifyCodeBtn.setPhone(et_phone.text.toString())
            verifyCodeBtn.requestPhoneCode(6,false)
        }

        verifyCodeBtn.setCodeErrorListener {
            ToastUtil.showShort(it)
        }
        verifyCodeBtn.setCodeSussListener {
            KeyBoardUtils.showSoftInput(et_code)
        }

        bt_next.setOnClickListener { 
            ProgressDialog.getInstance()
                .setContent(getString(R.string.setting_change_phone_point)).showPro(mActivity)
            val phone=et_phone.text.toString()
            val code=et_code.text.toString()
            KeyBoardUtils.hideSoftInput(it)
            // Region and limit come from verifyCodeBtn, so they match the last country selection
            // or, failing that, the stored region.
            presenter.changeNewPhone(phone,code,verifyCodeBtn.regionId,verifyCodeBtn.limit)
        }

        fl_phone.setOnClickListener {
            CountryListActivity.goResult(mActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for the country-list request is handled. A missing extra, or one that
        // is not a BeanCountry, leaves the current region unchanged.
        if(requestCode==CountryListActivity.RESULT_COUNTRY&&resultCode==Activity.RESULT_OK){
            val bean=(data?.getExtraData() as? BeanCountry)
            if(bean!=null){
                verifyCodeBtn.regionId=bean.regionId
                verifyCodeBtn.limit=RegionLimitUtils.diaCodeLengthLimit(bean.regionId)
                tv_country.text="+${bean.regionId}"
                // The typed number is cleared because it was entered against the previous region's
                // length limit.
                et_phone.setText("")
                et_phone.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(
                        RegionLimitUtils.diaCodeLengthLimit(bean.regionId)
                    )
                )
                mCountryName= bean.country
            }
        }
    }

    override fun renderPhoneSuss(msg: String) {
        // Only the country name and region are saved here. Both come from the selection current
        // when the request succeeded.
        UserInfoUtils.getInstance().saveOther(countryName = mCountryName, regionId = verifyCodeBtn.regionId)
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showLong(getString(R.string.string_change_success))
        finish()
    }

    override fun renderPhoneError(msg: String) {
        // On the main dispatcher, the dialog is dismissed and the error shown after a 200 ms
        // delay, not at once.
        mLaunch(mMain) {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showShort(msg)
        }
    }

}
