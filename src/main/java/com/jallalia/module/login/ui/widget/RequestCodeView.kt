/*
 * A text view that requests verification codes. requestVerifyCode throttles calls, stores the
 * region, phone and Control callback, checks region-86 numbers, then calls showSlideVerify. The
 * IVerifyCode callback requestCode passes the type and validate value to newCode. newCode sends
 * the request and routes each result code to the Control, a toast or a dialog. requestVerifyCode
 * must run before newCode, because newCode dereferences phone with !!.
 */
package com.jallalia.module.login.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.login.R
import com.jallalia.module.setting.http.VerifyCodeApi
import com.jallalia.module.setting.ui.version.IVerifyCode
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.ValidateUtils
import com.tencent.mars.xlog.Mloger

class RequestCodeView @JvmOverloads constructor(
    val mContext: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(mContext, attrs, defStyleAttr), IVerifyCode {
    var control: Control? = null
    private var regionId = "86"
    private var phone: String? = null
    private var limit = 11
    /**
     * Time of the last accepted call. A call within 1000 ms of it is dropped, so a call at 1500 ms
     * after one at 1000 ms is ignored.
     */
    private var lastMillis = 0L
    fun requestVerifyCode(type: Int, regionId: String, phone: String, limit: Int, control: Control) {
        val now = System.currentTimeMillis()
        if (now - lastMillis < 1000) return
        // The timestamp is updated before validation, so a rejected number also blocks the next
        // call for one second.
        lastMillis = now
        this.control = control
        this.regionId = regionId
        this.phone = phone
        this.limit = limit
        // Only region 86 is checked here. Other regions go straight to the slide verification.
        if (regionId == "86") {
            if (!ValidateUtils.isMobileNum(phone)) {
                ToastUtil.showShort(R.string.login_phone_number_format_erro)
                return
            }
        }
            showSlideVerify(type)
    }

    override fun requestCode(type: Int, validate: String?) {
        newCode(type, validate)
    }

    fun newCode(type: Int, validate: String?) {
        VerifyCodeApi.getInstance().newCode(phone!!, type, regionId, validate).subscribeBase({ code, msg, beanBase ->
            Mloger.e("--------------i == $code")
            // The first lambda receives a response code. Codes 2333 and -1000 are reported to the
            // Control as success, the same as the success lambda.
            when (code) {
                2333, -1000 -> {
                    control?.succ(phone!!, regionId, type)
                }
                809 -> {
                    // For 809, the response data is read as a Long id and passed to erro. The
                    // casts throw if the object is not a BeanResponse or the data is not a Long.
                    beanBase as BeanResponse<*>
                    control?.erro(beanBase.data as Long?, msg)
                }
                601, 602 -> {
                    // Codes 601 and 602 show a confirm dialog on the top activity. The cast
                    // requires that activity to be a FragmentActivity.
                    ConfirmDialog().setTitle(StringUtils.getString(R.string.tips)).setContent(msg).setConfirm(StringUtils.getString(R.string.txt_i_know)).show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager)
                }
                else -> {
                    // Any other code goes to obtain when a Control is set. Otherwise its message
                    // is shown as a toast.
                    if (control != null) {
                        control?.obtain(code, msg)
                    } else {
                        ToastUtil.showShort(msg)
                    }
                }
            }
        }, { _: BeanBase ->
            control?.succ(phone!!, regionId, type)
            ToastUtil.showShort(R.string.login_verification_code_sent_succese)
        })
    }

    override fun getViewContext(): Context {
        return context
    }

    /**
     * Returns an empty string before requestVerifyCode has stored a phone.
     */
    override fun getPhoneStr(): String = phone ?: ""

    override fun getSuccessDelay(): Long {
        return 100
    }

    /**
     * Implemented by the caller of requestVerifyCode. succ is called on a sent code, erro for code
     * 809 with its id, and obtain for any other unhandled code.
     */
    interface Control {
        fun succ(phone: String, regionId: String, type: Int)
        fun erro(id: Long?, msg: String)
        fun obtain(code: Int, msg: String)
    }

    override fun destroy() {
        super.destroy()
    }
}
