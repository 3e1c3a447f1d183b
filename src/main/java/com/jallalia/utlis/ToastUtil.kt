/*
 * Shows styled toasts through the blankj ToastUtils builder, using a context stored with
 * setContext(). Every show overload ends in show(CharSequence, Int, Boolean). That method drops a
 * call that comes too soon after the last one, or that has no context or blank text. It then
 * builds the toast with a fixed background, white 13-size text and the requested length,
 * optionally centered. Exceptions are swallowed, so a toast failure never reaches the caller.
 */
package com.jallalia.utlis

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import java.lang.reflect.Field

object ToastUtil {

    private var height = 0
        get() {
            if (field == 0) field = DensityUtil.getScreenHeight(sContext!!)/10
            return field
        }

    /**
     * Time of the last toast attempt that passed the throttle, read from
     * TimeUtils.getServerMillis().
     */
    var oneTime = 0L
    /**
     * Context to use.
     */
    var sContext: Context? = null

    /**
     * Set the Context to use to display Toast messages.
     *
     * @param context The Context
     */
    fun setContext(context: Context) {
        // Must be called before any toast; until then every show call returns without showing
        // anything.
        sContext = context
    }

    fun showShort(text: Int) {
        show(text, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showShort(text: String) {
        show(text, Toast.LENGTH_SHORT)
    }
    @JvmStatic
    fun showCenterShort(text: String) {
        show(text, Toast.LENGTH_SHORT, center = true)
    }

    fun showLong(text: Int) {
        show(text, Toast.LENGTH_LONG)
    }

    fun showLong(text: String) {
        show(text, Toast.LENGTH_LONG)
    }

    fun show(resId: Int, duration: Int) {
        if (sContext == null) return
        // The resource id is resolved to text here, so this path needs the stored context even
        // before the throttle check.
        show(sContext!!.getText(resId), duration)
    }

    fun show(text: CharSequence, duration: Int, center: Boolean = false) {
        try {
            val curTime = TimeUtils.getServerMillis()
            // A call less than the long-press timeout after the last accepted one is dropped. The
            // timestamp is updated before the context and text checks, so even calls that show
            // nothing restart the window.
            if (curTime - oneTime < ViewConfiguration.getLongPressTimeout()) return else oneTime = curTime
            if (sContext == null) return

            // Text made only of characters at or below the space character counts as empty and is
            // not shown.
            if (TextUtils.isEmpty(text.toString().trim { it <= ' ' })) return
            val toast = ToastUtils.make()
                .setBgResource(R.drawable.app_toast_bg)
                .setTextColor(Color.WHITE)
                .setTextSize(13)
                .setDurationIsLong(duration == Toast.LENGTH_LONG)
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show(text)
            return
        } catch (e: Exception) {
        }
    }


    fun hookToast(toast: Toast) {
        if (!isNeedHook()) {
            return
        }
        try {
            if (!sIsHookFieldInit) {
                sField_TN = Toast::class.java.getDeclaredField(FIELD_NAME_TN)
                sField_TN.setAccessible(true)
                sField_TN_Handler = sField_TN.type.getDeclaredField(FIELD_NAME_HANDLER)
                sField_TN_Handler.setAccessible(true)
                sIsHookFieldInit = true
            }
            val tn = sField_TN[toast]
            val preHandler = sField_TN_Handler[tn] as Handler
            sField_TN_Handler[tn] = SafelyHandlerWarrpper(preHandler)
        } catch (e: Exception) {
        }
    }

    private const val FIELD_NAME_TN = "mTN"
    private const val FIELD_NAME_HANDLER = "mHandler"
    private lateinit var sField_TN: Field
    private lateinit var sField_TN_Handler: Field
    private var sIsHookFieldInit = false
    private fun isNeedHook(): Boolean {
        return false
    }

    class SafelyHandlerWarrpper(val originHander: Handler) : Handler() {
        /**
         * Swallows exceptions raised while the wrapped message is handled, so they never reach the
         * looper.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        override fun handleMessage(msg: Message) {
            originHander?.handleMessage(msg)
        }
    }
    
}
