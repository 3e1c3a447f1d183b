/*
 * Wraps WeChat auth and payment results and delivers them to the stored callbacks. init must run
 * before mWxApi is usable. The results arrive as EventBus events on the main thread, and each
 * handler unregisters after one event. For payment, the caller sets isStartPay. When the host
 * resumes, a delayed check reports -3 unless a pay event has set isPayBack in the meantime.
 * onDestroy drops the callbacks and detaches the API.
 */
package com.jallalia.lib.utlis

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jallalia.lib.R
import com.jallalia.lib.bean.EventWX
import com.jallalia.lib.bean.EventWXPay
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 微信方法
 */
class WXUtils(val mContext: Context) : LifecycleObserver {
    /**
     * This field is null until init runs, and null again after onDestroy.
     */
    var mWxApi: IWXAPI? = null
    /**
     * It receives 0 with the SDK text or the success text. It receives -2 for cancel and for every
     * other failure code, and -3 when no result arrives within the delay after resume.
     */
    var mOnWXPayCallback: ((int: Int, err: String) -> Unit)? = null
    var mOnWXAuthCallBack: ((code: String, state: String, statu: Int) -> Unit)? = null
    var isStartPay = false
    var isPayBack = false

    fun init() {
        // The same app id string is passed to both createWXAPI and registerApp.
        mWxApi = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true)
        mWxApi?.registerApp("WX_APP_ID_PLACEHOLDER")
    }

    /**
     * 微信授权回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(even: EventWX) {
        mOnWXAuthCallBack?.invoke(even.code, even.state, even.status)
        // A failed auth closes the loading dialog here. On success, the dialog is left for the
        // callback to handle.
        if (even.status != 0) {
            //授权失败关闭loading
            ProgressDialog.getInstance().dismiss()
        }
        // After any auth result, the flag is reset and this object is unregistered, so one
        // registration yields at most one auth event.
        SPUtils.put("isWxAuth", false)
        EventBusUtils.unregister(this)
    }


    /**
     * 微信支付回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(even: EventWXPay) {
        Mloger.d("Pay onMessage")
        isPayBack = true
        if (even.code == 0) {
            // The !! cannot fail here, because code equals 0. errStr replaces the success text
            // only when it is non-null.
            mOnWXPayCallback?.invoke(even.code!!, even.errStr ?: Utils.getContext().getString(R.string.base_recharge_success))
        } else if (even.code == -2) {
            mOnWXPayCallback?.invoke(-2, Utils.getContext().getString(R.string.base_recharge_cancel))
        } else {
            mOnWXPayCallback?.invoke(-2, Utils.getContext().getString(R.string.base_recharge_fail))
        }
        // After any pay result, both EventBus and the lifecycle observer are removed.
        removeObserver()
    }


    /**
     * 释放资源
     */
    fun onDestroy() {
        removeObserver()
        mOnWXAuthCallBack = null
        mOnWXPayCallback = null
        //释放wxapi
        mWxApi?.detach()
        mWxApi = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (isStartPay) {
            // If a pay event arrives within 1000 ms, isPayBack is true, so it is just cleared.
            // Otherwise -3 is reported once.
            mLaunchJob(mMain) {
                //需要延迟关闭支付回调
                mDelay(1000)
                if (!isPayBack) {
                    mOnWXPayCallback?.invoke(-3, "支付异常")
                    removeObserver()
                } else {
                    isPayBack = false
                }
            }
            // The flag is cleared at once, so a later resume does not start a second check.
            isStartPay = false
        }
    }

    /**
     * 移除监听
     */
    private fun removeObserver() {
        EventBusUtils.unregister(this)
        (mContext as? AppCompatActivity)?.lifecycle?.removeObserver(this)
    }
}
