/*
 * A clearable edit text that, after every change, enables a linked control view only when the text
 * passes the phone check for the current region. Region 86 uses ValidateUtils.isMobileNum. Any
 * other region needs only a length of at least 8 characters.
 */
package com.jallalia.module.login.ui.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.module.login.R
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.ValidateUtils

class PhoneClearEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle)
    : ClearEditText(context, attrs, defStyleAttr) {
    private val chinaLimit = 11
    private val miniLimit = 8
    /**
     * Renaming the property setter for the JVM keeps it from clashing with the explicit
     * setControlView function below.
     */
    @set:JvmName("controlView")
    var controlView: View? = null
    fun setControlView(controlView: View?) {
        this.controlView = controlView
    }
    var mRegionId: String = "86"
    var limit:Int = 11

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        val enable = if (mRegionId == "86") {
            ValidateUtils.isMobileNum(s.toString())
        } else {
            // For example, 7 characters leave the control disabled and 8 enable it, whatever the
            // characters are.
            s.toString().length >= miniLimit
        }
        controlView?.isEnabled = enable

        // The format toast appears only in region 86 once 11 or more characters fail validation.
        // Shorter input just leaves the control disabled without a warning.
        if (mRegionId == "86" && s.length >= chinaLimit && !ValidateUtils.isMobileNum(s.toString())) {
            ToastUtil.showShort(R.string.login_phone_number_format_erro)
        }
    }

}
