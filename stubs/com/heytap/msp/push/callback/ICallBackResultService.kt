// Stand-in for the OPPO push SDK (com.heytap.msp.push.callback.ICallBackResultService, vendor AAR, not served): results
// of the push manager's calls.
package com.heytap.msp.push.callback

interface ICallBackResultService {
    fun onRegister(responseCode: Int, registerID: String?, packageName: String?, miniPackageName: String?)
    fun onUnRegister(responseCode: Int, packageName: String?, miniProgramPkg: String?)
    fun onGetPushStatus(responseCode: Int, status: Int)
    fun onGetNotificationStatus(responseCode: Int, status: Int)
    fun onSetPushTime(responseCode: Int, pushTime: String?)
    fun onError(errorCode: Int, message: String?, packageName: String?, miniProgramPkg: String?)
}
