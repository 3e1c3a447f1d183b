// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin.QuickLogin, not served). One-click login
// needs the carrier's network and SIM, a device that is not rebuilt here: prefetching the number and the one-pass
// authorisation both answer (on the main thread) that it is unavailable on this device, so the app offers its other
// ways to sign in.
package com.netease.nis.quicklogin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener

class QuickLogin private constructor() {

    private val main = Handler(Looper.getMainLooper())
    private var businessId: String? = null
    private var uiConfig: UnifyUiConfig? = null

    fun init(context: Context, businessId: String) {
        this.businessId = businessId
    }

    fun setUnifyUiConfig(config: UnifyUiConfig?) {
        uiConfig = config
    }

    fun prefetchMobileNumber(listener: QuickLoginPreMobileListener) {
        main.post { listener.onGetMobileNumberError(null, UNAVAILABLE) }
    }

    fun onePass(listener: QuickLoginTokenListener) {
        main.post { listener.onGetTokenError(null, UNAVAILABLE) }
    }

    /** Closes the authorisation page; it is never opened here, so only the page's settings are let go. */
    fun quitActivity() {
        uiConfig = null
    }

    companion object {
        private const val UNAVAILABLE = "One-click login is not available on this device"
        private val shared by lazy { QuickLogin() }

        @JvmStatic
        fun getInstance(): QuickLogin = shared
    }
}
