// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin, not served): result of the one-pass
// authorisation.
package com.netease.nis.quicklogin.listener

interface QuickLoginTokenListener {
    fun onGetTokenSuccess(ydToken: String, accessCode: String)
    fun onGetTokenError(ydToken: String?, msg: String?)
}
