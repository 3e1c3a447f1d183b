/*
 * Keeps the older toast API as a deprecated object whose ReplaceWith points callers at
 * com.jallalia.utlis.ToastUtil. showSendSucceseShort resolves its default text from
 * R.string.base_sended through Utils.getContext() on each call made without an argument. Only the
 * two functions marked @JvmStatic can be called statically from Java; the rest need
 * ToastUtil.INSTANCE there.
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.R
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.utlis.Utils

import kotlin.jvm.JvmStatic

/**
 * 土司工具类
 * 废弃，使用工具类中ToastUtil
 */
@Deprecated(message = "废弃,使用工具类中", replaceWith = ReplaceWith("ToastUtil","com.jallalia.utlis.ToastUtil"))
object ToastUtil {

    var oneTime = 0L

    /**
     * 短时间显示Toast(资源id)
     * @param text
     */
    fun showShort(text: Int) = com.jallalia.utlis.ToastUtil.showShort(text)

    /**
     * 短时间显示Toast(字符型)
     * @param text
     */
    @JvmStatic
    fun showShort(text: String){
        // Because of @JvmStatic, Java code can call this String overload as
        // ToastUtil.showShort(text), unlike the Int overload above.
        com.jallalia.utlis.ToastUtil.showShort(text)
    }

    /** 短时间居中显示Toast */
    @JvmStatic
    fun showCenterShort(text: String){
        // Every method here only passes its arguments on to com.jallalia.utlis.ToastUtil.
        com.jallalia.utlis.ToastUtil.showCenterShort(text)
    }

    /**
     * 长时间显示Toast(资源id)
     * @param text
     */
    fun showLong(text: Int) = com.jallalia.utlis.ToastUtil.showLong(text)

    /**
     * 长时间显示Toast(字符型)
     * @param text
     */
    fun showLong(text: String) = com.jallalia.utlis.ToastUtil.showLong(text)

    /**
     * 自定义显示Toast
     */
    fun show(resId:Int, duration: Int) = com.jallalia.utlis.ToastUtil.show(resId, duration)

    /**
     * 自定义显示Toast
     */
    fun show(text:CharSequence, duration: Int, center: Boolean = false) = com.jallalia.utlis.ToastUtil.show(text, duration,center)
    /**
     * 短时间显示发送成功Toast(字符型)
     * @param text
     */
    fun showSendSucceseShort(text: String = Utils.getContext().getString(R.string.base_sended)) = com.jallalia.utlis.ToastUtil.showSendSucceseShort(text)

}
