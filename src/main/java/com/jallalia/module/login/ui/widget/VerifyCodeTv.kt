/*
 * Acts as a text-view button for sending SMS verification codes. It throttles taps, sends the
 * phone and region to VerifyCodeApi.newCode, routes each result code to the registered lambdas,
 * and on success runs a countdown before enabling itself again. Callers set phone, regionId and
 * limit, and may attach a ClearEditText through setVerifyPhone. The isDownTime flag links both
 * paths: the button stays disabled during a countdown even when the typed number is valid. The
 * IVerifyCode overrides expose the phone and context, and feed a validate value back into newCode.
 */
package com.jallalia.module.login.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.login.R
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.ui.version.IVerifyCode
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.ValidateUtils

import org.jetbrains.anko.setTextColorResource

class VerifyCodeTv @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(mContext, attrs, defStyleAttr), IVerifyCode {

    /**
     * Optional callbacks set by the setters below; each is called with ?., so any that is left
     * unset is skipped.
     */
    private var listenerSuss: (() -> Unit)? = null
    private var listenerError: ((String) -> Unit)? = null
    private var listener: ((v: View) -> Unit)? = null
    private var bannedError: ((Long, String) -> Unit)? = null
    private var obtainError: ((Int, String) -> Unit)? = null

    /**
     * The setter is renamed on the JVM so that the generated setter does not clash with the
     * explicit setPhone of the same signature; regionId and limit use the same pattern.
     */
    @set:JvmName("phone")
    var phone: String? = null
    fun setPhone(phone: String?) {
        this.phone = phone
    }

    @set:JvmName("regionId")
    var regionId: String = "86"
    fun setRegionId(regionId: String) {
        this.regionId = regionId
    }

    @set:JvmName("limit")
    var limit: Int = 11
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    /**
     * Reads the optional o_text attribute, then starts disabled and unselected until a valid
     * number is typed or a countdown finishes.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.verify_code)
        val attrText = typedArray.getString(R.styleable.verify_code_o_text)
        attrText?.let {
            text = it
        }
        typedArray.recycle()
        gravity = Gravity.CENTER
        setTextColorResource(R.color.theme_text_color)
        textSize = 14f
        isEnabled = false
        isSelected = false
    }

    /**
     * True from countCode until the countdown ends; setVerifyPhone checks it so typing cannot
     * enable the button mid-countdown.
     */
    private var isDownTime = false
    fun setCodeSussListener(listener: () -> Unit) {
        this.listenerSuss = listener
    }

    fun setCodeErrorListener(listener: (t: String) -> Unit) {
        this.listenerError = listener
    }

    fun setOnCusClickListener(l: ((v: View) -> Unit)) {
        this.listener = l
    }

    fun setBannedErrorListener(listener: (t: Long, msg: String) -> Unit) {
        this.bannedError = listener
    }

    fun setObtainErroListener(listener: (t: Int, msg: String) -> Unit) {
        this.obtainError = listener
    }

    private var dialog: NiceDialog? = null

    /**
     * Time of the last accepted request. Rejected taps do not update it, so the one-second window
     * is measured from the last request that went through.
     */
    private var lastMillis = 0L

    /**
     * 请求短信验证码
     */
    fun requestPhoneCode(type: Int, isVerify: Boolean = false) {
        // Taps at 5000 ms and 5600 ms: the second differs by 600 ms (less than 1000) and returns
        // without a request.
        val curTimeMillis = System.currentTimeMillis()
        if (curTimeMillis - lastMillis < 1000) {
            return
        }
        lastMillis = curTimeMillis
        getSmsToken(type, isVerify)
    }


    /**
     * With isToken true the request goes through showSlideVerify instead of calling newCode
     * directly.
     */
    private fun getSmsToken(type: Int, isToken: Boolean = false) {
        if (isToken) {
            showSlideVerify(type)
        } else {
            newCode(type)
        }

    }

    /**
     * 请求短信验证码
     */
    fun newCode(type: Int, validate: String? = null) {
        // phone must be set first, because the !! throws if it is null.
        VerifyCodeApi.getInstance()
            .newCode(phone!!, type, regionId, validate)
            .subscribeBase({ code: Int, msg: String, any: Any? ->
                when (code) {
                    //禁止
                    809 -> {
                        // This branch requires the payload to be a BeanResponse whose data is a
                        // Long; otherwise the casts throw.
                        val response = any as BeanResponse<*>
                        bannedError?.invoke(response.data as Long, msg)
                    }
                    601, 602 -> {
                        val dialog = ConfirmDialog().setContent(msg)
                        // The top activity must be a FragmentActivity for this cast to succeed.
                        dialog.show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager)
                    }

                    //发送成功
                    2333 -> {
                        dialog?.dismiss()
                        listenerSuss?.invoke()
                        countCode()
                        ToastUtil.showShort(R.string.login_verification_code_sent_succese)
                    }
                    else -> {
                        //未捕获错误
                        if (obtainError != null) {
                            obtainError?.invoke(code, msg)
                        } else
                            ToastUtil.showShort(msg)
                    }
                }
            }, {
                dialog?.dismiss()
                listenerSuss?.invoke()
                countCode()
                ToastUtil.showShort(R.string.login_verification_code_sent_succese)
            })
    }

    fun startDownTime() {
        countCode()
    }

    /**
     * 倒计时
     */
    fun countCode() {
        // Resets the counter to 60 before posting, so each countdown starts fresh.
        myRunnable.init()
        isEnabled = false
        isSelected = false
        isDownTime = true
        setTextColorResource(R.color.theme_sub_text_color)
        textSize = 14f

        // Posting runs the first tick at once, so the label shows 59 straight away rather than
        // after one second.
        post(myRunnable)
    }

    private var myRunnable = MyRunnable()

    inner class MyRunnable : Runnable {
        internal var time = 60

        fun init() {
            time = 60
        }

        override fun run() {
            // The counter drops before display. Ticks 60 down to 1 show 59 to 1, and the tick that
            // reaches 0 replaces the label with the resend text, about 59 seconds after the start.
            time--
            text = context?.getString(R.string.login_resent_count_down, time.toString()) ?: ""
            if (time > 0) {
                postDelayed(this, 1000)
            } else {
                isEnabled = true
                isSelected = true
                isDownTime = false
                this@VerifyCodeTv.text = context?.getString(R.string.login_resent) ?: ""
                tag = true
                setTextColorResource(R.color.theme_text_color)
                textSize = 14f
            }
        }
    }

    fun setVerifyPhone(et_phone: ClearEditText?) {
        et_phone?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Region 86 uses the default check; other regions pass limit as the length.
                val flag = if (regionId == "86")
                    ValidateUtils.isMobileNum(s.toString())
                else
                    ValidateUtils.isMobileNum(s.toString(), limit)
                isEnabled = flag && !isDownTime
                setTextColorResource(R.color.white)
                // The format error appears only once the length reaches 11 for region 86, or limit
                // otherwise. For example, "1380013" (length 7) yields an empty string.
                val erroInfo: String = if (regionId == "86") {
                    if (s.length >= 11 && !ValidateUtils.isMobileNum(s.toString())) {
                        context.getString(R.string.login_phone_number_format_erro)
                    } else {
                        ""
                    }
                } else {
                    if (s.length >= limit && !ValidateUtils.isMobileNum(s.toString(), limit)) {
                        context.getString(R.string.login_phone_number_format_erro)
                    } else {
                        ""
                    }
                }

                // The listener is called on every edit, so an empty string tells it to clear a
                // previously shown error.
                listenerError?.invoke(erroInfo)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun getPhoneStr(): String {
        // A null phone is returned as an empty string.
        return phone ?: ""
    }

    override fun requestCode(type: Int, validate: String?) {
        newCode(type, validate)
    }

    override fun getViewContext(): Context {
        return context
    }

}
