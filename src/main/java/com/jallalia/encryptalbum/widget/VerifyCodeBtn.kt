/*
 * A text view that works as a "get verification code" button. requestPhoneCode ignores calls less
 * than a second apart, checks the phone number set through setPhone and then asks for an SMS code.
 * On success it calls the success listener and starts a 60-second countdown, which MyRunnable
 * drives by posting itself back onto the view. While the countdown runs the button is disabled. A
 * failed request re-enables the button and passes the message to the obtain-error listener.
 */
package com.jallalia.encryptalbum.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.setTextColorResource

//验证码获取按钮对象
class VerifyCodeBtn(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * One runnable is kept for the view's lifetime and reused by every countdown; countCode resets
     * its counter before each run.
     */
    private val myRunnable: MyRunnable

    //区号
    var regionId = "86"
    //通信类型
    private var type: String? = null
    //手机号码
    private var phone: String? = null

    /**
     * Passed as the length argument to ValidateUtils.isMobileNum, but only when regionId is not
     * "86".
     */
    var limit = 11

    //验证码成功返回
    private var listenerSuss: (() -> Unit)? = null

    //验证码错误返回
    private var listenerError: ((String) -> Unit)? = null

    //封存错误
    private var bannedError: ((banTime: Long, banReason: String) -> Unit)? = null

    //获取信息失败
    private var obtainError: ((String) -> Unit)? = null

    private var listener: ((v: View) -> Unit)? = null
    private var dialog: NiceDialog? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(
        context,
        attrs,
        android.R.attr.textViewStyle
    )

    /**
     * The button starts disabled and unselected, so the caller has to enable it before the first
     * tap can reach requestPhoneCode.
     */
    init {//默认情况下不可点击
        val dp2px = DensityUtil.dp2px(context, 15)
        val dp2pxVer = DensityUtil.dp2px(context, 8)
        this.myRunnable = MyRunnable()
        text = context.getString(R.string.album_get_verification_code)
        gravity = Gravity.CENTER
        setTextColorResource(R.color.theme_btn_color)

        setPadding(dp2px, dp2pxVer, dp2px, dp2pxVer)
        textSize = 14f
        isEnabled = false
        isSelected = false
    }

    /**
     * Throttle stamp: it is updated before validation runs, so a call rejected for a bad number
     * still blocks calls for the next second. Example: calls at 0 ms and 600 ms run only the first
     * one, and a call at 1200 ms goes through.
     */
    private var lastMillis = 0L//最近一次请求时间

    fun setType(type: String) {
        this.type = type
    }

    fun setPhone(phone: String) {
        this.phone = phone
    }

    fun setCodeSussListener(listener: () -> Unit) {
        this.listenerSuss = listener
    }

    fun setCodeErrorListener(listener: (String) -> Unit) {
        this.listenerError = listener

    }

    fun setOnCusClickListener(l: (v: View) -> Unit) {
        this.listener = l
    }

    fun setBannedErrorListener(listener: (banTime: Long, banReason: String) -> Unit) {
        this.bannedError = listener

    }

    fun setObtainErroListener(listener: (String) -> Unit) {
        this.obtainError = listener

    }

    /**
     * Passing any non-null isHavPhone runs the throttle and the number check, with its toast, but
     * sends no request.
     */
    fun requestPhoneCode(isHavPhone: Boolean? = null) {
        val lastMillisTemp = System.currentTimeMillis()
        if (lastMillisTemp - lastMillis < 1000) {
            return
        }
        lastMillis = lastMillisTemp

        if (regionId == "86") {
            if (!ValidateUtils.isMobileNum(phone))
                ToastUtil.showShort(R.string.album_enter_the_correct_mobile)
            else {
                if (isHavPhone == null) {
                    getSmsToken()
                }
            }
        } else {
            if (!ValidateUtils.isMobileNum(phone, limit))
                ToastUtil.showShort(R.string.album_enter_the_correct_mobile)
            else {
                if (isHavPhone == null) {
                    getSmsToken()
                }
            }
        }
    }


    /**
     * 发送验证码请求
     */
    private fun getSmsToken() {
        // The success path dismisses the dialog, notifies the listener and starts the countdown,
        // which disables the button again.
        IMAlbumApi.albumSendSMSCode().setOnSuss { _, _: String ->
            dialog?.dismiss()
            listenerSuss?.invoke()
            countCode()
            ToastUtil.showShort(R.string.album_code_sent_success)
        }.setOnFail { code: Int, msg: String, _ ->
            isEnabled = true
            // The failure branch first re-enables the button, so that code 2333, which takes the
            // success steps, ends up disabled again by countCode.
            setTextColorResource(R.color.theme_sub_text_color)
            when (code) {
                2333 -> {
                    dialog?.dismiss()
                    listenerSuss?.invoke()
                    countCode()
                    ToastUtil.showShort(R.string.album_code_sent_success)
                }
                809 -> {
                    obtainError?.invoke(msg)
                }
                else -> {
                    obtainError?.invoke(msg)
                }
            }

        }

    }

    /**
     * The start of every countdown: the counter goes back to 60, the button is disabled and the
     * first tick is posted to run at once.
     */
    fun countCode() {
        myRunnable.init()
        isEnabled = false
        isSelected = false
        isDownTime = true
        setTextColorResource(R.color.theme_sub_text_color)
        textSize = 14f
        post(myRunnable)
    }

    private var isDownTime = false
    fun startDownTime() {
        countCode()
    }


    inner class MyRunnable : Runnable {
        internal var time = 60

        fun init() {
            time = 60
        }

        /**
         * The counter drops before the text is drawn, so the first tick shows 59. The tick that
         * brings it to 0 replaces that text with the original label, so "0" is never shown. That
         * happens about 59 seconds after the start.
         */
        override fun run() {
            time--
            text = context.getString(R.string.album_resent_time, time.toString())
            if (time > 0) {
                this@VerifyCodeBtn.postDelayed(this, 1000)
            } else {
                this@VerifyCodeBtn.isEnabled = true
                this@VerifyCodeBtn.isSelected = true
                isDownTime = false
                text = context.getString(R.string.album_get_verification_code)
                // The view's tag is set to true here, once a countdown has finished.
                this@VerifyCodeBtn.tag = true
                setTextColorResource(R.color.theme_btn_color)
                textSize = 14f
            }
        }
    }

    private val privateKey = "YOUR_PRIVATE_KEY"


    private val publicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC04viXITsOXhK4wQprVERNDUHP\n" +
                "JNFVrqbFRuriUPEmqnRf0eTEJYxdgVLXx6ItpmMZqlBEkoYJI9EgmTrBXnKmaMmj\n" +
                "L+BPO3I9H1/fOKgVTTqllrYsliyx1f9FQO78znZ1b/gom19ldley3vD75QUfbb4d\n" +
                "wj5nWEyJyGPAOsQYpwIDAQAB"
}
