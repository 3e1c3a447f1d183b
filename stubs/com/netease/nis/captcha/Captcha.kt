// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha.Captcha, not served): the shared captcha
// instance. The code only releases it; destroy drops the instance so the next getInstance starts afresh.
package com.netease.nis.captcha

class Captcha private constructor() {

    fun destroy() {
        synchronized(Captcha::class.java) {
            if (instance === this) instance = null
        }
    }

    companion object {
        private var instance: Captcha? = null

        @JvmStatic
        fun getInstance(): Captcha = synchronized(Captcha::class.java) {
            instance ?: Captcha().also { instance = it }
        }
    }
}
