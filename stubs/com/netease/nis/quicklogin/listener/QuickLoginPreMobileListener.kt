// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin, not served): result of fetching the
// masked phone number.
package com.netease.nis.quicklogin.listener

interface QuickLoginPreMobileListener {
    fun onGetMobileNumberSuccess(ydToken: String?, mobileNumber: String?)
    fun onGetMobileNumberError(ydToken: String?, msg: String?)
}
