/*
 * A text-view button that requests SMS or mail verification codes through VerifyCodeApi, then
 * locks itself into a per-second countdown. Callers set phone, regionId or mail and wire the
 * result callbacks, then call requestPhoneCode or requestMailCode. Those methods throttle taps,
 * optionally run a registration lookup (verifyPhone/verifyMail), and then reach newCode or
 * getMailCode. Response codes are routed to the success path, a ban callback, a confirm dialog or
 * obtainError. countCode starts MyRunnable, which shares isDownTime with the overridden setEnabled
 * so the button stays disabled until the countdown ends.
 */
package com.jallalia.module.setting.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.ui.version.IVerifyCode
import com.jallalia.utlis.DensityUtil
import java.util.Random

/**
 * JvmOverloads generates the (Context) and (Context, AttributeSet) constructors that layout
 * inflation uses. Through IVerifyCode, the class exposes the phone, its context and the SMS
 * request path (requestCode).
 */
class VerifyCodeBtn2 @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(mContext, attrs, defStyleAttr), IVerifyCode {

    @set:JvmName("limit")
    var limit = 11
    fun setLimit(limit: Int) {
        this.limit = limit
    }
    /**
     * Both accessors are renamed because the default JVM getter and setter would clash with the
     * explicit getRegionId and setRegionId below.
     */
    @get:JvmName("regionId")
    @set:JvmName("regionId")
    var regionId = "86"
    fun getRegionId() = regionId
    fun setRegionId(regionId: String) {
        this.regionId = regionId
    }
    /**
     * Set by countCode and cleared by MyRunnable at zero; setEnabled and every validity check read
     * it so nothing re-enables the button mid-countdown.
     */
    private var isDownTime: Boolean = false
    /**
     * Null skips the registration lookup; otherwise the lookup result must equal this value before
     * a code is sent. It is kept so getSmsToken can repeat the same lookup.
     */
    private var isHavPhone: Boolean? = null
    private var isHavMail: Boolean? = null
    private var phone: String? = null
    private var mail: String? = null
    private var captchaId: String? = null
    private var codeType: String? = null
    /**
     * Carries the slider result from getSmsToken into the verifyPhone callback, which passes it to
     * newCode; requestPhoneCode clears it so a stale result is not resent.
     */
    private var slideValidate: String? = null

    /**
     * Shared by phone and mail requests, so one throttle window covers both.
     */
    private var lastMillis = 0L

    private var listenerSuss: (() -> Unit)? = null
    private var listenerError: ((String) -> Unit)? = null

    private var bannedError: ((Long, String) -> Unit)? = null
    private var obtainError: ((Int, String) -> Unit)? = null

    private var dialog: NiceDialog? = null

    private var listener: ((view: View) -> Unit)? = null

    /**
     * One instance is reused; countCode resets its counter before posting it.
     */
    private var myRunnable: MyRunnable
    var mTextSize: Float = 14f
    /**
     * Runs before the init block, which then replaces it with the text_color attribute when
     * present.
     */
    private var mColor: Int = ContextCompat.getColor(context, R.color.theme_btn_color)
    /**
     * Minimum phone length accepted when regionId is not "86".
     */
    private val miniLimit = 8

    fun setPhone(phone: String) {
        this.phone = phone
    }

    fun setMail(mail: String) {
        this.mail = mail
    }

    fun setCodeType(codeType: String) {
        this.codeType = codeType
    }

    fun setCodeSussListener(listener: () -> Unit) {
        listenerSuss = listener
    }

    fun setCodeErrorListener(listener: (String) -> Unit) {
        listenerError = listener
    }

    fun setOnCusClickListener(l: (view: View) -> Unit) {
        listener = l
    }

    fun setBannedErrorListener(listener: (Long, String) -> Unit) {
        bannedError = listener
    }

    fun setObtainErroListener(listener: (Int, String) -> Unit) {
        obtainError = listener
    }

    /**
     * Taps within 1000 ms of the previous request are ignored; e.g. taps at t=0 and t=400 ms send
     * once. lastMillis is updated even when validation below then rejects the phone.
     */
    fun requestPhoneCode(type: Int, isHavPhone: Boolean? = null, isVerify: Boolean = false) {
        val millis = System.currentTimeMillis()
        if (millis - lastMillis < 1000L) {
            return
        }
        lastMillis = millis
        // Region "86" numbers must pass ValidateUtils.isMobileNum; any other region only needs at
        // least miniLimit characters, so "1234567" (7) fails and "12345678" passes.
        if (regionId == "86") {
            if (!ValidateUtils.isMobileNum(phone)) {
                ToastUtil.showShort(context.getString(R.string.setting_plz_input_true_phone))
                return
            }
        } else if ((phone?.length ?: 0) < miniLimit) {
            ToastUtil.showShort(context.getString(R.string.setting_plz_input_true_phone))
            return
        }
        this.isHavPhone = isHavPhone
        this.slideValidate = null

        // isVerify sends the user through showSlideVerify first; otherwise isHavPhone chooses
        // between the lookup and a direct send.
        if (isVerify) {
            showSlideVerify(type)
        } else {
            if (isHavPhone != null) {
                verifyPhone(type, isHavPhone)
            } else {
                newCode(type)
            }
        }
    }

    /**
     * The mail argument is used directly without format checks; isHavMail picks lookup or direct
     * send just as isHavPhone does for phones.
     */
    fun requestMailCode(mail: String, codeType: Int, isHavMail: Boolean? = null, isVerify: Boolean = false) {
        val millis = System.currentTimeMillis()
        if (millis - lastMillis < 1000L) {
            return
        }
        lastMillis = millis

        this.isHavMail = isHavMail

        if (isHavMail != null) {
            verifyMail(mail, codeType, isHavMail)
        } else {
            getMailCode(mail, codeType)
        }
    }

    /**
     * Any error from the lookup only forwards its message to listenerError. On success, a code is
     * sent only when the lookup result matches isHavPhone. For example, result false with
     * isHavPhone false sends, while result true with isHavPhone false reports
     * setting_phone_registered.
     */
    private fun verifyPhone(type: Int, isHavPhone: Boolean) {
        VerifyCodeApi.instance.verifyPhone(phone!!)
                .subscribeRes({ i, s, _ ->
                    listenerError?.invoke(s)
                }, {
                    if (it) {
                        if (isHavPhone) {
                            newCode(type, slideValidate)
                        } else {
                            listenerError?.invoke(context.getString(R.string.setting_phone_registered))
                        }
                    } else {
                        if (isHavPhone) {
                            listenerError?.invoke(context.getString(R.string.setting_phone_no_register))
                        } else {
                            newCode(type, slideValidate)
                        }
                    }
                })
    }

    /**
     * Same matching rule as verifyPhone, but on a match it continues to getMailCode.
     */
    private fun verifyMail(mail: String, type: Int, isHavMail: Boolean) {
        VerifyCodeApi.instance.verifyMail(mail)
                .subscribeRes({ i, s, _ ->
                    listenerError?.invoke(s)
                }, {
                    if (it) {
                        if (isHavMail) {
                            getMailCode(mail, type)
                        } else {
                            listenerError?.invoke(context.getString(R.string.setting_phone_registered))
                        }
                    } else {
                        if (isHavMail) {
                            listenerError?.invoke(context.getString(R.string.setting_phone_no_register))
                        } else {
                            getMailCode(mail, type)
                        }
                    }
                })
    }

    private fun getSmsToken(type: Int, validate: String? = null) {
        // When isHavPhone is set, the request goes through the verifyPhone lookup first and
        // validate is passed on to newCode from there.
        isHavPhone?.apply {
            // Stored because the verifyPhone callback reads slideValidate rather than a parameter.
            slideValidate = validate
            verifyPhone(type, this)
        } ?: newCode(type, validate)
    }

    /**
     * phone must already be set through setPhone, setVerifyPhone(String) or requestPhoneCode's
     * caller, since it is asserted non-null here.
     */
    fun newCode(type: Int?, validate: String? = null) {
        VerifyCodeApi.instance.newCode(phone!!, type, regionId, validate)
                .subscribeBase(
                        { i, s, any ->
                            when (i) {
                                // Code 2333 arrives on the error path but is handled exactly like
                                // the success callback: dismiss, notify, start the countdown and
                                // show a toast.
                                2333 -> {
                                    dialog?.dismiss()
                                    //请求成功，设置监听，倒计时
                                    listenerSuss?.invoke()
                                    countCode()
                                    ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                                }
                                // For this code, the response data is expected to be a Long, which
                                // is passed with the message to bannedError.
                                809 -> {
                                    val b = any as BeanResponse<*>
                                    bannedError?.invoke(b.data as Long, s)
                                }
                                // The message is shown in a ConfirmDialog; the top activity must
                                // be a FragmentActivity for the cast to succeed.
                                601, 602 -> {
                                    val dialog = ConfirmDialog().setContent(s)
                                    dialog.show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager)
                                }
                                else -> {
                                    // Every other code except 400 still starts the countdown, so
                                    // the button stays locked after most failures.
                                    if (i != 400) countCode()
                                    // If obtainError is null, the safe call yields null and the
                                    // message is toasted instead; a set listener returns Unit, so
                                    // no toast appears.
                                    obtainError?.invoke(i, s) ?: com.jallalia.utlis.ToastUtil.showShort(s)
                                }
                            }
                        },
                        {
                            dialog?.dismiss()
                            //请求成功，设置监听，倒计时
                            listenerSuss?.invoke()
                            countCode()
                            ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                        }
                )
    }

    /**
     * Mirrors newCode's response handling, but calls the mail endpoint.
     */
    fun getMailCode(mail: String, codeType: Int) {
        VerifyCodeApi.instance.getMailCode(mail, codeType)
                .subscribeBase(
                        { i, s, any ->
                            when (i) {
                                2333 -> {
                                    dialog?.dismiss()
                                    //请求成功，设置监听，倒计时
                                    listenerSuss?.invoke()
                                    countCode()
                                    ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                                }
                                809 -> {
                                    val b = any as BeanResponse<*>
                                    bannedError?.invoke(b.data as Long, s)
                                }
                                601, 602 -> {
                                    val dialog = ConfirmDialog().setContent(s)
                                    dialog.show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager)
                                }
                                else -> {
                                    if (i != 400) countCode()
                                    obtainError?.invoke(i, s) ?: com.jallalia.utlis.ToastUtil.showShort(s)
                                }
                            }
                        },
                        {
                            dialog?.dismiss()
                            //请求成功，设置监听，倒计时
                            listenerSuss?.invoke()
                            countCode()
                            ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                        }
                )
    }

    /**
     * Unlike newCode, it has no dialog branch for 601/602, starts no countdown on other codes, and
     * has no toast fallback when obtainError is unset.
     */
    fun getVerify(token: String, type: Int) {
        VerifyCodeApi.instance.verify(token, phone!!, type, regionId)
                .subscribeRes({ i, s, any ->
                    when (i) {
                        2333 -> {
                            dialog?.dismiss()
                            //请求成功，设置监听，倒计时
                            listenerSuss?.invoke()
                            countCode()
                            ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                        }
                        809 -> {
                            val b = any as BeanResponse<*>
                            bannedError?.invoke(b.data as Long, s)
                        }
                        else -> {
                            obtainError?.invoke(i, s)
                        }
                    }

                }, {
                    dialog?.dismiss()
                    //请求成功，设置监听，倒计时
                    listenerSuss?.invoke()
                    countCode()
                    ToastUtil.showShort(context.getString(R.string.setting_sms_send_success))
                })
    }

    /**
     * v must be an ImageView. The captcha image is loaded into it, and captchaId is kept from the
     * same response.
     */
    fun getVCode(v: View) {
        VerifyCodeApi.instance.captcha()
                .subscribeRes({ i, s, any ->
                    ToastUtil.showShort(s)
                }, {
                    ImageLoader.with()
                            .url(it.image!!)
                            .into(v as ImageView)
                    this.captchaId = it.captchaId
                })
    }

    fun sendPhoneCode(captcha: String) {
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.showShort(context.getString(R.string.setting_plz_put_pic_verify))
        }
    }

    /**
     * 初始化样式
     */
    init {
        // Padding is 5dp left and right and 10dp top and bottom.
        val dp2px = DensityUtil.dp2px(getContext(), 5)
        val dp5px = DensityUtil.dp2px(getContext(), 10)
        myRunnable = MyRunnable()
        //自定义属性
        val a = getContext().obtainStyledAttributes(attrs, R.styleable.verify_code, 0, 0)
        val oText = a.getString(R.styleable.verify_code_o_text)
        mColor = a.getColor(R.styleable.verify_code_text_color, ContextCompat.getColor(getContext(), R.color.theme_btn_color))
        if (oText != null) {
            text = oText
        }
        a.recycle()

        gravity = Gravity.CENTER
        setTextColor(mColor)

        setPadding(dp2px, dp5px, dp2px, dp5px)

        //设置字体样式
        setTextSize(mTextSize)
        // The button starts disabled until a valid phone is supplied through setVerifyPhone or
        // setCusEnabled.
        setEnabled(false)
        isSelected = false
    }

    /**
     * Every call resets the text color to mColor, which is why callers assign isEnabled before
     * setting a grey color. During a countdown, the request is forced to false.
     */
    override fun setEnabled(enabled: Boolean) {
        setTextColor(mColor)
        if (isDownTime) {
            super.setEnabled(false)
        } else {
            super.setEnabled(enabled)
        }
    }

    fun setVerifyPhone(phone: String) {
        val phoneValid = if (regionId == "86") {
            ValidateUtils.isMobileNum(phone)
        } else {
            phone.length >= miniLimit
        }
        // Enabled only when the number is valid and no countdown runs. The color is set afterwards
        // because setEnabled has just reset it.
        isEnabled = phoneValid && !isDownTime
        setTextColor(if (phoneValid && !isDownTime) {
            mColor
        } else {
            ContextCompat.getColor(context, R.color.theme_sub_text_color)
        })

        // Stored even when invalid; requestPhoneCode validates it again before sending.
        this.phone = phone
    }

    /**
     * Mail is never validated here; only the countdown state decides whether the button is
     * enabled.
     */
    fun setVerifyMail(mail: String) {
        isEnabled = !isDownTime
        setTextColor(if (!isDownTime) {
            mColor
        } else {
            ContextCompat.getColor(context, R.color.theme_sub_text_color)
        })

        this.mail = mail
    }

    /**
     * Enabling is still blocked during a countdown by setEnabled, but the color follows isTag
     * regardless.
     */
    fun setCusEnabled(isTag: Boolean) {
        isEnabled = isTag
        setTextColor(if (isTag) {
            mColor
        } else {
            ContextCompat.getColor(context, R.color.theme_sub_text_color)
        })
    }

    /**
     * The watcher updates only the enabled state, color and error text; it does not store the
     * typed phone, so phone still has to be set separately.
     */
    fun setVerifyPhone(et_phone: ClearEditText?) {
        et_phone?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    val phoneValid = if (regionId == "86") {
                        ValidateUtils.isMobileNum(s.toString())
                    } else {
                        s.toString().length >= miniLimit
                    }
                    isEnabled = phoneValid && !isDownTime
                    setTextColor(if (phoneValid && !isDownTime) {
                        mColor
                    } else {
                        ContextCompat.getColor(context, R.color.theme_sub_text_color)

                    })

                    var errorStr = ""
                    // For example, an 11-character "86" number that fails isMobileNum yields
                    // setting_phone_setting_error; shorter input gives no error yet.
                    if (regionId == "86" && s.length >= 11 && !ValidateUtils.isMobileNum(s.toString())) {
                        errorStr = context.getString(R.string.setting_phone_setting_error)
                    }

                    // Called on every edit, so an empty string clears a previously shown error.
                    listenerError?.invoke(errorStr)
                }
            })
        }
    }

    /**
     * With count 60, the first run decrements immediately and shows 59s, then ticks every second.
     * The run that reaches 0 restores the button, about 59 seconds after the post.
     */
    fun countCode(count: Int = 60) {
        myRunnable.init(count)
        isEnabled = false
        isSelected = false
        isDownTime = true
        setTextSize(mTextSize)
        //通过post逐秒倒计时
        post(myRunnable)
    }

    /**
     * Builds length characters drawn uniformly from 26 lowercase letters and 10 digits; length 0
     * returns an empty string.
     */
    fun getRandomString(length: Int): String {
        val random = Random()
        val buf = StringBuffer()
        for (i in 0 until length) {
            buf.append("abcdefghijklmnopqrstuvwxyz0123456789".get(random.nextInt(36)))
        }
        return buf.toString()
    }

    override fun destroy() {
        super.destroy()
    }

    fun startDownTime() {
        countCode()
    }

    fun setVTextColor(color: Int) {
        setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * Returns an empty string instead of null when no phone has been set.
     */
    override fun getPhoneStr(): String {
        return phone ?: ""
    }

    override fun getViewContext(): Context {
        return context
    }

    /**
     * Goes through getSmsToken, so a stored isHavPhone triggers the registration lookup again.
     */
    override fun requestCode(type: Int, validate: String?) {
        getSmsToken(type, validate)
    }

    inner class MyRunnable : Runnable {
        internal var time = 60
        fun init(count: Int = 60) {
            time = count
        }

        override fun run() {

            // The decrement happens before display, so the label never shows the starting count.
            time--
            text = "重新获取" + time + "s"
            if (time > 0) {
                postDelayed(this, 1000)
            } else {
                // isDownTime is cleared first so the following setEnabled(true) is not forced back
                // to false.
                isDownTime = false
                isEnabled = true
                isSelected = true
                text = context.getString(R.string.setting_send_code)
                tag = true
                setTextColor(mColor)
                setTextSize(mTextSize)
            }
        }
    }

}
