/*
 * Shows a popup that sends an SMS code to the logged-in user's phone and checks the typed code
 * with IMAlbumApi.albumValidateSMSCode. A valid code sets RESULT_OK and closes the popup, a
 * failure shows the error and keeps it open, and back sets RESULT_CANCELED.
 */
package com.jallalia.encryptalbum.ui.pwd

import android.app.Activity
import android.util.TypedValue

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.PhoneCodeView
import com.jallalia.utlis.ToastUtil

import kotlinx.android.synthetic.main.activity_album_verify.*

class AlbumVerifyActivity : BasePopupActivity() {

    // Read once when the instance is created; a null number means no phone is set on the button
    // and no code is requested.
    private val phoneNum = UserInfoUtils.getInstance().userInfo?.cellphone
    private val regionId = UserInfoUtils.getInstance().userInfo?.regionId

    override fun getContentViewId(): Int = R.layout.activity_album_verify

    override fun initUI() {

        // The tip uses regionId and userPhone, not the cellphone field above.
        tv_tip.text = getString(R.string.album_verification_code, regionId, UserInfoUtils.getInstance().userPhone)

        verifyCodeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

        // A code is requested as soon as the screen opens and again on each tap, and request
        // errors are shown as toasts.
        phoneNum?.let {
            verifyCodeBtn?.setPhone(it)
            verifyCodeBtn?.setObtainErroListener { t ->
                ToastUtil.showShort(t)
            }
            verifyCodeBtn?.setOnClickListener {
                verifyCodeBtn?.requestPhoneCode()
            }
            verifyCodeBtn?.requestPhoneCode()
        }

        pcv.setOnInputListener(object : PhoneCodeView.OnInputListener {

            override fun onInput() {
            }

            // Called with the entered code, and a null code is ignored. On failure the server
            // message is shown and the user can enter a new code.
            override fun onSucess(code: String?) {

                code?.let {
                    IMAlbumApi.albumValidateSMSCode(it).setOnSuss { _, _ ->
                        pcv.hideSoftInput()
                        ToastUtil.showShort(getString(R.string.album_validation_success))
                        setResult(Activity.RESULT_OK)
                        this@AlbumVerifyActivity.finish()
                    }.setOnFail { _, errmsg, _ ->
                        ToastUtil.showShort(errmsg)
                    }
                }
            }
        })
    }

    override fun initEventAndData() {
    }

    override fun initViewClick() {
        cusActionBar.back.setOnClickListener {
            onBackPressed()
        }
    }

    // Both the hardware back and the action-bar back arrive here, and either one reports
    // RESULT_CANCELED to the caller.
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }
}
